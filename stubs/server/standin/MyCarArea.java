// Stand-in servers' messages and routes for my cars (JOBS.md C).
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Cars: add (182/1206), edit (183/1207), delete (71/1095, binary), location switch (188/1191), against the "cars" table
 * that the car list (184) and status (176) read. A bound device (table "devices", seeded) must exist and match its
 * serial, and brings what it reports (position, telemetry) to the car. The car type catalogue (carBrands, carSeries,
 * carTypes, carModels) serves the brand/series/model web lists and names the car's model, type, brand and icon.
 */
final class MyCarArea {

	/** Fields the add/edit requests carry, stored as text as the car list hands them out. */
	private static final String[] FORM = { "cty", "tmp", "pla", "vin", "eno", "dno", "mid", "chk", "ali", "lti", "lst", "nxt", "ins",
			"bti" };
	/** What a device reports, copied to the car it is bound to. */
	private static final String[] REPORTED = { "lat", "lng", "gprs", "gps", "err", "cnd", "drc", "run", "rpm", "lve", "spe", "mile" };

	static void register(CmsServer cms, WebServer web, Store store, String host) {
		cms.on(r -> {
			JsonObject q = r.json().getAsJsonObject();
			JsonObject user = store.find("users", "uid", AccountCms.str(q, "uid"));
			JsonObject model = store.find("carModels", "cty", AccountCms.str(q, "cty"));
			JsonObject reply = new JsonObject();
			int ret = user == null || model == null ? 1 : check(store, q, null);
			reply.addProperty("ret", ret);
			if (ret == 0) {
				JsonObject car = new JsonObject();
				String cid = store.nextId();
				car.addProperty("uid", user.get("uid").getAsString());
				car.addProperty("cid", cid);
				car.addProperty("una", AccountCms.str(user, "nna"));
				for (String k : new String[] { "ivc", "olt", "eti" }) {
					car.addProperty(k, "");
				}
				car.addProperty("blt", "0");
				car.addProperty("mup", 1);
				// nothing reported until a device is bound
				for (String k : REPORTED) {
					if (k.equals("gprs") || k.equals("gps") || k.equals("err")) {
						car.addProperty(k, "0");
					} else {
						car.addProperty(k, 0);
					}
				}
				fill(store, car, q, host);
				store.table("cars").add(car);
				reply.addProperty("cid", cid);
				reply.add("utp", user.get("utp"));
			}
			return AccountCms.bytes(reply);
		}, 182, 1206);
		cms.on(r -> {
			JsonObject q = r.json().getAsJsonObject();
			JsonObject user = store.find("users", "uid", AccountCms.str(q, "uid"));
			JsonObject car = own(store, AccountCms.str(q, "uid"), AccountCms.str(q, "cid"));
			JsonObject reply = new JsonObject();
			int ret = user == null || car == null || store.find("carModels", "cty", AccountCms.str(q, "cty")) == null ? 1
					: check(store, q, car);
			reply.addProperty("ret", ret);
			if (ret == 0) {
				fill(store, car, q, host);
				reply.add("utp", user.get("utp"));
			}
			return AccountCms.bytes(reply);
		}, 183, 1207);
		cms.on(r -> {
			// uid, mid and cid, each 34 NUL-padded bytes
			String uid = field(r.body, 0), cid = field(r.body, 68);
			JsonObject car = own(store, uid, cid);
			if (car != null) {
				store.remove("cars", car);
			}
			JsonArray reply = new JsonArray();
			reply.add(retObject(car == null ? 1 : 0));
			return AccountCms.bytes(reply);
		}, 71, 1095);
		cms.on(r -> {
			JsonObject q = r.json().getAsJsonObject();
			JsonObject car = own(store, AccountCms.str(q, "uid"), AccountCms.str(q, "cid"));
			if (car != null) {
				car.addProperty("mup", q.get("mup").getAsInt());
			}
			return AccountCms.ret(car == null ? 1 : 0);
		}, 188, 1191);

		web.on("/app/car/brands", (query, body) -> {
			Map<String, JsonArray> byLetter = new TreeMap<String, JsonArray>();
			for (JsonElement e : store.table("carBrands")) {
				JsonObject brand = e.getAsJsonObject();
				JsonObject item = AccountCms.pick(brand, "bid", "bna");
				item.addProperty("path", brandLogo(host, brand.get("bid").getAsString()));
				byLetter.computeIfAbsent(brand.get("idx").getAsString(), k -> new JsonArray()).add(item);
			}
			JsonArray msg = new JsonArray();
			for (Map.Entry<String, JsonArray> e : byLetter.entrySet()) {
				JsonObject letter = new JsonObject();
				letter.add(e.getKey(), e.getValue());
				msg.add(letter);
			}
			return list(msg);
		});
		web.on("/app/car/series", (query, body) -> {
			JsonArray msg = new JsonArray();
			for (JsonObject series : store.all("carSeries", "bid", query.getOrDefault("bid", ""))) {
				JsonObject item = AccountCms.pick(series, "xid", "xna");
				item.addProperty("path", host + "/img/series_" + series.get("xid").getAsString() + ".png");
				JsonArray types = new JsonArray();
				for (JsonObject type : store.all("carTypes", "xid", series.get("xid").getAsString())) {
					JsonObject t = AccountCms.pick(type, "tid", "tna");
					t.addProperty("path", host + "/img/type_" + type.get("tid").getAsString() + ".png");
					types.add(t);
				}
				item.add("ct", types);
				msg.add(item);
			}
			return list(msg);
		});
		web.on("/app/car/models", (query, body) -> {
			JsonArray msg = new JsonArray();
			for (JsonObject model : store.all("carModels", "tid", query.getOrDefault("tid", ""))) {
				JsonObject item = new JsonObject();
				item.add("cid", model.get("cty"));
				item.add("cna", model.get("cna"));
				item.add("dpm", model.get("dpm"));
				item.addProperty("path", host + "/img/model_" + model.get("cty").getAsString() + ".png");
				msg.add(item);
			}
			return list(msg);
		});
		web.on("/app/car/brand-logo/", (query, body) -> new WebServer.Reply(200, "image/png", StandIns.png(0xe57373)));
	}

