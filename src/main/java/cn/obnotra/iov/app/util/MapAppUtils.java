/*
 * Opens an external map app at a coordinate given as "lat,lon" text. openMapApp rejects invalid
 * input and converts WGS84 input through Converter, so the string is treated as GCJ-02 from then
 * on, as the Baidu URI later declares. It then checks that some app still handles geo intents
 * after getAppList filters out a fixed set of packages. openAppList repeats the lookup for the
 * full geo URI and either launches the single match or offers a chooser dialog backed by
 * AppListAdapter. openApp pins the intent to the chosen package and, for Baidu Maps, tries that
 * app's own marker URI first.
 */
package cn.obnotra.iov.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.util.coords.Converter;
import cn.obnotra.iov.app.util.coords.Point;
import cn.mitenix.kartor.util.ToastUtils;

import com.cylemex.android.carter.util.MyTextUtils;

import java.util.Iterator;
import java.util.List;

public final class MapAppUtils {

    /**
     * Only WGS84_LL triggers conversion; GCJ02_LL strings are used as given.
     */
    public enum CoordinateType{
        GCJ02_LL,
        WGS84_LL
    }

    public static void openMapApp(Activity activity, String geoString, String name,
                                  CoordinateType coordinateType) {
        // Blank or malformed coordinates, non-positive values and a null type all end with a short
        // toast and no launch.
        if (!checkGeoStringValid(geoString) || coordinateType == null) {
            ToastUtils.showPromptAlertShort(activity, "无效的位置！");
            return;
        }
        //判断 需要的坐标属于哪种类型
        if (coordinateType == CoordinateType.WGS84_LL) {
            //WGS84 坐标转换为加密坐标
            double[] geos = parseGeos(geoString);
            // parseGeos returns latitude first, while getEncryPoint takes longitude first. For
            // "31.2,121.4" the call is getEncryPoint(121.4, 31.2), and the result is written back
            // as "lat,lon".
            double latitude = geos[0];
            double longitude = geos[1];
            Converter converter = new Converter();
            Point point = converter.getEncryPoint(longitude, latitude);
            geoString = point.getLatitude() + "," + point.getLongitude();
        }

        if (MyTextUtils.isBlank(name)) {
            name = "目标位置";
        }

        // This first lookup uses a bare geo: URI only to learn whether any usable app exists;
        // openAppList queries again with the full URI.
        List<ResolveInfo> mapAppList = getAppList(activity, createMapAppIntent());
        if (mapAppList == null || mapAppList.isEmpty()) {
            ToastUtils.showPromptAlertShort(activity, "没有检测到可使用的地图应用！");
            return;
        }

        // The name is not URI-encoded here. For example, "31.2,121.4" with name "Home" gives
        // "geo:31.2,121.4?q=31.2,121.4(Home)".
        String uriString = "geo:" + geoString + "?q=" + geoString + "(" + name + ")";
        openAppList(activity, uriString, geoString, name);
    }

