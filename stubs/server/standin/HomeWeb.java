// Stand-in web server's home routes: update check, event banner, oil price, info pages, and Baidu's geocoder and weather.
package standin;

import java.util.Map;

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
		web.on("/app/user/forget-password", (q, body) -> WebServer.Reply
				.html("<html><body><h3>找回密码</h3><form>驾图号 <input name=\"una\"/> 手机号 <input name=\"tel\"/> <input type=\"submit\" value=\"发送验证码\"/></form></body></html>"));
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
			JsonObject place = nearest(store, Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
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