	/**
	 * 0, or why the form cannot be saved for that car (null: a new one): 2 another car has the plate; 3 no such device,
	 * 4 wrong serial, 5 device bound to another car.
	 */
	private static int check(Store store, JsonObject q, JsonObject car) {
		for (JsonObject other : store.all("cars", "pla", AccountCms.str(q, "pla"))) {
			if (other != car) {
				return 2;
			}
		}
		String mid = AccountCms.str(q, "mid");
		if (mid.isEmpty()) {
			return 0;
		}
		JsonObject device = store.find("devices", "mid", mid);
		if (device == null) {
			return 3;
		}
		if (!device.get("chk").getAsString().equals(AccountCms.str(q, "chk"))) {
			return 4;
		}
		for (JsonObject other : store.all("cars", "mid", mid)) {
			if (other != car) {
				return 5;
			}
		}
		return 0;
	}

	/** Writes the form onto the car, names its model from the catalogue and takes a newly bound device's reports. */
	private static void fill(Store store, JsonObject car, JsonObject q, String host) {
		String oldMid = AccountCms.str(car, "mid");
		for (String k : FORM) {
			if (k.equals("tmp")) {
				car.addProperty(k, q.get(k).getAsInt());
			} else {
				car.addProperty(k, AccountCms.str(q, k));
			}
		}
		JsonObject model = store.find("carModels", "cty", car.get("cty").getAsString());
		JsonObject type = store.find("carTypes", "tid", model.get("tid").getAsString());
		String bid = store.find("carSeries", "xid", type.get("xid").getAsString()).get("bid").getAsString();
		car.add("cna", model.get("cna"));
		car.add("tpn", type.get("tna"));
		car.addProperty("bid", bid);
		car.addProperty("icon", brandLogo(host, bid));
		String mid = car.get("mid").getAsString();
		JsonObject device = store.find("devices", "mid", mid);
		if (!mid.equals(oldMid) && device != null) {
			for (String k : REPORTED) {
				if (device.has(k)) {
					car.add(k, device.get(k));
				}
			}
		}
	}

	/** The user's car of that id, or null. */
	private static JsonObject own(Store store, String uid, String cid) {
		JsonObject car = store.find("cars", "cid", cid);
		return car != null && AccountCms.str(car, "uid").equals(uid) ? car : null;
	}

	private static String brandLogo(String host, String bid) {
		return host + "/app/car/brand-logo/" + bid + ".png";
	}

	private static String field(byte[] body, int offset) {
		int end = offset;
		while (end < offset + 34 && end < body.length && body[end] != 0) {
			end++;
		}
		return new String(body, offset, end - offset, StandardCharsets.UTF_8);
	}

	private static JsonObject retObject(int ret) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", ret);
		return o;
	}

	private static WebServer.Reply list(JsonArray msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("ret", 0);
		reply.add("msg", msg);
		return WebServer.Reply.json(reply.toString());
	}
}
