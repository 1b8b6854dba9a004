/*
 * Reverse-geocodes a longitude/latitude through the Baidu geocoder and stores the resulting
 * province and city in AppData. It also serves as the listener for GetJuheWeatherOperation. When
 * such a weather request succeeds, its WeatherInfo becomes this operation's data and the operation
 * is marked successful. After the first failed completion it starts one more request for the
 * geocoded city, and later failures are ignored. The retry reads the city from mGeocoderData, so
 * the geocoder response must be handled before it can find a city name.
 */
package com.cylemex.android.carter.weather;

import android.content.Context;

import cn.obnotra.iov.app.sys.AppData;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.util.MyJsonUtils;

import com.cylemex.android.carter.network.HttpOperation;
import com.cylemex.android.carter.util.MyTextUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public final class GetWeatherDataJuheOperation extends HttpOperation implements
		HttpOperation.IHttpOperationListener {
	/**
	 * The geocoder takes lat,lng order while the constructor takes lng first. coordtype bd09ll
	 * declares Baidu coordinates.
	 */
	private static final String URI_GEOCODER = "http://api.map.baidu.com/geocoder/v2/?ak=@key"
			+ "&location=@lat,@lng&output=json&pois=0&coordtype=bd09ll";

	private WeatherInfo mData;
	private Context mContext;
	/**
	 * Counts weather completions seen by this listener; only the first one can trigger a retry, so
	 * at most one retry happens.
	 */
	private int mGetWeatherTimes;
	private GeocoderAddress mGeocoderData;

	public WeatherInfo getData() {
		return mData;
	}

	public GetWeatherDataJuheOperation(Context context, double lng, double lat,
			IHttpOperationListener listener) {
		super(URI_GEOCODER.replace("@lng", String.valueOf(lng))
				.replace("@lat", String.valueOf(lat))
				.replace("@key", Configs.BAIDU_MAP_SDK_KEY), "GET",
				listener, null);
		mContext = context;
	}

	@Override
	protected void onHandleHttpResponse(
			HttpResponse httpResponse) throws Exception {

		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			final String result = EntityUtils.toString(
					httpResponse.getEntity(), "UTF-8");
			mGeocoderData = (GeocoderAddress) MyJsonUtils.jsonToBean(result,
					GeocoderAddress.class);

			if (mGeocoderData == null) {
				throw new Exception("解析数据失败：" + result);
			}

			// Only status 0 updates AppData; any other status leaves the stored location unchanged
			// and does not throw.
			if (mGeocoderData.status == 0) {
				final String mProvinceName = getProvinceName();
				final String mCityName = getCityName();
				AppData.getInstance(mContext).setLocationProvince(
						mProvinceName);
				AppData.getInstance(mContext).setLocationCity(mCityName);
			}
		} else {
			throw new Exception("发生服务器错误："
					+ httpResponse.getStatusLine().getReasonPhrase());
		}

	}

	@Override
	public void onHttpOperationComplete(HttpOperation httpOperation) {

		if (httpOperation instanceof GetJuheWeatherOperation) {
			// The counter is incremented before the success check, so the retry condition
			// mGetWeatherTimes == 1 holds only for the first completion.
			mGetWeatherTimes++;

			if (httpOperation.getOperationResult().isSuccess) {
				try {
					WeatherInfo weatherInfo = ((GetJuheWeatherOperation) httpOperation)
							.getData();
					if (weatherInfo != null) {
						mData = weatherInfo;
						mOperationResult.isSuccess = true;
					}
				} catch (Exception e) {
				}
			} else {
				// Retry the weather request once on failure
				if (mGetWeatherTimes == 1) {
					String city = getCityName();
					// No retry is started when the city is empty or blank.
					if (MyTextUtils.isNotBlank(city)) {
						new GetJuheWeatherOperation(city, this).start();
					}
				}
			}
		}
	}

	/**
	 * Returns "" when any part of the geocoder result is missing, because the exception is
	 * swallowed. The suffix is stripped only from names longer than two characters: "北京市" becomes
	 * "北京", but a two-character name ending in 市 is kept.
	 */
	private String getCityName() {
		String city = "";
		try {
			city = mGeocoderData.result.addressComponent.city;
			// Strip the trailing "市" suffix from the city name
			if (city.length() > 2
					&& city.endsWith("市")) {
				city = city.substring(0,
						city.length() - 1);
			}
		} catch (Exception e) {
		}
		return city;
	}

	private String getProvinceName() {
		String mProvinceName = "";
		try {
			mProvinceName = mGeocoderData.result.addressComponent.province;
		} catch (Exception e) {
		}
		return mProvinceName;
	}

	@Override
	protected HttpEntity createHttpRequestEntity() throws Exception {
		return null;
	}

	public static final class GeocoderAddress {
		public int status;
		public GeocoderResult result;
	}

	public static final class GeocoderResult {
		public String business;
		public AddressComponent addressComponent;
		public String formatted_address;
	}

	public static final class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
		public String street_number;
	}

}