    /**
     * A new intent is built on each call, so a package set on one caller's intent never carries
     * over to another.
     */
    private static Intent createMapAppIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(new Uri.Builder().scheme("geo").build());
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        return intent;
    }

    private static List<ResolveInfo> getAppList(Activity activity, Intent intent) {
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> resList = pm.queryIntentActivities(intent, 0);
        // A null or empty result is passed back as is, so callers test for both.
        if (resList == null || resList.isEmpty()) {
            return resList;
        }

        // Removing through the iterator lets the list be pruned while it is walked; the list
        // returned is the one from queryIntentActivities minus the excluded packages.
        Iterator<ResolveInfo> iter = resList.iterator();
        while (iter.hasNext()) {
            ResolveInfo ri = iter.next();
            String packageName = ri.activityInfo.packageName;//包名
            System.out.println("==========" + packageName);

            //排除以下地图应用
            if ("com.google.earth".equals(packageName)
                    || "com.tigerknows".equals(packageName)
                    || "com.autonavi.xmgd.navigator.toc".equals(packageName)
                    || "com.sogou.map.android.maps".equals(packageName)
                    || "cld.navi.mainframe".equals(packageName)
                    || "com.autonavi.xmgd.navigator".equals(packageName)
                    ) {
                iter.remove();
            }
        }

        return resList;
    }

    private static void openAppList(final Activity activity, final String uriString,
                                    final String geoString, final String name) {
        Uri uri = Uri.parse(uriString);

        Intent intent = createMapAppIntent();
        intent.setData(uri);
        final List<ResolveInfo> dataList = getAppList(activity, intent);
        if (dataList == null || dataList.isEmpty()) {
            ToastUtils.showPromptAlertShort(activity, "没有检测到可使用的地图应用！");
            return;
        }

        // A single candidate is launched directly, with no dialog.
        if (dataList.size() == 1) {
            openApp(activity, uriString, dataList.get(0).activityInfo.packageName, geoString, name);
            return;
        }

        final AppListAdapter adapter = new AppListAdapter(activity, dataList);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("请选择");
        // which is the tapped row's position, which the adapter maps back to the same ResolveInfo
        // it displays.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openApp(activity, uriString, adapter.getItem(which).activityInfo.packageName,
                        geoString, name);
            }
        });

        AlertDialog dialog = builder.create();
        // Touching outside only dismisses the dialog; no app is opened.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private static void openApp(Activity activity, String uriString, String appPackage,
                                String geoString, String name) {
        Uri uri = Uri.parse(uriString);
        Intent intent = createMapAppIntent();
        intent.setData(uri);
        //取消选择 ， 直接打开 哪个包名的应用
        intent.setPackage(appPackage);

        //百度 URI 支持 直接显示 标题 和地址
        if ("com.baidu.BaiduMap".equals(appPackage)) {
            // The Baidu URI carries geoString as the location and the URI-encoded name as the
            // title. If no activity in that package resolves it, the intent falls back to the
            // plain geo URI.
            intent.setData(Uri.parse("bdapp://map/marker?coord_type=gcj02&location=" + geoString + "&title=" + Uri.encode(name)));
            List<ResolveInfo> mapAppList = getAppList(activity, intent);
            if (mapAppList == null || mapAppList.isEmpty()) {
                intent.setData(uri);
            }
        }

        activity.startActivity(intent);
    }

    /**
     * Needs at least two comma-separated parts that both parse as doubles and are both strictly
     * positive; any extra parts are ignored. "31.2,121.4" passes, while "0,121.4", "-33.8,151.2"
     * and "31.2" fail.
     */
    private static boolean checkGeoStringValid(String geoString) {
        if (MyTextUtils.isBlank(geoString)) {
            return false;
        }

        String[] geos = geoString.split(",");
        if (geos.length < 2) {
            return false;
        }

        try {
            double lat = Double.valueOf(geos[0]);
            double lon = Double.valueOf(geos[1]);
            if (lat > 0 && lon > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An empty string becomes the origin. Any parse failure, including fewer than two parts, also
     * returns {0.0, 0.0}.
     */
    private static double[] parseGeos(String geoString) {
        if (TextUtils.equals("", geoString)) {
            geoString = "0.0,0.0";
        }
        String[] geos = geoString.split(",");
        try {
            return new double[]{Double.valueOf(geos[0]), Double.valueOf(geos[1])};
        } catch (Exception e) {
            return new double[]{0.0, 0.0};
        }
    }

    /**
     * Backs the chooser dialog. Each row shows one resolved app's icon and label, which are loaded
     * from the package manager on every getView.
     */
    private static final class AppListAdapter extends BaseAdapter {

        private final List<ResolveInfo> mData;
        private final LayoutInflater mLayoutInflater;
        private final PackageManager mPackageManager;

        public AppListAdapter(Context context, List<ResolveInfo> data) {
            mData = data;
            mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mPackageManager = context.getPackageManager();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given; a new one is inflated only otherwise.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.map_app_list_item, parent, false);
            }

            ResolveInfo resolveInfo = getItem(position);

            ImageView imgView = (ImageView) convertView.findViewById(R.id.icon);
            Drawable drawable = resolveInfo.loadIcon(mPackageManager);
            imgView.setImageDrawable(drawable);

            TextView txtView = (TextView) convertView.findViewById(R.id.label);
            String label = resolveInfo.loadLabel(mPackageManager).toString();
            txtView.setText(label);

            return convertView;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public ResolveInfo getItem(int position) {
            return mData == null ? null : mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

}
