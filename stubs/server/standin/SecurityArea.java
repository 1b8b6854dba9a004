// Stand-in servers' messages and routes for security (JOBS.md G).
package standin;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Alerts and security state are what the devices report: seed rows keyed by cid (tables "alerts", "securityStates").
 * The alert types are "alertTypes"; a user's on/off choice per type is "alertSettings" {uid, mid, sta} (on without a row).
 */
final class SecurityArea {

	/** The 39 keys of a car's door/light/lock state (CarStateData.parseJson reads every one). */
	private static final String[] STATE = { "arm", "brk", "acc", "prk", "mst", "vst", "lfd", "rfd", "lbd", "rbd", "bd", "eh", "lfl",
			"rfl", "lbl", "rbl", "lfw", "rfw", "lbw", "rbw", "sf", "lt", "rt", "rl", "lbh", "ubh", "ffl", "bfl", "hwl", "bul", "atl",
			"oml", "ows", "fw", "wb", "horn", "air", "rvm", "lst" };

	static void register(CmsServer cms, WebServer web, Store store, String host) {
		// 187: the alert types with the user's unread count and on/off state
		cms.on(r -> {
			String uid = AccountCms.str(r.json().getAsJsonObject(), "uid");
			JsonObject reply = new JsonObject();
			if (store.find("users", "uid", uid) == null) {
				reply.addProperty("ret", 1);
				reply.add("msg", new JsonArray());
				return AccountCms.bytes(reply);
			}
			JsonArray types = new JsonArray();
			for (JsonElement e : store.table("alertTypes")) {
				JsonObject type = e.getAsJsonObject();
				String mid = type.get("mid").getAsString();
				int unread = 0;
				for (JsonObject alert : alerts(store, uid, mid)) {
					if (!alert.get("read").getAsBoolean()) {
						unread++;
					}
				}
				JsonObject row = new JsonObject();
				row.addProperty("cnt", unread);
				row.addProperty("mid", mid);
				row.addProperty("mna", type.get("mna").getAsString());
				row.addProperty("sta", sta(store, uid, mid));
				types.add(row);
			}
			reply.addProperty("ret", 0);
			reply.add("msg", types);
			return AccountCms.bytes(reply);
		}, 187);

		// 158: saves the on/off state of every listed type
		cms.on(r -> {
			JsonObject q = r.json().getAsJsonObject();
			String uid = AccountCms.str(q, "uid");
			if (store.find("users", "uid", uid) == null || !q.has("msg") || !q.get("msg").isJsonArray()) {
				return AccountCms.ret(1);
			}
			JsonArray msg = q.getAsJsonArray("msg");
			for (JsonElement e : msg) {
				if (store.find("alertTypes", "mid", AccountCms.str(e.getAsJsonObject(), "mid")) == null) {
					return AccountCms.ret(1);
				}
			}
			for (JsonElement e : msg) {
				String mid = AccountCms.str(e.getAsJsonObject(), "mid");
				JsonObject setting = setting(store, uid, mid);
				if (setting == null) {
					setting = new JsonObject();
					setting.addProperty("uid", uid);
					setting.addProperty("mid", mid);
					store.table("alertSettings").add(setting);
				}
				setting.addProperty("sta", e.getAsJsonObject().get("sta").getAsInt());
			}
			return AccountCms.ret(0);
		}, 158);

		// 159: the alert messages of one type from the user's cars, newest first; they count as read from now on
		cms.on(r -> {
			JsonObject q = r.json().getAsJsonObject();
			String uid = AccountCms.str(q, "uid");
			String mid = AccountCms.str(q, "mid");
			JsonObject reply = new JsonObject();
			if (store.find("users", "uid", uid) == null || store.find("alertTypes", "mid", mid) == null) {
				reply.addProperty("ret", 1);
				return AccountCms.bytes(reply);
			}
			List<JsonObject> list = alerts(store, uid, mid);
			list.sort((a, b) -> Long.compare(b.get("tim").getAsLong(), a.get("tim").getAsLong()));
			JsonArray msg = new JsonArray();
			for (JsonObject alert : list) {
				msg.add(AccountCms.pick(alert, "ena", "mes", "tim"));
				alert.addProperty("read", true);
			}
			reply.addProperty("ret", 0);
			reply.add("msg", msg);
			return AccountCms.bytes(reply);
		}, 159);

		// 138: the car's door, light and lock state as its device last reported it
		cms.on(r -> {
			JsonObject state = store.find("securityStates", "cid", AccountCms.str(r.json().getAsJsonObject(), "cid"));
			return state == null ? AccountCms.ret(1) : AccountCms.bytes(AccountCms.pick(state, STATE));
		}, 138);
	}

	/** The alerts of one type reported by the user's cars. */
	private static List<JsonObject> alerts(Store store, String uid, String mid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject car : store.all("cars", "uid", uid)) {
			for (JsonObject alert : store.all("alerts", "cid", car.get("cid").getAsString())) {
				if (alert.get("mid").getAsString().equals(mid)) {
					list.add(alert);
				}
			}
		}
		return list;
	}

	private static JsonObject setting(Store store, String uid, String mid) {
		for (JsonObject s : store.all("alertSettings", "uid", uid)) {
			if (s.get("mid").getAsString().equals(mid)) {
				return s;
			}
		}
		return null;
	}

	private static int sta(Store store, String uid, String mid) {
		JsonObject s = setting(store, uid, mid);
		return s == null ? 1 : s.get("sta").getAsInt();
	}
}
