/*
 * Extends UIL's BaseImageDownloader so that URIs of the baidustatic scheme become a map image of
 * one track. getStreamFromOtherSource routes them to getStreamFromBaiduStatic, while other schemes
 * go to the superclass. getStreamFromBaiduStatic parses the JSON path into ExtraBaiduStatic and
 * fetches track points through GetCarTrackPointsOp. It then downloads the URL from
 * buildStaticImageUrl through UIL's own getStreamFromNetwork. Each failure surfaces as
 * IOException, so UIL reports a failed load.
 */
package com.cylemex.android.imageloader;

import android.content.Context;
import android.util.DisplayMetrics;

import cn.mitenix.kartor.comm.OBDHistoryDataBean;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.util.MyJsonUtils;

import com.cylemex.android.carter.cms.GetCarTrackPointsOp;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Universal Image Loader 的图片下载器：http(s)、file、content、assets、drawable 由 UIL 自己处理，
 * 另外支持 {@link MyScheme#BAIDU_STATIC}（轨迹的百度静态地图截图）：
 * 先向 CMS 查询轨迹点（消息 5，与轨迹详情相同），再按这些点向百度静态图接口请求一张画有轨迹线、
 * 起点 A 与终点 B 标记的地图图片。在 UIL 的工作线程中同步执行。
 */
public class MyImageDownloader extends BaseImageDownloader {

    /**
     * 百度静态图接口 v2。坐标直接用 WGS84（coordtype=wgs84ll），经度在前。
     */
    static final String BAIDU_STATIC_IMAGE_URL = "http://api.map.baidu.com/staticimage/v2";

    /** 路径上最多的点数（接口对 URL 长度有限制），多于此数时均匀抽取，保留起点与终点 */
    static final int MAX_PATH_POINTS = 50;
    /** 百度静态图的最大宽高 */
    private static final int MAX_IMAGE_SIZE = 1024;
    /** 只有一个点时使用的缩放级别 */
    private static final int SINGLE_POINT_ZOOM = 15;

    public MyImageDownloader(Context context) {
        super(context);
    }

    public MyImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        // ofUri returns UNKNOWN for any non-custom scheme, so http, file and the rest fall through
        // to the default branch.
        switch (MyScheme.ofUri(imageUri)) {
        case BAIDU_STATIC:
            return getStreamFromBaiduStatic(imageUri, extra);
        default:
            return super.getStreamFromOtherSource(imageUri, extra);
        }
    }

    /**
     * 取得一条轨迹的静态地图图片。轨迹点查询失败或没有有效点时抛出 IOException（UIL 显示加载失败）。
     */
    protected InputStream getStreamFromBaiduStatic(String imageUri, Object extra) throws IOException {
        MyScheme.ExtraBaiduStatic params;
        try {
            // crop throws IllegalArgumentException when the prefix is missing, and bad JSON throws
            // too. Both are turned into IOException, which is what UIL expects from a downloader.
            params = MyJsonUtils.jsonToBean(MyScheme.BAIDU_STATIC.crop(imageUri), MyScheme.ExtraBaiduStatic.class);
        } catch (Exception e) {
            throw new IOException("无效的轨迹截图地址: " + imageUri);
        }
        if (params == null) {
            throw new IOException("无效的轨迹截图地址: " + imageUri);
        }

        List<OBDHistoryDataBean> points = loadTrackPoints(params);
        if (points.isEmpty()) {
            throw new IOException("没有轨迹点: " + imageUri);
        }
        return getStreamFromNetwork(buildStaticImageUrl(points), extra);
    }

    /**
     * 同步查询轨迹点，只保留经纬度都大于 0 的点。
     */
    private List<OBDHistoryDataBean> loadTrackPoints(MyScheme.ExtraBaiduStatic params) throws IOException {
        GetCarTrackPointsOp op = new GetCarTrackPointsOp(params.userId, params.mId, params.startTime,
                params.endTime, null);
        // getOperationResult is read right after start(), so this relies on start() completing the
        // query on this worker thread.
        op.start();
        if (!op.getOperationResult().isSuccess) {
            throw new IOException("查询轨迹点失败");
        }
        List<OBDHistoryDataBean> result = new ArrayList<OBDHistoryDataBean>();
        List<OBDHistoryDataBean> data = op.getResult();
        if (data != null) {
            for (OBDHistoryDataBean point : data) {
                // Points with a zero or negative latitude or longitude are dropped, so an empty or
                // all-invalid track leads to the "no points" IOException in the caller.
                if (point != null && point.getLatitude() > 0 && point.getLongitude() > 0) {
                    result.add(point);
                }
            }
        }
        return result;
    }

    /**
     * 静态图地址：宽为屏幕宽度（不超过 1024），高为宽的 2/5；视野为轨迹的外接矩形（四周各留 5%）；
     * 一个点时以该点为中心、缩放级别 15。
     */
    String buildStaticImageUrl(List<OBDHistoryDataBean> points) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a 1080-pixel-wide screen gives width 1024 and height 1024*2/5 = 409 after
        // integer division. The max(1, ...) keeps both sizes positive.
        int width = Math.max(1, Math.min(metrics.widthPixels, MAX_IMAGE_SIZE));
        int height = Math.max(1, width * 2 / 5);

        List<OBDHistoryDataBean> pathPoints = samplePoints(points, MAX_PATH_POINTS);
        // pathPoints is non-empty because the caller rejects an empty list and samplePoints keeps
        // at least the first point.
        OBDHistoryDataBean start = pathPoints.get(0);
        OBDHistoryDataBean end = pathPoints.get(pathPoints.size() - 1);

        double minLng = Double.MAX_VALUE, minLat = Double.MAX_VALUE;
        // -Double.MAX_VALUE is the lowest double, whereas Double.MIN_VALUE is positive and would
        // break the max search.
        double maxLng = -Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
        for (OBDHistoryDataBean p : pathPoints) {
            minLng = Math.min(minLng, p.getLongitude());
            maxLng = Math.max(maxLng, p.getLongitude());
            minLat = Math.min(minLat, p.getLatitude());
            maxLat = Math.max(maxLat, p.getLatitude());
        }

        // A missing key is sent as an empty ak rather than the text "null".
        String key = Configs.BAIDU_MAP_SDK_KEY == null ? "" : Configs.BAIDU_MAP_SDK_KEY;
        StringBuilder url = new StringBuilder(BAIDU_STATIC_IMAGE_URL);
        url.append("?ak=").append(key);
        url.append("&width=").append(width).append("&height=").append(height);
        url.append("&coordtype=wgs84ll");
        // When every point lies within 1e-6 degrees of the others, the bounding box would be
        // empty. A center with a fixed zoom and a single A marker is used instead.
        if (maxLng - minLng < 1.0E-6 && maxLat - minLat < 1.0E-6) {
            url.append("&center=").append(formatPoint(start.getLongitude(), start.getLatitude()));
            url.append("&zoom=").append(SINGLE_POINT_ZOOM);
            url.append("&markers=").append(formatPoint(start.getLongitude(), start.getLatitude()));
            url.append("&markerStyles=m,A");
            return url.toString();
        }

        // Margins scale with the span: a longitude span of 0.2 adds 0.01 on each side.
        double marginLng = (maxLng - minLng) * 0.05;
        double marginLat = (maxLat - minLat) * 0.05;
        url.append("&bbox=").append(formatPoint(minLng - marginLng, minLat - marginLat)).append(';')
                .append(formatPoint(maxLng + marginLng, maxLat + marginLat));
        url.append("&paths=");
        for (int i = 0; i < pathPoints.size(); i++) {
            if (i > 0) {
                url.append(';');
            }
            url.append(formatPoint(pathPoints.get(i).getLongitude(), pathPoints.get(i).getLatitude()));
        }
        url.append("&pathStyles=0x1e90ff,4,1");
        // Markers A and B are the first and last sampled points, which samplePoints guarantees are
        // the track's real start and end.
        url.append("&markers=").append(formatPoint(start.getLongitude(), start.getLatitude())).append('|')
                .append(formatPoint(end.getLongitude(), end.getLatitude()));
        url.append("&markerStyles=m,A|m,B");
        return url.toString();
    }

    /** 均匀抽取不超过 max 个点，总是包含第一个和最后一个点 */
    static List<OBDHistoryDataBean> samplePoints(List<OBDHistoryDataBean> points, int max) {
        int size = points.size();
        if (size <= max) {
            // The caller's list itself is returned, not a copy.
            return points;
        }
        List<OBDHistoryDataBean> sampled = new ArrayList<OBDHistoryDataBean>(max);
        for (int i = 0; i < max; i++) {
            // Example with 101 points and max 50: index = round(i*100/49). That gives 0 for i=0, 2
            // for i=1 (2.04), and 100 for i=49, so both ends are always included.
            int index = (int) Math.round((double) i * (size - 1) / (max - 1));
            sampled.add(points.get(index));
        }
        return sampled;
    }

    /** "经度,纬度"，6 位小数 */
    private static String formatPoint(double lng, double lat) {
        // Locale.ENGLISH keeps '.' as the decimal mark whatever the device locale, which the URL
        // format needs.
        return String.format(Locale.ENGLISH, "%.6f,%.6f", lng, lat);
    }
}
