// Stand-in CMS server's account messages: login, register, profile, avatar, logout, SOS and service messages.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AccountCms {

	private static final String[] PROFILE = { "uid", "icon", "nna", "sig", "sex", "bth", "pvc", "city", "wpvc", "wcity", "tel", "eml",
			"mmsg", "qq", "btel", "beml", "ltp", "lno", "lti" };
	private static final String[] CAR = { "cid", "vin", "pla", "lat", "lng", "ali", "ins", "una", "mid", "gprs", "gps", "err", "eno",
			"dno", "cty", "cna", "tpn", "ivc", "blt", "tmp", "mup", "bid", "olt", "icon", "mile", "chk", "nxt", "lst", "lti", "bti", "eti" };

	static void register(CmsServer cms, Store store) {
		cms.on(r -> {
			JsonObject q = r.json().getAsJsonObject();
			JsonObject user = user(store, str(q, "uid"));
			JsonObject reply = new JsonObject();
			if (user == null || !user.get("pwd").getAsString().equals(str(q, "pwd"))) {
				reply.addProperty("uid", "");
				reply.addProperty("ret", 1);
				return bytes(reply);
			}
			reply.addProperty("uid", user.get("uid").getAsString());
			reply.addProperty("ret", 0);
			for (String[] k : new String[][] { { "lna", "lna" }, { "nna", "nna" }, { "stel", "stel" }, { "sex", "sex" }, { "ipa", "ipa" },
					{ "sty", "sty" }, { "utp", "utp" } }) {
				reply.add(k[0], user.get(k[1]));
			}
			return bytes(reply);
		}, 126);
		cms.on(r -> {
			JsonArray cars = new JsonArray();
			for (JsonObject car : store.all("cars", "uid", str(r.json().getAsJsonObject(), "uid"))) {
				cars.add(pick(car, CAR));
			}
			return bytes(cars);
		}, 184, 1208);
		cms.on(r -> {
			JsonObject user = store.find("users", "uid", str(r.json().getAsJsonObject(), "uid"));
			return user == null ? bytes(new JsonObject()) : bytes(pick(user, PROFILE));
		}, 181, 1205);
		cms.on(r -> {
			JsonObject q = r.json().getAsJsonObject();
			JsonObject user = store.find("users", "uid", str(q, "uid"));
			if (user != null) {
				for (Map.Entry<String, JsonElement> e : q.entrySet()) {
					if (!e.getKey().equals("uid")) {
						user.addProperty(e.getKey(), e.getValue().getAsString());
					}
				}
				user.add("stel", user.get("tel"));
			}
			return ret(user == null ? 1 : 0);
		}, 177, 1201);
		cms.on(r -> {
			JsonObject q = r.json().getAsJsonObject();
			String invite = str(q, "ivc");
			JsonObject reply = new JsonObject();
			if (store.find("users", "lna", str(q, "una")) != null) {
				reply.addProperty("ret", 1);
			} else if (!invite.isEmpty() && !store.table("invites").contains(new com.google.gson.JsonPrimitive(invite))) {
				reply.addProperty("ret", 3);
			} else {
				JsonObject user = new JsonObject();
				String uid = store.nextId();
				for (String k : PROFILE) {
					user.addProperty(k, "");
				}
				user.addProperty("uid", uid);
				user.addProperty("lna", str(q, "una"));
				user.addProperty("pwd", str(q, "pwd"));
				user.addProperty("nna", str(q, "nna"));
				user.addProperty("pvc", str(q, "pvc"));
				user.addProperty("city", str(q, "city"));
				user.addProperty("tel", str(q, "tel"));
				user.addProperty("stel", str(q, "tel"));
				user.addProperty("sex", "1");
				user.addProperty("lti", "0");
				user.addProperty("ipa", "");
				user.addProperty("sty", 1);
				user.addProperty("utp", 0);
				store.table("users").add(user);
				reply.addProperty("ret", 0);
				reply.addProperty("uid", uid);
			}
			return bytes(reply);
		}, 186);
		cms.on(r -> {
			JsonObject q = r.json().getAsJsonObject();
			JsonObject user = store.find("users", "uid", str(q, "uid"));
			if (user != null) {
				user.addProperty("icon", str(q, "path"));
				user.addProperty("ipa", str(q, "path"));
			}
			return ret(user == null ? 1 : 0);
		}, 119);
		cms.on(r -> ret(store.find("users", "uid", str(r.json().getAsJsonObject(), "uid")) == null ? 1 : 0), 160);
		cms.on(r -> {
			JsonObject q = r.json().getAsJsonObject();
			JsonObject order = q.deepCopy();
			order.addProperty("oid", store.nextId());
			store.table("sos").add(order);
			JsonObject reply = new JsonObject();
			reply.addProperty("ret", 0);
			reply.addProperty("oid", order.get("oid").getAsString());
			return bytes(reply);
		}, 150);
		cms.on(r -> {
			JsonArray out = new JsonArray();
			for (JsonObject m : store.all("serviceMessages", "uid", str(r.json().getAsJsonObject(), "uid"))) {
				if (!m.get("sent").getAsBoolean()) {
					m.addProperty("sent", true);
					out.add(pick(m, "ena", "mes", "tim"));
				}
			}
			return bytes(out);
		}, 161);
	}

	/** A user by login name or by id: auto-login sends back the login name the server returned. */
	static JsonObject user(Store store, String name) {
		JsonObject user = store.find("users", "lna", name);
		return user != null ? user : store.find("users", "uid", name);
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			o.add(k, from.get(k));
		}
		return o;
	}

	static byte[] ret(int ret) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", ret);
		return bytes(o);
	}

	static byte[] bytes(JsonElement json) {
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}
}
