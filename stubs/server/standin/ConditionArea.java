// Stand-in servers' messages and routes for car condition and the live car (JOBS.md D).
package standin;

import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * What a car's device reports is seed data keyed by cid: "telemetry" (the OBD readings beyond the live status that "cars" holds),
 * "faultCodes" (stored fault codes, each in one system "sys" and one check-up item), "conditionTrips" (today's and earlier trips,
 * "daysAgo" 0 = today). "conditionRanges" are the normal ranges of the readings; a reading outside its range is a fault of the
 * data stream ("dtss") or of the dynamic run ("trs") and costs its score. The health check, the check-up, the condition data and
 * the day's overview are worked out from these. CMS 138 (security state) is SecurityArea's; the break-rule routes are H's.
 */
final class ConditionArea {

	/** The check-up's items, in the order the device checks them. */
	private static final String[] ITEMS = { "发动机", "电气设备", "底盘", "车身电器", "车身附件", "空调" };
	/** Item code → label and unit, as the app shows the readings. */
	private static final String[][] LABELS = { { "lve", "电瓶电压", "V" }, { "enc", "冷却液温度", "℃" }, { "ofc", "进气口温度", "℃" },
			{ "env", "车辆环境温度", "℃" }, { "efp", "燃油压力", "kPa" }, { "airp", "大气压力", "kPa" }, { "afl", "空气流量", "g/s" },
			{ "tvp", "节气门位置", "%" }, { "epl", "发动机负荷", "%" }, { "ltr", "长期燃油修正值", "%" }, { "ciaa", "点火提前角", "°" },
			{ "rpm", "发动机转速", "rpm" }, { "spe", "车速", "km/h" }, { "afet", "发动机运行时间", "min" } };
	private static final String[] METER_INTS = { "win", "lck", "dor", "acc", "lfd", "rfd", "lbd", "rbd", "bkd", "war", "dsuport" };
	private static final String[] METER_STRINGS = { "lve", "env", "enc", "if1", "if2", "hei", "gsp", "epl", "ofc", "afl", "tvp", "ltr",
			"cia", "ima", "rfl", "prf", "efp", "eap", "afet", "eatm", "efc", "ciaa", "airp" };

