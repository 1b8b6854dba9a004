// Stand-in servers' messages and routes for profile, settings and messages (JOBS.md B).
package standin;

import static standin.AccountCms.bytes;
import static standin.AccountCms.ret;
import static standin.AccountCms.str;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class ProfileArea {

	static void register(CmsServer cms, WebServer web, Store store, String host) {
		// 更多设置: the rescue contact (kept as rescueTel beside the user's own tel), the rescue switch, stranger-message block, friend check
		cms.on(r -> {
			JsonObject user = store.find("users", "uid", str(r.json().getAsJsonObject(), "uid"));
			if (user == null) {
				return ret(1);
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("tel", str(user, "rescueTel"));
			reply.addProperty("lkm", str(user, "lkm"));
			for (String k : new String[] { "swi", "isp", "ifc" }) {
				reply.addProperty(k, user.has(k) ? user.get(k).getAsInt() : 0);
			}
			return bytes(reply);
		}, 180);
		cms.on(r -> {
			JsonObject q = r.json().getAsJsonObject();
			JsonObject user = store.find("users", "uid", str(q, "uid"));
			if (user == null || !switchValue(q, "swi")) {
				return ret(1);
			}
			user.addProperty("rescueTel", str(q, "tel"));
			user.addProperty("lkm", str(q, "lkm"));
			user.addProperty("swi", q.get("swi").getAsInt());
			return ret(0);
		}, 178);
		cms.on(r -> setSwitch(store, r.json().getAsJsonObject(), "isp"), 179);
		cms.on(r -> setSwitch(store, r.json().getAsJsonObject(), "ifc"), 185);
		// 意见反馈
		cms.on(r -> {
			JsonObject q = r.json().getAsJsonObject();
			if (store.find("users", "uid", str(q, "uid")) == null || str(q, "info").trim().isEmpty()) {
				return ret(1);
			}
			store.table("feedback").add(q.deepCopy());
			return ret(0);
		}, 153);

		// 修改密码: the old password must match the user's
		web.on("/app/user/password", (q, body) -> {
			JsonObject p = JsonParser.parseString(body).getAsJsonObject();
			JsonObject user = store.find("users", "uid", str(p, "uid"));
			int ret;
			if (user == null || str(p, "np").length() < 6) {
				ret = 1;
			} else if (!str(user, "pwd").equals(str(p, "op"))) {
				ret = 2;
			} else {
				user.addProperty("pwd", str(p, "np"));
				ret = 0;
			}
			return WebServer.Reply.json(new String(ret(ret), "UTF-8"));
		});
		// 绑定密保邮箱: the page shows the bound address; its form sends eml back to the same page, which binds it
		web.on("/app/user/bind-email", (q, body) -> {
			JsonObject user = store.find("users", "uid", q.getOrDefault("uid", ""));
			StringBuilder html = new StringBuilder("<html><head><title>绑定邮箱</title></head><body>");
			if (user == null) {
				html.append("<p>用户不存在</p>");
			} else {
				String eml = q.getOrDefault("eml", "").trim();
				if (eml.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
					user.addProperty("beml", eml);
					html.append("<p>已绑定密保邮箱 ").append(eml).append("</p>");
				} else {
					if (!eml.isEmpty()) {
						html.append("<p>邮箱格式不正确</p>");
					}
					html.append("<p>当前密保邮箱：").append(str(user, "beml")).append("</p>");
				}
				html.append("<form method=\"get\"><input type=\"hidden\" name=\"uid\" value=\"").append(str(user, "uid"))
						.append("\"/><input type=\"hidden\" name=\"utp\" value=\"").append(q.getOrDefault("utp", ""))
						.append("\"/>邮箱 <input name=\"eml\"/> <input type=\"submit\" value=\"绑定\"/></form>");
			}
			return WebServer.Reply.html(html.append("</body></html>").toString());
		});
		// 用户协议
		web.on("/app/privacy-policy", (q, body) -> WebServer.Reply.html("<html><head><title>用户协议</title></head><body><h3>用户协议</h3>"
				+ "<p>本协议适用于 " + q.getOrDefault("pkg", "") + " 第 " + q.getOrDefault("ver", "") + " 版。"
				+ "我们仅为提供车辆服务而收集您的账号、车辆位置和车况数据，不会向第三方出售。</p></body></html>"));
	}

	/** A switch value the app may send: 0 off, 1 on. */
	private static boolean switchValue(JsonObject q, String key) {
		String v = str(q, key);
		return v.equals("0") || v.equals("1");
	}

	private static byte[] setSwitch(Store store, JsonObject q, String key) {
		JsonObject user = store.find("users", "uid", str(q, "uid"));
		if (user == null || !switchValue(q, key)) {
			return ret(1);
		}
		user.addProperty(key, q.get(key).getAsInt());
		return ret(0);
	}
}
