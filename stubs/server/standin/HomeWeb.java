// Stand-in web server's home routes: update check, event banner, oil price, info pages, and Baidu's geocoder and weather.
package standin;

import java.util.Map;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class HomeWeb {

	static void register(WebServer web, Store store, String host) {
		web.on("/app/version", (q, body) -> {
			JsonObject version = store.find("version", "os", "2");
			JsonObject reply = version.deepCopy();
			reply.addProperty("url", host + version.get("url").getAsString());
			return WebServer.Reply.json(reply.toString());
		});
		web.on("/app/events", (q, body) -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : store.table("events")) {
				JsonObject event = e.getAsJsonObject();
				JsonObject item = AccountCms.pick(event, "id", "type");
				item.addProperty("img", host + event.get("img").getAsString());
				item.addProperty("url", "app/info?id=" + event.get("id").getAsString());
				list.add(item);
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("code", 200);
			reply.addProperty("count", list.size());
			reply.add("list", list);
			return WebServer.Reply.json(reply.toString());
		});
		web.on("/app/info", (q, body) -> {
			StringBuilder html = new StringBuilder("<html><body>");
			for (JsonElement e : store.table("events")) {
				JsonObject event = e.getAsJsonObject();
				if (!q.containsKey("id") || q.get("id").equals(event.get("id").getAsString())) {
					html.append("<h3>").append(event.get("title").getAsString()).append("</h3><p>").append(event.get("text").getAsString())
							.append("</p>");
				}
			}
			return WebServer.Reply.html(html.append("</body></html>").toString());
		});
		// 找回密码: the account's bound e-mail (beml, set on the bind-email page) allows a new password; its form sends back to the page
		web.on("/app/user/forget-password", (q, body) -> {
			StringBuilder html = new StringBuilder("<html><head><title>找回密码</title></head><body>");
			String una = q.getOrDefault("una", "").trim(), beml = q.getOrDefault("beml", "").trim(), pwd = q.getOrDefault("pwd", "");
			JsonObject user = store.find("users", "lna", una);
			if (q.containsKey("una") || q.containsKey("beml") || q.containsKey("pwd")) {
				if (una.isEmpty() || beml.isEmpty() || pwd.isEmpty()) {
					html.append("<p>请填写驾图号、密保邮箱和新密码</p>");
				} else if (user == null) {
					html.append("<p>驾图号不存在</p>");
				} else if (!beml.equals(AccountCms.str(user, "beml"))) {
					html.append("<p>密保邮箱不正确</p>");
				} else {
					user.addProperty("pwd", pwd);
					return WebServer.Reply.html(html.append("<p>密码已重置，请用新密码登录</p></body></html>").toString());
				}
			}
			html.append("<form method=\"get\">驾图号 <input name=\"una\"/> 密保邮箱 <input name=\"beml\"/> 新密码 <input type=\"password\" ")
					.append("name=\"pwd\"/> <input type=\"submit\" value=\"重置密码\"/></form>");
			return WebServer.Reply.html(html.append("</body></html>").toString());
		});
		web.on("/app/oil-price", (q, body) -> {
			JsonObject price = store.find("oilPrices", "province", q.getOrDefault("province", ""));
			JsonObject reply = new JsonObject();
			reply.addProperty("ret", price == null ? 1 : 0);
			reply.addProperty("des", price == null ? "no price for this province" : "ok");
			if (price != null) {
				reply.add("msg", price);
			}
			return WebServer.Reply.json(reply.toString());
		});
		// Baidu's geocoder and weather web services require an ak key and answer with an error
		// status when it is missing, whereas these routes never read ak and answer any request
		// from the seeded places and weather tables.
		web.on("api.map.baidu.com/geocoder/v2/", (q, body) -> WebServer.Reply.json(geocoder(store, q).toString()));
		web.on("api.map.baidu.com/telematics/v3/weather", (q, body) -> {
			String[] lngLat = q.getOrDefault("location", "0,0").split(",");
			JsonObject place = nearest(store, Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]));
			JsonObject weather = store.find("weather", "city", place.get("city").getAsString());
			JsonObject reply = new JsonObject();
			if (weather == null) {
				reply.addProperty("error", -3);
				reply.addProperty("status", "No result available");
				return WebServer.Reply.json(reply.toString());
			}
			JsonArray days = new JsonArray();
			for (JsonElement d : weather.getAsJsonArray("days")) {
				JsonObject day = d.getAsJsonObject().deepCopy();
				day.addProperty("dayPictureUrl", host + "/img/weather_day.png");
				day.addProperty("nightPictureUrl", host + "/img/weather_night.png");
				days.add(day);
			}
			JsonObject result = new JsonObject();
			result.addProperty("currentCity", weather.get("city").getAsString());
			result.add("weather_data", days);
			JsonArray results = new JsonArray();
			results.add(result);
			reply.addProperty("error", 0);
			reply.addProperty("status", "success");
			reply.addProperty("date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
			reply.add("results", results);
			return WebServer.Reply.json(reply.toString());
		});
	}

	/** Reverse geocoding answers the nearest seeded place; forward geocoding the place whose address holds the text. */
	static JsonObject geocoder(Store store, Map<String, String> q) {
		JsonObject reply = new JsonObject();
		JsonObject result = new JsonObject();
		if (q.containsKey("location")) {
			String[] latLng = q.get("location").split(",");
			double[] wgs = toWgs84(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]), q.getOrDefault("coordtype", "bd09ll"));
			JsonObject place = nearest(store, wgs[0], wgs[1]);
			JsonObject component = AccountCms.pick(place, "province", "city", "district", "street", "street_number");
			result.addProperty("formatted_address", address(place));
			result.addProperty("business", place.get("business").getAsString());
			result.add("addressComponent", component);
		} else {
			String text = q.getOrDefault("address", "");
			for (JsonElement e : store.table("places")) {
				JsonObject place = e.getAsJsonObject();
				if (!text.isEmpty() && (address(place).contains(text) || text.contains(place.get("street").getAsString()))) {
					JsonObject location = AccountCms.pick(place, "lat", "lng");
					result.add("location", location);
					result.addProperty("precise", 1);
					result.addProperty("confidence", 80);
					result.addProperty("level", "道路");
					break;
				}
			}
			if (!result.has("location")) {
				reply.addProperty("status", 1);
				return reply;
			}
		}
		reply.addProperty("status", 0);
		reply.add("result", result);
		return reply;
	}

	/** The point in WGS-84, as the places are kept: undoes the map stand-in's CoordinateConvert step by step (Baidu's own when no coordtype). */
	static double[] toWgs84(double lat, double lng, String coordtype) {
		double[] wgs = { lat, lng };
		for (int i = 0; i < 10 && !coordtype.equals("wgs84ll"); i++) {
			GeoPoint at = new GeoPoint((int) Math.round(wgs[0] * 1E6), (int) Math.round(wgs[1] * 1E6));
			GeoPoint shifted = coordtype.equals("gcj02ll") ? CoordinateConvert.fromWgs84ToGcj(at) : CoordinateConvert.fromWgs84ToBaidu(at);
			wgs[0] += lat - shifted.getLatitudeE6() / 1E6;
			wgs[1] += lng - shifted.getLongitudeE6() / 1E6;
		}
		return wgs;
	}

	static String address(JsonObject place) {
		String province = place.get("province").getAsString();
		String city = place.get("city").getAsString();
		return (province.equals(city) ? "" : province) + city + place.get("district").getAsString() + place.get("street").getAsString()
				+ place.get("street_number").getAsString();
	}

	static JsonObject nearest(Store store, double lat, double lng) {
		JsonObject best = null;
		double bestDistance = Double.MAX_VALUE;
		for (JsonElement e : store.table("places")) {
			JsonObject place = e.getAsJsonObject();
			double d = Math.pow(place.get("lat").getAsDouble() - lat, 2) + Math.pow(place.get("lng").getAsDouble() - lng, 2);
			if (d < bestDistance) {
				bestDistance = d;
				best = place;
			}
		}
		return best;
	}

}
