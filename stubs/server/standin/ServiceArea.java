// Stand-in servers' messages and routes for rescue service, break rules and web pages (JOBS.md H).
package standin;

import static standin.AccountCms.bytes;
import static standin.AccountCms.ret;
import static standin.AccountCms.str;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Rescue orders live in table "rescueOrders"; a service ("services") dispatches its vehicle "dispatch" seconds after the
 * order and the vehicle drives its "route" on to the car, where it arrives "arrive" seconds after the order.
 * Violations ("violations") are seed data per plate and city; "breakRulesCities" are the cities the query knows.
 */
final class ServiceArea {

	/** Order progress (CMS 1196 "sta"): waiting for dispatch, on the way, arrived, confirmed done; -1 no such order. */
	static final int WAITING = 10, ON_THE_WAY = 1, ARRIVED = 2, DONE = 0, NONE = -1;

	static void register(CmsServer cms, WebServer web, Store store, String host) {
		// 救援申请
		cms.on(r -> {
			JsonObject q = r.json().getAsJsonObject();
			JsonObject service = store.find("services", "sid", str(q, "sid"));
			JsonObject car = store.find("cars", "cid", str(q, "cid"));
			if (service == null || car == null || store.find("users", "uid", str(q, "uid")) == null
					|| !str(car, "uid").equals(str(q, "uid"))) {
				return ret(1);
			}
			for (JsonObject o : store.all("rescueOrders", "cid", str(q, "cid"))) {
				if (str(o, "sid").equals(str(q, "sid")) && progress(store, o) != DONE) {
					return ret(2);
				}
			}
			JsonObject order = AccountCms.pick(q, "uid", "mid", "cid", "tel", "addc", "latc", "lngc", "addp", "latp", "lngp", "date");
			order.addProperty("sid", str(q, "sid"));
			order.addProperty("oid", store.nextId());
			order.addProperty("at", now());
			order.addProperty("done", false);
			store.table("rescueOrders").add(order);
			JsonObject reply = new JsonObject();
			reply.addProperty("ret", 0);
			reply.addProperty("oid", str(order, "oid"));
			return bytes(reply);
		}, 1174);
		// 救援进度
		cms.on(r -> {
			JsonObject order = order(store, r.json().getAsJsonObject());
			int sta = order == null ? NONE : progress(store, order);
			JsonObject reply = new JsonObject();
			reply.addProperty("sta", sta);
			if (sta != NONE && sta != WAITING) {
				JsonObject service = store.find("services", "sid", str(order, "sid"));
				reply.add("dna", service.get("dna"));
				reply.add("dtel", service.get("dtel"));
			}
			return bytes(reply);
		}, 1196);
		// 确认服务完成: only once the vehicle has arrived
		cms.on(r -> {
			JsonObject order = order(store, r.json().getAsJsonObject());
			if (order == null) {
				return ret(1);
			}
			int sta = progress(store, order);
			if (sta == WAITING || sta == ON_THE_WAY) {
				return ret(2);
			}
			order.addProperty("done", true);
			return ret(0);
		}, 1197);
		// 救援车辆 (a) 与被救车辆 (p) 的位置, WGS-84
		cms.on(r -> {
			JsonObject order = order(store, r.json().getAsJsonObject());
			JsonObject reply = new JsonObject();
			if (order != null && progress(store, order) != DONE) {
				JsonObject car = store.find("cars", "cid", str(order, "cid"));
				double[] p = car != null ? new double[] { car.get("lat").getAsDouble(), car.get("lng").getAsDouble() }
						: new double[] { order.get("latc").getAsDouble(), order.get("lngc").getAsDouble() };
				double[] a = vehicle(store.find("services", "sid", str(order, "sid")), now() - order.get("at").getAsLong(), p);
				reply.addProperty("lata", a[0]);
				reply.addProperty("lnga", a[1]);
				reply.addProperty("latp", p[0]);
				reply.addProperty("lngp", p[1]);
			}
			return bytes(reply);
		}, 1195);

		web.on("/app/service/home", (q, body) -> WebServer.Reply.html(serviceHome(store, q)));
		web.on("/app/break-rules/list", (q, body) -> {
			JsonArray list = new JsonArray();
			for (JsonObject car : store.all("cars", "uid", q.getOrDefault("uid", ""))) {
				String pla = str(car, "pla");
				int untreated = 0, fine = 0, points = 0;
				List<JsonObject> all = store.all("violations", "pla", pla);
				for (JsonObject v : all) {
					if (str(v, "d").equals("未处理")) {
						untreated++;
						fine += Integer.parseInt(str(v, "f"));
						points += Integer.parseInt(str(v, "vm"));
					}
				}
				JsonObject item = new JsonObject();
				item.addProperty("count", all.size());
				item.addProperty("pla", pla);
				item.addProperty("msg", all.isEmpty() ? "暂无违章记录"
						: untreated == 0 ? "共" + all.size() + "条违章，无未处理违章" : "未处理" + untreated + "条，罚款" + fine + "元，扣" + points + "分");
				item.addProperty("untreated", untreated);
				list.add(item);
			}
			return WebServer.Reply.json(list.toString());
		});
		web.on("/app/break-rules/detail", (q, body) -> {
			String pla = q.getOrDefault("p", "");
			JsonObject car = store.find("cars", "pla", pla);
			JsonObject reply = new JsonObject();
			JsonArray list = new JsonArray();
			if (pla.isEmpty()) {
				reply.addProperty("code", "206");
				reply.addProperty("msg", "车牌号不能为空");
			} else if (car == null) {
				reply.addProperty("code", "205");
				reply.addProperty("msg", "未找到车牌" + pla + "的车辆");
			} else {
				reply.addProperty("code", "200");
				reply.addProperty("msg", "ok");
				for (JsonObject v : store.all("violations", "pla", pla)) {
					list.add(AccountCms.pick(v, "d", "f", "t", "vc", "vhu", "vm", "vp"));
				}
			}
			reply.addProperty("cid", car == null ? "" : str(car, "cid"));
			reply.addProperty("mid", car == null ? "" : str(car, "mid"));
			reply.add("list", list);
			return WebServer.Reply.json(reply.toString());
		});
		web.on("/app/break-rules/cities", (q, body) -> {
			JsonObject result = new JsonObject();
			for (JsonElement e : store.table("breakRulesCities")) {
				JsonObject province = e.getAsJsonObject().deepCopy();
				result.add(str(province, "acr"), province);
				province.remove("acr");
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("resultcode", "200");
			reply.addProperty("reason", "success");
			reply.add("result", result);
			return WebServer.Reply.json(reply.toString());
		});
		// The query's key parameter is never read here, so any request is answered, unlike Juhe's
		// service, which rejects a request that lacks a valid key.
		web.on("v.juhe.cn/wz/query", (q, body) -> WebServer.Reply.json(juheQuery(store, q).toString()));
	}

	/** Juhe's violation query: the city's rules say which car numbers must come along, and they must match the car's. */
	static JsonObject juheQuery(Store store, java.util.Map<String, String> q) {
		JsonObject reply = new JsonObject();
		JsonObject city = null;
		for (JsonElement p : store.table("breakRulesCities")) {
			for (JsonElement c : p.getAsJsonObject().getAsJsonArray("citys")) {
				if (str(c.getAsJsonObject(), "city_code").equals(q.getOrDefault("city", ""))) {
					city = c.getAsJsonObject();
				}
			}
		}
		String hphm = q.getOrDefault("hphm", "");
		JsonObject car = store.find("cars", "pla", hphm);
		String error = null;
		if (city == null) {
			error = "201:城市代码错误";
		} else if (hphm.isEmpty()) {
			error = "201:车牌号码不能为空";
		} else if (car == null) {
			error = "204:未查询到该车辆信息";
		} else if (str(city, "engine").equals("1") && !matches(str(car, "eno"), q.get("engineno"), str(city, "engineno"))) {
			error = "203:发动机号不正确";
		} else if (str(city, "class").equals("1") && !matches(str(car, "vin"), q.get("classno"), str(city, "classno"))) {
			error = "203:车架号不正确";
		}
		if (error != null) {
			reply.addProperty("resultcode", error.substring(0, 3));
			reply.addProperty("reason", error.substring(4));
			return reply;
		}
		JsonArray lists = new JsonArray();
		for (JsonObject v : store.all("violations", "pla", hphm)) {
			if (str(v, "city").equals(str(city, "city_code")) && !str(v, "d").equals("已处理")) {
				JsonObject item = new JsonObject();
				item.add("date", v.get("t"));
				item.add("area", v.get("vp"));
				item.add("act", v.get("vc"));
				item.add("code", v.get("code"));
				item.add("fen", v.get("vm"));
				item.add("money", v.get("f"));
				item.addProperty("handled", "0");
				lists.add(item);
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("province", str(city, "city_code").replaceFirst("_.*", ""));
		result.addProperty("city", str(city, "city_code"));
		result.addProperty("hphm", hphm);
		result.addProperty("hpzl", q.getOrDefault("hpzl", "02"));
		result.add("lists", lists);
		reply.addProperty("resultcode", "200");
		reply.addProperty("reason", "查询成功");
		reply.add("result", result);
		return reply;
	}

	/** "0" asks for the whole number, "n" for its last n characters. */
	private static boolean matches(String number, String given, String rule) {
		if (given == null || given.isEmpty()) {
			return false;
		}
		int n = rule.equals("0") ? number.length() : Math.min(Integer.parseInt(rule), number.length());
		return given.equalsIgnoreCase(number.substring(number.length() - n));
	}

	/** The service home page of the user's city: each service's phone, map and rescue links (appcall://). */
	static String serviceHome(Store store, java.util.Map<String, String> q) throws UnsupportedEncodingException {
		String uid = q.getOrDefault("uid", "");
		// the located city comes without its "市" (北京), the profile's with it (北京市)
		String city = q.getOrDefault("city", "").replaceFirst("市$", "");
		JsonObject car = store.find("cars", "cid", q.getOrDefault("vid", ""));
		if (car != null && !str(car, "uid").equals(uid)) {
			car = null;
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"/><title>服务</title></head><body>");
		html.append("<h3>").append(city.isEmpty() ? "全部城市" : city).append("</h3>");
		int shown = 0;
		for (JsonElement e : store.table("services")) {
			JsonObject s = e.getAsJsonObject();
			if (!city.isEmpty() && !str(s, "city").replaceFirst("市$", "").equals(city)) {
				continue;
			}
			shown++;
			html.append("<div class=\"service\"><h4>").append(str(s, "name")).append("</h4><p>").append(str(s, "address")).append("</p>");
			html.append("<a href=\"appcall://phone?numbers=").append(enc(str(s, "tels"))).append("\">拨打电话</a> ");
			html.append("<a href=\"").append(link("appcall://map", "lng", str(s, "lng"), "lat", str(s, "lat"), "title", str(s, "name"),
					"address", str(s, "address"), "correct", str(s, "correct"))).append("\">查看地图</a> ");
			if (car == null) {
				html.append("<span>添加车辆后可申请救援</span>");
			} else {
				JsonObject open = null;
				for (JsonObject o : store.all("rescueOrders", "cid", str(car, "cid"))) {
					if (str(o, "sid").equals(str(s, "sid")) && progress(store, o) != DONE) {
						open = o;
					}
				}
				html.append("<a href=\"").append(link("appcall://rescue", "status", open == null ? "0" : "1", "serviceid", str(s, "sid"),
						"sellerid", str(s, "sellerid"), "uid", uid, "cid", str(car, "cid"), "mid", str(car, "mid"),
						"oid", open == null ? "" : str(open, "oid"), "paddr", open == null ? "" : str(open, "addp"),
						"caddr", open == null ? "" : str(open, "addc"), "phone", open == null ? "" : str(open, "tel")))
						.append("\">").append(open == null ? "申请救援" : "查看救援进度").append("</a>");
			}
			html.append("</div>");
		}
		if (shown == 0) {
			html.append("<p>该城市暂未开通服务</p>");
		}
		return html.append("</body></html>").toString();
	}

	private static String link(String base, String... keysAndValues) throws UnsupportedEncodingException {
		StringBuilder b = new StringBuilder(base);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			b.append(i == 0 ? "?" : "&amp;").append(keysAndValues[i]).append('=').append(enc(keysAndValues[i + 1]));
		}
		return b.toString();
	}

	private static String enc(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** The order of the request's sid and oid, or null. */
	private static JsonObject order(Store store, JsonObject q) {
		JsonObject order = store.find("rescueOrders", "oid", str(q, "oid"));
		return order != null && str(order, "sid").equals(str(q, "sid")) ? order : null;
	}

	/** The order's progress by the time since it was placed. */
	static int progress(Store store, JsonObject order) {
		if (order.get("done").getAsBoolean()) {
			return DONE;
		}
		JsonObject service = store.find("services", "sid", str(order, "sid"));
		long t = now() - order.get("at").getAsLong();
		return t < service.get("dispatch").getAsLong() ? WAITING : t < service.get("arrive").getAsLong() ? ON_THE_WAY : ARRIVED;
	}

	/** Where the service's vehicle is t seconds after the order: at its base, then along its route on to the car. */
	static double[] vehicle(JsonObject service, long t, double[] car) {
		List<double[]> path = new ArrayList<double[]>();
		for (JsonElement e : service.getAsJsonArray("route")) {
			JsonArray p = e.getAsJsonArray();
			path.add(new double[] { p.get(0).getAsDouble(), p.get(1).getAsDouble() });
		}
		path.add(car);
		long dispatch = service.get("dispatch").getAsLong(), arrive = service.get("arrive").getAsLong();
		double f = Math.max(0, Math.min(1, (t - dispatch) / (double) (arrive - dispatch)));
		double total = 0;
		for (int i = 1; i < path.size(); i++) {
			total += dist(path.get(i - 1), path.get(i));
		}
		double left = f * total;
		for (int i = 1; i < path.size(); i++) {
			double leg = dist(path.get(i - 1), path.get(i));
			if (left <= leg && leg > 0) {
				double[] a = path.get(i - 1), b = path.get(i);
				return new double[] { a[0] + (b[0] - a[0]) * left / leg, a[1] + (b[1] - a[1]) * left / leg };
			}
			left -= leg;
		}
		return car;
	}

	private static double dist(double[] a, double[] b) {
		return Math.hypot(a[0] - b[0], a[1] - b[1]);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
