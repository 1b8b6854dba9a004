/*
 * Helpers for Baidu maps: reverse geocoding a coordinate into a short place name through the Baidu
 * web geocoder, building a styled polyline graphic, computing the bearing between two points, and
 * finding the center and extent of a track of GeoPoints. The methods are independent static calls
 * that share no state, and getLocationByGp makes its HTTP request on the calling thread.
 */
package cn.mitenix.kartor.util;

import android.app.Activity;

import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.domain.MapCenter;
import cn.mitenix.kartor.util.http.HttpClient;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cylemex.android.carter.util.MyTextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class BaiduMapUtils {
	public static final int ZOOM_LEVEL_DEFAULT = 15;
	public static final int SCAN_SPAN_SHORTEST = 1000;
	public static final int SCAN_SPAN_DEFAULT = 5 * 1000;
	public static final int SCAN_SPAN_MY_LOCATION = 3 * 1000;
	
	public static final String COOR_TYPE_GCJ02 = "gcj02";
	public static final String COOR_TYPE_BD09LL = "bd09ll";

    public static enum SpanType {
        LAT,
        LNG
    }

    /**
     * Tries street plus street number, then the first comma-separated business area, then
     * district, city and province, and keeps the first non-blank value. The request runs at most
     * twice and stops on any non-null result, even a blank one from the last fallback.
     */
    public static String getLocationByGp(double lat, double lng,
			Activity context) {
		String result = null;
		String jsonStr = "";
		// The converted point's microdegree values are divided by 1E6 to turn them back into
		// decimal degrees for the query.
		GeoPoint gpBegin = Utils.coordinateConvert(0, lat, lng);
		String urlStr = "http://api.map.baidu.com/geocoder/v2/?location="
				+ (double) gpBegin.getLatitudeE6() / 1E6 + ","
				+ (double) gpBegin.getLongitudeE6() / 1E6
				+ "&output=json&ak=" + Configs.BAIDU_MAP_SDK_KEY
				+ "&pois=0";
		int trytime = 2;
		for (int t = 0; t < trytime; t++) {
			HttpClient httpClient = new HttpClient(context);
			if (httpClient != null) {
				jsonStr = httpClient.doGet(urlStr);
			}
			try {
				JSONTokener jsonParser = new JSONTokener(jsonStr);
				String st = jsonParser.toString();
				// Only a reply whose text contains a status of 0 is parsed; otherwise result stays
				// null and the request is retried.
				if (st.contains("\"status\":0")) {
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					JSONObject jobj = jsonObj.getJSONObject("result");
					JSONObject jobjA = jobj.getJSONObject("addressComponent");
					try {
						result = new StringBuilder(jobjA.getString("street"))
								.append(jobjA.getString("street_number"))
								.toString();
					} catch (Exception e) {
					}
					if (MyTextUtils.isBlank(result)){
						try {
							result = jobj.getString("business").split(",")[0];
						} catch (Exception e) {
						}
					}
					if (MyTextUtils.isBlank(result)) {
						try {
							result = jobjA.getString("district");
						} catch (Exception e2) {
						}
					}
					if (MyTextUtils.isBlank(result)) {
						try {
							result = jobjA.getString("city");
						} catch (Exception e2) {
						}
					}
					if (MyTextUtils.isBlank(result)) {
						try {
							result = jobjA.getString("province");
						} catch (Exception e2) {
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (result != null)
				break;
		}
		return result;
	}

	/**
	 * Builds a polyline through the points, drawn fully opaque with RGB 47, 136, 208 and line
	 * width 10.
	 */
	public static Graphic drawLine(GeoPoint[] gpArray) {
		Geometry line = new Geometry();
		line.setPolyLine(gpArray);
		Symbol lineSymbol = new Symbol();
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 47;
		lineColor.green = 136;
		lineColor.blue = 208; // 蓝色
		lineColor.alpha = 255;
		lineSymbol.setLineSymbol(lineColor, 10);
		Graphic lineGraphic = new Graphic(line, lineSymbol);
		return lineGraphic;
	}

	/**
	 * 计算两地坐标之间的方向
	 */
	public static double gps2d(double lat_a, double lng_a, double lat_b,
			double lng_b) {
		// x is the cosine of the central angle by the spherical law of cosines and X is its sine.
		// asin only yields -90 to 90 degrees, so the branches below place D in 0 to 360 clockwise
		// from north. From (0,0) to (0,1) D is 90; to (0,-1) it is -90, which becomes 270.
		// Identical points make X zero and the result NaN.
		double x = Math.sin(lat_a * Math.PI / 180) * Math.sin(lat_b * Math.PI / 180)
				+ Math.cos(lat_a * Math.PI / 180)
				* Math.cos(lat_b * Math.PI / 180)
				* Math.cos((lng_b - lng_a) * Math.PI / 180);
		double X = Math.sqrt(1 - x * x);
		double Y = Math.cos(lat_b * Math.PI / 180)
				* Math.sin((lng_b - lng_a) * Math.PI / 180) / X;
		double D = Math.asin(Y) * 180 / Math.PI;
		if ((lat_a > lat_b) && (lng_a < lng_b))
			D = 180 - D;
		else if ((lat_a > lat_b) && (lng_a >= lng_b))
			D = 180 - D;
		else if ((lat_a <= lat_b) && (lng_a > lng_b))
			D = D + 360;
		return D;
	}

	/**
	 * Takes the bounding box of all non-null points in microdegrees. A null array returns null,
	 * and an empty or all-null one keeps the Integer.MIN_VALUE and MAX_VALUE sentinels. Latitudes
	 * 30000000 to 30010000 give span 10000 and center 30005000.
	 */
	public static MapCenter getTrackCenterGp(GeoPoint[] gpList) {
		MapCenter mc = new MapCenter();
		if (gpList != null) {
			int l_max = Integer.MIN_VALUE;
			int r_max = Integer.MIN_VALUE;
			int l_min = Integer.MAX_VALUE;
			int r_min = Integer.MAX_VALUE;
			for (int i = 0; i < gpList.length; i++) {
				GeoPoint gp = gpList[i];
				if (gp != null) {
					int curl = gp.getLatitudeE6();
					int curr = gp.getLongitudeE6();
					if (curl > l_max)
						l_max = curl;
					if (curl < l_min)
						l_min = curl;
					if (curr > r_max)
						r_max = curr;
					if (curr < r_min)
						r_min = curr;
				}
			}
			int l_c = ((l_max - l_min) / 2) + l_min;
			int r_c = ((r_max - r_min) / 2) + r_min;
			mc.setGp(new GeoPoint(l_c, r_c));
			mc.setLatSpan(l_max - l_min);
            mc.setLngSpan(r_max - r_min);
			return mc;
		}
		return null;
	}
}
