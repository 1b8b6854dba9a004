// Stand-in CMS server's car messages: the live status of a user's cars.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class CarCms {

	static void register(CmsServer cms, Store store) {
		cms.on(r -> {
			JsonObject q = r.json().getAsJsonObject();
			JsonObject reply = new JsonObject();
			JsonArray positions = new JsonArray();
			for (JsonObject car : store.all("cars", "uid", AccountCms.str(q, "uid"))) {
				positions.add(AccountCms.pick(car, "cid", "lat", "lng", "run"));
				if (car.get("cid").getAsString().equals(AccountCms.str(q, "cid"))) {
					for (String k : new String[] { "cid", "cnd", "drc", "gprs", "gps", "run", "rpm", "lve", "mile", "spe" }) {
						reply.add(k, car.get(k));
					}
				}
			}
			reply.add("cpsn", positions);
			return AccountCms.bytes(reply);
		}, 176);
	}
}
