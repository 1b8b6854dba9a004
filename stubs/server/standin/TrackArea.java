// Stand-in servers' messages and routes for tracks, statistics and sharing (JOBS.md E).
package standin;

import static standin.AccountCms.bytes;
import static standin.AccountCms.ret;
import static standin.AccountCms.str;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Tables (stubs/data/track.json): trackItems {key, name}, the score items a track's info names (CMS 165's "idx");
 * tracks {gid, mid, typ 1 finished / 0 still driving, mil, oil, scr, rgb, des, info [{key,value,times,color}],
 * path [[lng, lat], ...] (WGS84)}. A finished track's day is "day" days before today, or day "date" of the month
 * "month" months before this one, from "from" to "to" (HH:mm:ss, local time). A track still being driven spans
 * "ago" seconds before the servers started to "ahead" seconds after (never before that day's midnight).
 * What the device reports are the path's points, evenly timed over the track; a point is reported once the clock
 * reaches its time.
 */
final class TrackArea {

	private static final long BOOT = System.currentTimeMillis() / 1000;

	static void register(CmsServer cms, WebServer web, Store store, String host) {
		// 轨迹列表: the car's tracks that start in the window
		cms.on(r -> {
			JsonObject q = r.json().getAsJsonObject();
			JsonObject idx = new JsonObject();
			JsonArray list = new JsonArray();
			synchronized (store) {
				for (JsonElement e : store.table("trackItems")) {
					idx.add(e.getAsJsonObject().get("key").getAsString(), e.getAsJsonObject().get("name"));
				}
				if (owns(store, str(q, "uid"), str(q, "mid"))) {
					for (JsonObject t : tracks(store, str(q, "mid"), q.get("sti").getAsLong(), q.get("eti").getAsLong())) {
						list.add(index(t));
					}
				}
			}
			JsonObject reply = new JsonObject();
			reply.add("idx", idx);
			reply.add("msg", list);
			return bytes(reply);
		}, 165);
		// 删除轨迹
		cms.on(r -> {
			JsonObject q = r.json().getAsJsonObject();
			synchronized (store) {
				for (JsonObject t : store.all("tracks", "gid", str(q, "gid"))) {
					if (str(t, "mid").equals(str(q, "mid"))) {
						store.remove("tracks", t);
						return ret(0);
					}
				}
			}
			return ret(1);
		}, 137);
		// 轨迹点 (5) and 实时轨迹点 (162): uid (33) + mid (34) + int sti + int eti → int count, count × (int time, double lng, double lat)
		cms.on(r -> {
			String uid = fixed(r.body, 0, 33);
			String mid = fixed(r.body, 33, 34);
			ByteBuffer in = ByteBuffer.wrap(r.body);
			List<double[]> points = new ArrayList<double[]>();
			synchronized (store) {
				if (owns(store, uid, mid)) {
					points = points(store, mid, in.getInt(67), in.getInt(71));
				}
			}
			ByteBuffer out = ByteBuffer.allocate(4 + 20 * points.size());
			out.putInt(points.size());
			for (double[] p : points) {
				out.putInt((int) p[0]).putDouble(p[1]).putDouble(p[2]);
			}
			return out.array();
		}, 5, 162);
		// 行车统计: the finished tracks of the week (by day), month (by day) or year (by month) summed
		cms.on(r -> {
			JsonObject q = r.json().getAsJsonObject();
			int typ = q.get("typ").getAsInt();
			Calendar from = Calendar.getInstance();
			from.setTime(new SimpleDateFormat(typ == 3 ? "yyyy-MM" : "yyyy-MM-dd", Locale.US).parse(str(q, "sti")));
			Calendar to = (Calendar) from.clone();
			to.add(typ == 1 ? Calendar.DAY_OF_MONTH : typ == 2 ? Calendar.MONTH : Calendar.YEAR, typ == 1 ? 7 : 1);
			SimpleDateFormat key = new SimpleDateFormat(typ == 3 ? "yyyy-MM" : "yyyy-MM-dd", Locale.US);
			Map<String, double[]> sums = new TreeMap<String, double[]>();
			synchronized (store) {
				if (owns(store, str(q, "uid"), str(q, "mid"))) {
					for (JsonObject t : tracks(store, str(q, "mid"), from.getTimeInMillis() / 1000, to.getTimeInMillis() / 1000 - 1)) {
						if (t.get("typ").getAsInt() != 0) {
							long[] span = span(t);
							double[] sum = sums.computeIfAbsent(key.format(new java.util.Date(span[0] * 1000)), k -> new double[3]);
							sum[0] += t.get("mil").getAsDouble();
							sum[1] += t.get("oil").getAsDouble();
							sum[2] += span[1] - span[0];
						}
					}
				}
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<String, double[]> e : sums.entrySet()) {
				double[] sum = e.getValue();
				JsonObject row = new JsonObject();
				row.addProperty("mil", round(sum[0]));
				row.addProperty("oil", round(sum[1]));
				row.addProperty("spe", round(sum[2] > 0 ? sum[0] / sum[2] * 3600 : 0));
				row.addProperty("aoi", round(sum[0] > 0 ? sum[1] / sum[0] * 100 : 0));
				row.addProperty("day", e.getKey());
				list.add(row);
			}
			return bytes(list);
		}, 129);

		// 短信/微信分享的轨迹页: m (mid), s, e (seconds)
		web.on("/app/track/share", (q, body) -> {
			String mid = q.getOrDefault("m", "");
			long s = Long.parseLong(q.getOrDefault("s", "0"));
			long e = Long.parseLong(q.getOrDefault("e", "0"));
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"/><title>轨迹分享</title></head><body>");
			synchronized (store) {
				JsonObject car = store.find("cars", "mid", mid);
				List<double[]> points = car == null ? new ArrayList<double[]>() : points(store, mid, s, e);
				if (points.isEmpty()) {
					return WebServer.Reply.html(html.append("<p>轨迹不存在</p></body></html>").toString());
				}
				double[] first = points.get(0);
				double[] last = points.get(points.size() - 1);
				SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
				html.append("<h3>").append(str(car, "pla")).append("</h3><p>").append(time.format(new java.util.Date(s * 1000)))
						.append(" — ").append(time.format(new java.util.Date(e * 1000))).append("</p><p>从")
						.append(HomeWeb.address(HomeWeb.nearest(store, first[2], first[1]))).append("到")
						.append(HomeWeb.address(HomeWeb.nearest(store, last[2], last[1]))).append("</p>");
				StringBuilder path = new StringBuilder();
				for (double[] p : points) {
					path.append(path.length() == 0 ? "" : ";").append(p[1]).append(',').append(p[2]);
				}
				html.append("<img src=\"http://api.map.baidu.com/staticimage/v2?width=480&height=320&coordtype=wgs84ll&paths=")
						.append(path).append("\"/>");
			}
			return WebServer.Reply.html(html.append("</body></html>").toString());
		});
	}

	/** Whether the user has the car with that device. */
	private static boolean owns(Store store, String uid, String mid) {
		for (JsonObject car : store.all("cars", "uid", uid)) {
			if (!mid.isEmpty() && str(car, "mid").equals(mid)) {
				return true;
			}
		}
		return false;
	}

	/** The device's tracks that start in [from, to], oldest first. */
	private static List<JsonObject> tracks(Store store, String mid, long from, long to) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject t : store.all("tracks", "mid", mid)) {
			long start = span(t)[0];
			if (start >= from && start <= to) {
				list.add(t);
			}
		}
		list.sort(Comparator.comparingLong(t -> span(t)[0]));
		return list;
	}

	/** A track as CMS 165 lists it; a track still being driven ends at its last reported point. */
	private static JsonObject index(JsonObject t) {
		long[] span = span(t);
		List<double[]> points = points(t);
		if (t.get("typ").getAsInt() == 0) {
			points.removeIf(p -> p[0] > now() && p[0] > span[0]);
		}
		long end = t.get("typ").getAsInt() == 0 ? (long) points.get(points.size() - 1)[0] : span[1];
		double mil = t.get("mil").getAsDouble();
		double oil = t.get("oil").getAsDouble();
		JsonObject o = new JsonObject();
		o.addProperty("gid", str(t, "gid"));
		o.addProperty("sti", span[0]);
		o.addProperty("eti", end);
		o.addProperty("mil", mil);
		o.addProperty("oil", oil);
		o.addProperty("asp", round(end > span[0] ? mil / (end - span[0]) * 3600 : 0));
		o.addProperty("aoi", round(mil > 0 ? oil / mil * 100 : 0));
		o.addProperty("slng", points.get(0)[1]);
		o.addProperty("slat", points.get(0)[2]);
		o.addProperty("elng", points.get(points.size() - 1)[1]);
		o.addProperty("elat", points.get(points.size() - 1)[2]);
		o.add("typ", t.get("typ"));
		o.add("scr", t.get("scr"));
		o.add("rgb", t.get("rgb"));
		o.add("des", t.get("des"));
		o.addProperty("info", t.get("info").toString());
		return o;
	}

	/** The device's reported points in [from, to], by time: {time, lng, lat}. */
	private static List<double[]> points(Store store, String mid, long from, long to) {
		List<double[]> list = new ArrayList<double[]>();
		for (JsonObject t : store.all("tracks", "mid", mid)) {
			for (double[] p : points(t)) {
				if (p[0] >= from && p[0] <= to && p[0] <= now()) {
					list.add(p);
				}
			}
		}
		list.sort(Comparator.comparingDouble(p -> p[0]));
		return list;
	}

	/** A track's path points, evenly timed from its start to its end. */
	private static List<double[]> points(JsonObject t) {
		long[] span = span(t);
		JsonArray path = t.getAsJsonArray("path");
		List<double[]> list = new ArrayList<double[]>();
		for (int i = 0; i < path.size(); i++) {
			JsonArray lngLat = path.get(i).getAsJsonArray();
			long time = path.size() == 1 ? span[0] : span[0] + (span[1] - span[0]) * i / (path.size() - 1);
			list.add(new double[] { time, lngLat.get(0).getAsDouble(), lngLat.get(1).getAsDouble() });
		}
		return list;
	}

	/** A track's start and end, in seconds. */
	private static long[] span(JsonObject t) {
		Calendar day = Calendar.getInstance();
		if (t.has("ago")) {
			day.setTimeInMillis(BOOT * 1000);
			midnight(day);
			return new long[] { Math.max(BOOT - t.get("ago").getAsLong(), day.getTimeInMillis() / 1000), BOOT + t.get("ahead").getAsLong() };
		}
		midnight(day);
		if (t.has("day")) {
			day.add(Calendar.DAY_OF_MONTH, -t.get("day").getAsInt());
		} else {
			day.set(Calendar.DAY_OF_MONTH, 1);
			day.add(Calendar.MONTH, -t.get("month").getAsInt());
			day.set(Calendar.DAY_OF_MONTH, t.get("date").getAsInt());
		}
		long midnight = day.getTimeInMillis() / 1000;
		return new long[] { midnight + seconds(str(t, "from")), midnight + seconds(str(t, "to")) };
	}

	private static void midnight(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	private static long seconds(String hms) {
		String[] f = hms.split(":");
		return Integer.parseInt(f[0]) * 3600L + Integer.parseInt(f[1]) * 60L + Integer.parseInt(f[2]);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static double round(double v) {
		return Math.round(v * 10) / 10.0;
	}

	/** A zero-padded text field of a binary body. */
	private static String fixed(byte[] body, int offset, int length) {
		String s = new String(body, offset, Math.min(length, body.length - offset), StandardCharsets.UTF_8);
		int zero = s.indexOf('\0');
		return (zero < 0 ? s : s.substring(0, zero)).trim();
	}
}
