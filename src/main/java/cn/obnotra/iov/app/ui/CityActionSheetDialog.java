/*
 * An action-sheet dialog with two linked wheels for picking a province and then a city.
 * loadCityData runs off the UI thread. It reads the raw JSON resource city2 into province beans
 * that each hold a city list, then builds the view on the UI thread and notifies the optional load
 * listener there. Turning the province wheel rebuilds the city wheel. The submit button dismisses
 * the dialog and reports indices, names and codes through OnDoneListener. The setNow and getIndex
 * helpers need the data loaded and the wheels built first.
 */
package cn.obnotra.iov.app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelClickedListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.bean.UserCityBean;
import cn.obnotra.iov.app.user.BreakRulesCityBean;
import cn.obnotra.iov.app.user.BreakRulesProvinceBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class CityActionSheetDialog extends ActionSheetDialog {

    AbstractWheel provinceAW;
    AbstractWheel cityAW;
    private ArrayList<BreakRulesProvinceBean> cityList;
    private OnDoneListener onDoneListener;
    private View rootView;
    /**
     * One bean is reused for every submit, so a listener that keeps it will see later selections
     * overwrite its fields.
     */
    private UserCityBean userCityBean = new UserCityBean();
    private Context mContext;

    public static CityActionSheetDialog newInstance(Context context) {
        return CityActionSheetDialog_.getInstance_(context);
    }

    public CityActionSheetDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setOnDoneListener(OnDoneListener l) {
        this.onDoneListener = l;
    }

    @Background
    public void loadCityData(OnLoadCompleteListener onLoadCompleteListener) {
        String cityJsonStr = getCityJsonString(R.raw.city2);
        Gson gson = new Gson();
        try {
            // Any parse or build failure is swallowed here, and then neither the view is built nor
            // the load listener called.
            ArrayList<BreakRulesProvinceBean> data = gson.fromJson(cityJsonStr, new TypeToken<ArrayList<BreakRulesProvinceBean>>(){}.getType());
            cityList = data;
            // In the threaded subclass, initCityView and loadComlete post to the same main-thread
            // handler in this order, so the view exists before onComplete runs.
            initCityView();

            if(onLoadCompleteListener != null)
                loadComlete(onLoadCompleteListener);
        } catch (Exception e) {
        }
    }

    @UiThread
    void loadComlete(OnLoadCompleteListener onLoadCompleteListener) {
        onLoadCompleteListener.onComplete();
    }

    /**
     * Reads the resource as UTF-8 line by line and joins the lines without separators, which is
     * harmless for JSON.
     */
    private String getCityJsonString(int filePath) {
        Resources res = mContext.getResources();
        //Read json file
        InputStreamReader inputStreamReader = null;
        try {
            InputStream in = res.openRawResource(filePath);
            inputStreamReader = new InputStreamReader(in, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    @UiThread
    void initCityView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        rootView = (View) inflater.inflate(R.layout.user_city_choose, null);
        //city province
        provinceAW = (AbstractWheel) rootView.findViewById(R.id.city_choose_province_cwv);

        // Wheel positions match list positions, which is what lets submit index cityList directly
        // with getCurrentItem.
        int provinceLen = cityList.size();
        String[] provinceArr = new String[provinceLen];

        for(int i=0; i<provinceLen; i++) {
            provinceArr[i] = cityList.get(i).province;
        }

        ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<String>(mContext, provinceArr);
        ampmAdapter.setItemResource(R.layout.common_wheel_item);
        ampmAdapter.setItemTextResource(R.id.common_wheel_item_text);
        provinceAW.setViewAdapter(ampmAdapter);

        //默认省份索引
        int provinceDefaultIndex = 3;
        provinceAW.setCurrentItem(provinceDefaultIndex);

        // set click listener
        provinceAW.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        });

        // This listener is added after the default selection was set, so it did not fire for it;
        // the first city list is filled by hand further down.
        provinceAW.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (cityList != null) {
                    ArrayList<BreakRulesCityBean> cList = cityList.get(newValue).citys;
                    int cityLen = cList.size();
                    String[] cityArr = new String[cityLen];
                    for (int i = 0; i < cityLen; i++) {
                        cityArr[i] = cList.get(i).city_name;
                    }

                    ArrayWheelAdapter<String> districtAdapter = new ArrayWheelAdapter<String>(mContext, cityArr);
                    districtAdapter.setItemResource(R.layout.common_wheel_item);
                    districtAdapter.setItemTextResource(R.id.common_wheel_item_text);
                    cityAW.setViewAdapter(districtAdapter);
                    // The city wheel is reset to the first entry, because the old index may be
                    // past the end of the new province's list.
                    cityAW.setCurrentItem(0);
                } else {
                    return;
                }
            }
        });

        //city city
        cityAW = (AbstractWheel) rootView.findViewById(R.id.city_choose_city_cwv);

        // Fills the city wheel for the default province, index 3, to match the province wheel's
        // starting position.
        ArrayList<BreakRulesCityBean> districtList = cityList.get(provinceDefaultIndex).citys;
        int districtLen = districtList.size();
        String[] districtArr = new String[districtLen];

        for (int i = 0; i < districtLen; i++) {
            districtArr[i] = districtList.get(i).city_name;
        }

        ArrayWheelAdapter<String> districtAdapter = new ArrayWheelAdapter<String>(mContext, districtArr);
        districtAdapter.setItemResource(R.layout.common_wheel_item);
        districtAdapter.setItemTextResource(R.id.common_wheel_item_text);
        cityAW.setViewAdapter(districtAdapter);

        // set click listener
        cityAW.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        });

        //save button
        Button submitBtn = (Button) rootView.findViewById(R.id.city_choose_submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes even when no listener is set; the result is built only if
                // someone will receive it.
                dismiss();
                if (onDoneListener != null) {
                    userCityBean.userProvinceIndex  = provinceAW.getCurrentItem();
                    userCityBean.userCityIndex      = cityAW.getCurrentItem();

                    userCityBean.userProvinceName = cityList.get(userCityBean.userProvinceIndex).province;
                    userCityBean.userProvinceCode = cityList.get(userCityBean.userProvinceIndex).province_code;
                    userCityBean.userCityName = cityList.get(userCityBean.userProvinceIndex).citys.get(userCityBean.userCityIndex).city_name;
                    userCityBean.userCityCode = cityList.get(userCityBean.userProvinceIndex).citys.get(userCityBean.userCityIndex).city_code;

                    onDoneListener.onDone(userCityBean);
                }
            }
        });

        setContentView(rootView);
    }

    /**
     * Selecting a province fires the changing listener, which resets the city wheel to 0, so call
     * setNowCity after this, never before.
     */
    public void setNowProvince(int provinceIndex) {
        provinceAW.setCurrentItem(provinceIndex);
    }

    public int getProvinceIndex(String provinceStr) {
        int provinceLen = cityList.size();
        // Falls back to index 2 when no province name matches, which is also what an empty list
        // returns.
        int index = 2;
        for (int i = 0; i < provinceLen; i++) {
            if (provinceStr.equals(cityList.get(i).province)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void setNowCity(int cityIndex) {
        cityAW.setCurrentItem(cityIndex);
    }

    /**
     * Expects a valid province index, such as the one from getProvinceIndex; an unmatched city
     * name gives 0. Typical restore order is getProvinceIndex, setNowProvince, getCityIndex,
     * setNowCity.
     */
    public int getCityIndex(int provinceIndex, String cityStr) {
        ArrayList<BreakRulesCityBean> shiList = cityList.get(provinceIndex).citys;
        int cityLen = shiList.size();
        int index = 0;
        for (int i = 0; i < cityLen; i++) {
            if (cityStr.equals(shiList.get(i).city_name)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public interface OnDoneListener {
        public void onDone(UserCityBean userCityBean);
    }

    public interface OnLoadCompleteListener {
        public void onComplete();
    }
}
