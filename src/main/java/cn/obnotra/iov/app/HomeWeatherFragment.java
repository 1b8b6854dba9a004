/*
 * Home-page fragment that shows the weather for the device's current location. Whenever it resumes
 * or becomes visible, it first redraws any weather cached in shared preferences, then starts a
 * network-first location request. The first fix with both coordinates at least 1 stops locating
 * and starts two threaded weather operations, and only the second of them reports back to this
 * fragment. A successful result from that operation replaces the cached weather, is saved and is
 * drawn into the views. Pausing or becoming hidden stops the location request.
 */
package cn.obnotra.iov.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.util.SharedPreferencesUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cylemex.android.carter.network.HttpOperation;
import com.cylemex.android.carter.util.MyTextUtils;
import com.cylemex.android.carter.weather.GetWeatherDataBaiduOperation;
import com.cylemex.android.carter.weather.GetWeatherDataJuheOperation;
import com.cylemex.android.carter.weather.WeatherBean;

import java.util.HashMap;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class HomeWeatherFragment extends Fragment implements
        HttpOperation.IHttpOperationListener {

    private static final String TAG = HomeWeatherFragment.class
            .getSimpleName();

    private Activity mActivity;

    @ViewById(resName = "weather_info_container")
    View mWeatherInfoContainer;

    @ViewById(resName = "city")
    TextView mCityName;

    @ViewById(resName = "weather_wash_index")
    TextView mWeatherWashIndex;

    @ViewById(resName = "weather_item_icon_today")
    View mWeatherItemIconToday;

    @ViewById(resName = "weather_item_temperature_today")
    TextView mWeatherItemTemperatureToday;

    /**
     * Keys are matched as substrings of the weather description, so a single key such as "雨"
     * covers every description that contains it.
     */
    private static final HashMap<String, Integer> WEATHER_ICON_RES_IDS = new HashMap<String, Integer>();

    static {
        WEATHER_ICON_RES_IDS.put("多云", R.drawable.weather_icon_duoyun);
        WEATHER_ICON_RES_IDS.put("晴", R.drawable.weather_icon_qing);
        WEATHER_ICON_RES_IDS.put("沙", R.drawable.weather_icon_yangsha);
        WEATHER_ICON_RES_IDS.put("尘", R.drawable.weather_icon_fuchen);
        WEATHER_ICON_RES_IDS.put("雨", R.drawable.weather_icon_zhongyu);
        WEATHER_ICON_RES_IDS.put("雪", R.drawable.weather_icon_zhongxue);
        WEATHER_ICON_RES_IDS.put("阴", R.drawable.weather_icon_yin);
    }

    private WeatherBean mWeatherData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_weather_fagment,
                container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = this.getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A hidden page stops locating, so only the visible pager page keeps the location client
        // running.
        if (isVisibleToUser) {
            updateWeather();
        } else {
            cancelUpdateWeather();
        }
    }

    void updateWeather() {
        // Cached weather is drawn first so the views have content while a fresh request is in
        // flight. A failure reading the cache is only printed, and locating still starts.
        try {
            mWeatherData = SharedPreferencesUtils.getWeatherInfo(mActivity);
            if (mWeatherData != null) {
                refreshWeather();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startGetDeviceLocation();
    }

    void cancelUpdateWeather() {
        cancelGetDeviceLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateWeather();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelUpdateWeather();
    }

    @Override
    public void onHttpOperationComplete(HttpOperation httpOperation) {
        // Only this operation type is given this fragment as its listener, so other operations are
        // ignored.
        if (httpOperation instanceof GetWeatherDataBaiduOperation) {
            if (httpOperation.getOperationResult().isSuccess) {
                try {
                    WeatherBean data = ((GetWeatherDataBaiduOperation) httpOperation)
                            .getData();
                    mWeatherData = data;
                    // Saving the result lets the next updateWeather show it at once, before the
                    // new request completes.
                    SharedPreferencesUtils.saveWeatherInfo(mActivity, mWeatherData);
                    refreshWeather();
                } catch (Exception e) {
                    Log.e(TAG, "获取天气失败");
                }
            } else {
                Log.e(TAG, "获取天气失败");
            }
        }
    }

    private void refreshWeather() {
        // Each field is written only when non-blank, so a missing value keeps the text already
        // shown; the container becomes visible whenever weather data exists.
        if (mWeatherData != null) {
            setWeatherTextView(mCityName, mWeatherData.cityName);
            if (MyTextUtils.isNotBlank(mWeatherData.washIndex)) {
                // A fixed suffix is appended to the index text; a blank index leaves the previous
                // text in place.
                mWeatherWashIndex.setText(mWeatherData.washIndex + "洗车");
            }
            setWeatherTemperature(mWeatherItemTemperatureToday,
                    mWeatherData.temperature);
            setWeatherIcon(mWeatherItemIconToday, mWeatherData.weather);
            mWeatherInfoContainer.setVisibility(View.VISIBLE);
        }
    }

    private void setWeatherTextView(TextView tv, String value) {
        if (MyTextUtils.isNotBlank(value)) {
            tv.setText(value);
        }
    }

    private void setWeatherTemperature(TextView tv, String value) {
        if (MyTextUtils.isNotBlank(value)) {
            tv.setText(value);
        }
    }

    // 取天气描述中最靠后出现的关键字对应的图标
    private void setWeatherIcon(View v, String value) {
        if (MyTextUtils.isNotBlank(value)) {
            // The none icon stays when no key occurs. For example, in "小雨转多云" the key "雨" is at 1
            // and "多云" at 3, so the cloudy icon is used. The strict comparison means a key found
            // at the same index as an earlier one cannot replace it.
            int resId = R.drawable.weather_icon_none;
            int startIndex = -1;
            for (String key : WEATHER_ICON_RES_IDS.keySet()) {
                int tempIndex = value.lastIndexOf(key);
                if (tempIndex > startIndex) {
                    startIndex = tempIndex;
                    resId = WEATHER_ICON_RES_IDS.get(key);
                }
            }
            v.setBackgroundResource(resId);
        }
    }

    private LocationClient mDeviceLocationClient;
    private DeviceLocationListenner mDeviceLocationListener;

    private void startGetDeviceLocation() {
        // Cancelling first keeps repeated starts from onResume and setUserVisibleHint from
        // registering the listener again on a running client.
        cancelGetDeviceLocation();

        // mActivity is set in onActivityCreated, so a start that comes earlier, such as an early
        // visibility hint, returns without locating.
        if (mActivity == null) {
            return;
        }
        try {
            // The client and its options are built once and reused; later starts only re-register
            // the listener and restart the client.
            if (mDeviceLocationClient == null) {
                mDeviceLocationClient = new LocationClient(mActivity);
                mDeviceLocationClient.setAK(Configs.BAIDU_MAP_SDK_KEY);

                LocationClientOption option = new LocationClientOption();
                // Network positioning with GPS off, bd09ll coordinates, and a 1000 ms scan span,
                // so fixes keep arriving until one is accepted.
                option.setPriority(LocationClientOption.NetWorkFirst);
                option.setOpenGps(false);
                option.setCoorType("bd09ll");
                option.setScanSpan(1000);
                mDeviceLocationClient.setLocOption(option);
            }

            if (mDeviceLocationListener == null) {
                mDeviceLocationListener = new DeviceLocationListenner();
            }
            mDeviceLocationClient
                    .registerLocationListener(mDeviceLocationListener);
            mDeviceLocationClient.start();
            mDeviceLocationClient.requestLocation();
        } catch (Exception e) {
            // ignore exception
        }
    }

    private void cancelGetDeviceLocation() {
        // Both must exist; before the first start nothing is registered, so there is nothing to
        // stop.
        if (mDeviceLocationClient != null && mDeviceLocationListener != null) {
            try {
                mDeviceLocationClient
                        .unRegisterLocationListener(mDeviceLocationListener);
                mDeviceLocationClient.stop();
            } catch (Exception e) {
                // ignore exception
            }
        }
    }

    public class DeviceLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                // A fix with either coordinate below 1 is dropped and scanning goes on; e.g. a 0,0
                // fix is ignored.
                if (location == null || location.getLatitude() < 1
                        || location.getLongitude() < 1) {
                    return;
                }
                // Stopping on the first accepted fix means one pair of weather requests per start,
                // despite the repeating scan.
                cancelGetDeviceLocation();

                // This operation gets a null listener, so its outcome never reaches
                // onHttpOperationComplete.
                new GetWeatherDataJuheOperation(mActivity,
                        location.getLongitude(), location.getLatitude(),
                        null).startThreaded();
                new GetWeatherDataBaiduOperation(location.getLongitude(),
                        location.getLatitude(), HomeWeatherFragment.this)
                        .startThreaded();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }

    }

}