	static void register(CmsServer cms, WebServer web, Store store, String host) {
		// 123: the car's latest device frame (live status from "cars", readings from "telemetry"), as a one-element array
		cms.on(r -> {
			String cid = AccountCms.str(r.json().getAsJsonObject(), "cid");
			JsonArray reply = new JsonArray();
			JsonObject frame = frame(store, cid);
			if (frame != null) {
				reply.add(frame);
			}
			return AccountCms.bytes(reply);
		}, 0x7b);

		// 124: the owner sets the car's total mileage, which the next 123 frame reports as "mil"; ret 1 for an unknown car or no total
		cms.on(r -> {
			JsonObject q = r.json().getAsJsonObject();
			JsonObject car = store.find("cars", "cid", AccountCms.str(q, "cid"));
			if (car == null || !q.has("mil")) {
				return AccountCms.ret(1);
			}
			car.addProperty("mile", q.get("mil").getAsDouble());
			return AccountCms.ret(0);
		}, 124);

		// 127: today's driving overview of the car, summed over today's trips
		cms.on(r -> {
			String cid = AccountCms.str(r.json().getAsJsonObject(), "cid");
			JsonObject reply = new JsonObject();
			JsonArray info = new JsonArray();
			if (store.find("cars", "cid", cid) != null) {
				double mil = 0, oil = 0;
				long minutes = 0;
				int turn = 0, acc = 0, dec = 0;
				for (JsonObject trip : store.all("conditionTrips", "cid", cid)) {
					if (trip.get("daysAgo").getAsInt() == 0) {
						mil += trip.get("mil").getAsDouble();
						oil += trip.get("oil").getAsDouble();
						minutes += LocalTime.parse(trip.get("sti").getAsString()).until(LocalTime.parse(trip.get("eti").getAsString()),
								ChronoUnit.MINUTES);
						turn += trip.get("turn").getAsInt();
						acc += trip.get("acc").getAsInt();
						dec += trip.get("dec").getAsInt();
					}
				}
				JsonObject day = new JsonObject();
				day.addProperty("mil", mil);
				day.addProperty("tfuel", oil);
				day.addProperty("afuel", mil > 0 ? oil / mil * 100 : 0);
				day.addProperty("aspeed", minutes > 0 ? mil / (minutes / 60.0) : 0);
				day.addProperty("run", minutes);
				day.addProperty("turn", turn);
				day.addProperty("acc", acc);
				day.addProperty("dec", dec);
				info.add(day);
			}
			reply.addProperty("ret", info.size() == 0 ? 1 : 0);
			reply.add("info", info);
			return AccountCms.bytes(reply);
		}, 127);

		// 74: the stored fault codes of the car with the machine id (zero-padded to 34 bytes), one field a system: the power system's
		// in "efc", the chassis' in "afc", the body's in "sfc", the signal system's in "tfc"; no reply body for an unknown machine
		cms.on(r -> {
			JsonObject car = store.find("cars", "mid", r.text().replace("\0", ""));
			if (car == null) {
				return new byte[0];
			}
			JsonObject codes = new JsonObject();
			for (String[] field : new String[][] { { "efc", "dss" }, { "afc", "uss" }, { "sfc", "css" }, { "tfc", "sss" } }) {
				List<String> found = new ArrayList<String>();
				for (JsonObject fault : store.all("faultCodes", "cid", car.get("cid").getAsString())) {
					if (fault.get("sys").getAsString().equals(field[1])) {
						found.add(fault.get("err").getAsString().split(" ")[0]);
					}
				}
				codes.addProperty(field[0], String.join(",", found));
			}
			JsonArray reply = new JsonArray();
			reply.add(codes);
			return AccountCms.bytes(reply);
		}, 74);

		// 131: the check-up, item by item; only a running engine can be checked (ret 2 otherwise)
		cms.on(r -> {
			JsonObject q = r.json().getAsJsonObject();
			JsonObject car = store.find("cars", "cid", AccountCms.str(q, "cid"));
			JsonObject reply = new JsonObject();
			if (car == null || !car.get("uid").getAsString().equals(AccountCms.str(q, "uid"))
					|| !car.get("mid").getAsString().equals(AccountCms.str(q, "mid"))) {
				reply.addProperty("ret", 1);
				return AccountCms.bytes(reply);
			}
			if (car.get("run").getAsInt() == 0) {
				reply.addProperty("ret", 2);
				reply.addProperty("des", "车辆未点火");
				return AccountCms.bytes(reply);
			}
			JsonObject frame = frame(store, car.get("cid").getAsString());
			JsonArray info = new JsonArray();
			int total = 0;
			for (String item : ITEMS) {
				int value = 100;
				List<String> found = new ArrayList<String>();
				for (JsonObject fault : store.all("faultCodes", "cid", car.get("cid").getAsString())) {
					if (fault.get("item").getAsString().equals(item)) {
						value -= fault.get("score").getAsInt();
						found.add(fault.get("err").getAsString());
					}
				}
				for (JsonObject range : outOfRange(store, frame, null)) {
					if (range.get("item").getAsString().equals(item)) {
						value -= range.get("score").getAsInt();
						String[] label = label(range.get("key").getAsString());
						found.add(label[1] + "为" + frame.get(label[0]).getAsString() + label[2] + "（正常" + range.get("min").getAsString() + "~"
								+ range.get("max").getAsString() + "）");
					}
				}
				value = Math.max(0, value);
				total += value;
				JsonObject row = new JsonObject();
				row.addProperty("item", item);
				row.addProperty("real", found.isEmpty() ? "各项检测正常" : String.join("；", found));
				row.addProperty("value", value);
				info.add(row);
			}
			int score = Math.round(total / (float) ITEMS.length);
			reply.addProperty("ret", 0);
			reply.addProperty("score", score);
			reply.addProperty("star", score / 10);
			reply.addProperty("des", score >= 90 ? "车况优秀" : score >= 75 ? "车况良好" : score >= 60 ? "车况一般，建议保养" : "车况较差，请尽快检修");
			reply.add("info", info);
			return AccountCms.bytes(reply);
		}, 0x83);

		// the health check of a user's car: six systems, each normal (status 1) or abnormal (status 0) with its faults and deduction
		web.on("/app/car/condition-score", (q, body) -> {
			JsonObject car = store.find("cars", "cid", q.getOrDefault("cid", ""));
			JsonObject reply = new JsonObject();
			if (car == null || !car.get("uid").getAsString().equals(q.getOrDefault("uid", ""))) {
				reply.addProperty("ret", 1);
				reply.addProperty("des", "没有这辆车");
				return WebServer.Reply.json(reply.toString());
			}
			String cid = car.get("cid").getAsString();
			JsonObject frame = frame(store, cid);
			int lost = 0;
			String[][] systems = { { "dss", "ucd" }, { "uss", "ccd" }, { "css", "scd" }, { "sss", "dcd" } };
			for (String[] sys : systems) {
				JsonArray list = new JsonArray();
				int score = 0;
				for (JsonObject fault : store.all("faultCodes", "cid", cid)) {
					if (fault.get("sys").getAsString().equals(sys[0])) {
						list.add(AccountCms.pick(fault, "err", "edes"));
						score += fault.get("score").getAsInt();
					}
				}
				if (sys[0].equals("sss")) {
					score += signal(car, "gprs", "网络信号弱", "车载设备无法连接网络，请检查设备安装位置及SIM卡。", list);
					score += signal(car, "gps", "GPS信号弱", "车载设备无法定位，请将车辆停到开阔地带。", list);
				}
				reply.add(sys[0], system(list.size() == 0, score, sys[1], list));
				lost += score;
			}
			for (String[] sys : new String[][] { { "dtss", "tcd" }, { "trs", "rcd" } }) {
				JsonObject readings = new JsonObject();
				int score = 0;
				for (JsonObject range : outOfRange(store, frame, sys[0])) {
					readings.add(range.get("key").getAsString(), frame.get(range.get("key").getAsString()));
					score += range.get("score").getAsInt();
				}
				reply.add(sys[0], system(readings.size() == 0, score, sys[1], readings));
				lost += score;
			}
			int abnormal = 0;
			for (String sys : new String[] { "dss", "uss", "css", "sss", "dtss", "trs" }) {
				abnormal += reply.getAsJsonObject(sys).get("status").getAsInt() == 1 ? 0 : 1;
			}
			reply.addProperty("ret", 0);
			reply.addProperty("score", Math.max(0, 100 - lost));
			reply.addProperty("des", abnormal == 0 ? "共检测6项，未发现异常" : "共检测6项，发现" + abnormal + "项异常");
			return WebServer.Reply.json(reply.toString());
		});
	}

