/*
 * Sends an HTTP GET that fetches a city's weather as JSON, parses it through WeatherInfo.parseJson
 * and exposes the result through getData. The nested classes mirror the JSON shape so the JSON
 * mapper can fill them. WeatherInfo reads WeatherData for today and the live conditions, and
 * FutureData for later days.
 */
package com.cylemex.android.carter.weather;

import com.cylemex.android.carter.network.HttpOperation;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public final class GetJuheWeatherOperation extends HttpOperation {
	private static final String URI_WEATHER = "http://v.juhe.cn/weather/index?cityname=@city&key=@key&dtype=json";

	private final String mCity;
	private WeatherInfo mData;

	public WeatherInfo getData() {
		return mData;
	}

	/**
	 * The city is spliced into the query string as given, without URL encoding. mCity is kept so
	 * the parsed WeatherInfo carries the requested name.
	 */
	public GetJuheWeatherOperation(String city,
			IHttpOperationListener listener) {
		super(URI_WEATHER.replace("@city", city).replace("@key",
				"YOUR_JUHE_API_KEY"), "GET", listener, null);
		mCity = city;
	}

	@Override
	protected void onHandleHttpResponse(HttpResponse response)
			throws Exception {
		// A 200 response whose body cannot be parsed, or whose resultcode is not "200", leaves
		// isSuccess false without throwing; only non-200 statuses throw.
		if (response.getStatusLine().getStatusCode() == 200) {
			String result = EntityUtils.toString(response.getEntity(), "UTF-8");
			mData = WeatherInfo.parseJson(result, mCity);
			if (mData != null) {
				mOperationResult.isSuccess = true;
			}
		} else {
			throw new Exception("发生服务器错误："
					+ response.getStatusLine().getReasonPhrase());
		}
	}

	@Override
	protected HttpEntity createHttpRequestEntity() throws Exception {
		// A GET request has no body, so no entity is built.
		return null;
	}

	public static final class WeatherData {
		public String resultcode;
		public WeatheResult result;
	}

	public static final class WeatheResult {
		public TodayData today;
		public ShiKuangData sk;
	}

	public static final class TodayData {
		public String city;
		public String date_y;
		public String weather;
		public String temperature;
		public String week;
		public String wash_index;
	}

	public static final class ShiKuangData {
		public String time;
		public String wind_direction;
		public String wind_strength;
		public String humidity;
		public String temp;
	}

	public static final class FutureData {
		public String weather;
		public String temperature;
		public String week;
	}
}