	/** The device frame of a car as CMS 123 sends it: every value a string except the door and lock flags; null for no such car. */
	static JsonObject frame(Store store, String cid) {
		JsonObject car = store.find("cars", "cid", cid);
		JsonObject readings = store.find("telemetry", "cid", cid);
		if (car == null || readings == null) {
			return null;
		}
		JsonObject frame = new JsonObject();
		for (String k : new String[] { "lat", "lng", "rpm", "spe", "gprs", "gps", "run", "vin" }) {
			frame.addProperty(k, car.get(k).getAsString());
		}
		frame.addProperty("mil", car.get("mile").getAsString());
		frame.addProperty("dir", car.get("drc").getAsString());
		int faults = store.all("faultCodes", "cid", cid).size();
		frame.addProperty("eno", String.valueOf(faults));
		frame.addProperty("err", faults > 0 ? "1" : car.get("err").getAsString());
		for (String k : METER_STRINGS) {
			frame.addProperty(k, readings.get(k).getAsString());
		}
		for (String k : METER_INTS) {
			frame.addProperty(k, readings.get(k).getAsInt());
		}
		return frame;
	}

	/** The ranges (of one system, or all when sys is null) whose reading in the frame lies outside; "-1" is a reading not reported. */
	private static List<JsonObject> outOfRange(Store store, JsonObject frame, String sys) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : store.table("conditionRanges")) {
			JsonObject range = e.getAsJsonObject();
			String value = frame.get(range.get("key").getAsString()).getAsString();
			if ((sys == null || range.get("sys").getAsString().equals(sys)) && !value.equals("-1")) {
				double v = Double.parseDouble(value);
				if (v < range.get("min").getAsDouble() || v > range.get("max").getAsDouble()) {
					out.add(range);
				}
			}
		}
		return out;
	}

	private static String[] label(String key) {
		for (String[] label : LABELS) {
			if (label[0].equals(key)) {
				return label;
			}
		}
		return new String[] { key, key, "" };
	}

	/** A signal that is off is a fault of the signal system (deducts 10). */
	private static int signal(JsonObject car, String key, String err, String edes, JsonArray list) {
		if (car.get(key).getAsString().equals("1")) {
			return 0;
		}
		JsonObject fault = new JsonObject();
		fault.addProperty("err", err);
		fault.addProperty("edes", edes);
		list.add(fault);
		return 10;
	}

	private static JsonObject system(boolean normal, int score, String listKey, JsonElement list) {
		JsonObject o = new JsonObject();
		o.addProperty("status", normal ? 1 : 0);
		if (!normal) {
			o.addProperty("score", score);
			o.add(listKey, list);
		}
		return o;
	}
}
