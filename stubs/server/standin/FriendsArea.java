// Stand-in servers' messages and routes for friends, circles, merchants and chat (JOBS.md F).
package standin;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Tables (stubs/data/friends.json):
 * friends {uid, fid, des}: one row a direction, des = uid's remark for fid;
 * friendRequests {uid (asks), rid (is asked), sta 0 pending / 1 accepted};
 * circles {gid, gna, gde, owner}, circleMembers {gid, uid};
 * merchants {oid, ona, pic}, merchantUsers {oid, uid};
 * chats: a message stored for one receiver {msgid, to, uid (sender), una, nna, gid, gna, typ, msg, flg, sdt, lat, lng,
 * plat, plng, len, acked}. flg 1 friend, 2 circle, 3 merchant, 4 friend request, 5 "added you". CMS 141 hands a user
 * the messages not yet acknowledged, oldest first; CMS 171 acknowledges them.
 */
final class FriendsArea {

	private static final int PAGE = 20;

	static void register(CmsServer cms, WebServer web, Store store, String host) {
		// 好友列表: 34-byte uid → [{uid,una,nna,sex,tag,dna,path}]
		cms.on(r -> {
			synchronized (store) {
				String uid = fixed(r.body, 0, 34);
				JsonArray list = new JsonArray();
				for (JsonObject f : store.all("friends", "uid", uid)) {
					JsonObject user = store.find("users", "uid", AccountCms.str(f, "fid"));
					if (user != null) {
						JsonObject o = person(user);
						o.addProperty("tag", AccountCms.str(user, "sig"));
						o.addProperty("dna", AccountCms.str(f, "des"));
						o.addProperty("path", AccountCms.str(user, "icon"));
						list.add(o);
					}
				}
				return AccountCms.bytes(list);
			}
		}, 81);
		// 发送消息: the first body byte answers 0 sent, 1 failed, 2 the friend has removed the sender
		cms.on(r -> {
			synchronized (store) {
				return new byte[] { (byte) send(store, r.json().getAsJsonObject()) };
			}
		}, 88);
		// 删除好友: uid (34) + friend id (34)
		cms.on(r -> {
			synchronized (store) {
				String uid = fixed(r.body, 0, 34);
				String fid = fixed(r.body, 34, 34);
				JsonObject mine = friendRow(store, uid, fid);
				if (mine == null) {
					return new byte[] { 1 };
				}
				store.remove("friends", mine);
				JsonObject theirs = friendRow(store, fid, uid);
				if (theirs != null) {
					store.remove("friends", theirs);
				}
				return new byte[] { 0 };
			}
		}, 86);
		// 我的圈子: 34-byte uid → [{gid,gna,gde,num}]
		cms.on(r -> {
			synchronized (store) {
				String uid = fixed(r.body, 0, 34);
				JsonArray list = new JsonArray();
				for (JsonObject m : store.all("circleMembers", "uid", uid)) {
					JsonObject circle = store.find("circles", "gid", AccountCms.str(m, "gid"));
					if (circle != null) {
						JsonObject o = AccountCms.pick(circle, "gid", "gna", "gde");
						o.addProperty("num", String.valueOf(members(store, AccountCms.str(circle, "gid")).size()));
						list.add(o);
					}
				}
				return AccountCms.bytes(list);
			}
		}, 101);
		// 加入圈子: uid (34) + gid (16); 1 = refused
		cms.on(r -> {
			synchronized (store) {
				String uid = fixed(r.body, 0, 34);
				String gid = fixed(r.body, 34, 16);
				if (store.find("circles", "gid", gid) == null || store.find("users", "uid", uid) == null) {
					return new byte[] { 1 };
				}
				addMember(store, gid, uid);
				return new byte[] { 0 };
			}
		}, 91);
		// 圈子改名: gid (16) + name (52)
		cms.on(r -> {
			synchronized (store) {
				JsonObject circle = store.find("circles", "gid", fixed(r.body, 0, 16));
				String name = fixed(r.body, 16, 52);
				if (circle == null || name.isEmpty()) {
					return new byte[] { 1 };
				}
				circle.addProperty("gna", name);
				return new byte[] { 0 };
			}
		}, 92);
		// 退出圈子: uid (34) + gid (16)
		cms.on(r -> {
			synchronized (store) {
				String uid = fixed(r.body, 0, 34);
				JsonObject member = member(store, fixed(r.body, 34, 16), uid);
				if (member == null) {
					return new byte[] { 1 };
				}
				store.remove("circleMembers", member);
				return new byte[] { 0 };
			}
		}, 93);
		// 圈子成员: gid (16) → [{uid,una,sex,tag,nna}]
		cms.on(r -> {
			synchronized (store) {
				JsonArray list = new JsonArray();
				for (String uid : members(store, fixed(r.body, 0, 16))) {
					JsonObject user = store.find("users", "uid", uid);
					if (user != null) {
						JsonObject o = person(user);
						o.addProperty("tag", AccountCms.str(user, "sig"));
						list.add(o);
					}
				}
				return AccountCms.bytes(list);
			}
		}, 96);
		// 创建圈子: {"gna","uids":[{uid}]} → the new gid, zero-padded to 16 bytes
		cms.on(r -> {
			synchronized (store) {
				JsonObject q = r.json().getAsJsonObject();
				JsonArray uids = q.getAsJsonArray("uids");
				String gid = store.nextId();
				JsonObject circle = new JsonObject();
				circle.addProperty("gid", gid);
				circle.addProperty("gna", AccountCms.str(q, "gna"));
				circle.addProperty("gde", "");
				circle.addProperty("owner", uids.size() == 0 ? "" : AccountCms.str(uids.get(0).getAsJsonObject(), "uid"));
				store.table("circles").add(circle);
				for (JsonElement e : uids) {
					addMember(store, gid, AccountCms.str(e.getAsJsonObject(), "uid"));
				}
				return ByteBuffer.allocate(16).put(gid.getBytes(StandardCharsets.UTF_8)).array();
			}
		}, 108);
		// 圈子加人: {"gid","uids":[{uid}]}
		cms.on(r -> {
			synchronized (store) {
				JsonObject q = r.json().getAsJsonObject();
				String gid = AccountCms.str(q, "gid");
				if (store.find("circles", "gid", gid) == null) {
					return new byte[] { 1 };
				}
				for (JsonElement e : q.getAsJsonArray("uids")) {
					addMember(store, gid, AccountCms.str(e.getAsJsonObject(), "uid"));
				}
				return new byte[] { 0 };
			}
		}, 110);
		// 搜索用户: {"uid","nna","page"} → {"uids":[{uid,una,nna,sex}]}, by nickname or 驾图号
		cms.on(r -> {
			synchronized (store) {
				JsonObject q = r.json().getAsJsonObject();
				String text = AccountCms.str(q, "nna");
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonElement e : store.table("users")) {
					JsonObject user = e.getAsJsonObject();
					if (!AccountCms.str(user, "uid").equals(AccountCms.str(q, "uid"))
							&& (AccountCms.str(user, "nna").contains(text) || AccountCms.str(user, "lna").equals(text))) {
						found.add(person(user));
					}
				}
				JsonObject reply = new JsonObject();
				reply.add("uids", page(found, q));
				return AccountCms.bytes(reply);
			}
		}, 111);
		// 搜索圈子: {"gna","uid","page"} → [{gid,gna}], by name or id
		cms.on(r -> {
			synchronized (store) {
				JsonObject q = r.json().getAsJsonObject();
				String text = AccountCms.str(q, "gna");
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonElement e : store.table("circles")) {
					JsonObject circle = e.getAsJsonObject();
					if (AccountCms.str(circle, "gna").contains(text) || AccountCms.str(circle, "gid").equals(text)) {
						found.add(AccountCms.pick(circle, "gid", "gna"));
					}
				}
				return AccountCms.bytes(page(found, q));
			}
		}, 112);
		// 拉取未读消息: {"uid"} → {"isa": 0 more waiting / 1 none, "msgs":[...]}
		cms.on(r -> {
			synchronized (store) {
				String uid = AccountCms.str(r.json().getAsJsonObject(), "uid");
				JsonArray msgs = new JsonArray();
				int waiting = 0;
				for (JsonObject m : store.all("chats", "to", uid)) {
					if (!m.get("acked").getAsBoolean() && waiting++ < PAGE) {
						JsonObject o = AccountCms.pick(m, "sdt", "lat", "lng", "plat", "plng", "uid", "una", "gid", "gna", "nna", "len",
								"typ", "msg", "flg", "msgid");
						msgs.add(o);
					}
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("isa", waiting > PAGE ? 0 : 1);
				reply.add("msgs", msgs);
				return AccountCms.bytes(reply);
			}
		}, 141, 1165);
		// 消息已收到: {"uid","sid" friend msgid,"gid" circle msgid,"eid" merchant msgid}; no reply
		cms.on(r -> {
			synchronized (store) {
				JsonObject q = r.json().getAsJsonObject();
				long friend = id(AccountCms.str(q, "sid"));
				long circle = id(AccountCms.str(q, "gid"));
				long merchant = id(AccountCms.str(q, "eid"));
				for (JsonObject m : store.all("chats", "to", AccountCms.str(q, "uid"))) {
					int flg = m.get("flg").getAsInt();
					long upTo = flg == 2 ? circle : flg == 3 ? merchant : friend;
					if (id(AccountCms.str(m, "msgid")) <= upTo) {
						m.addProperty("acked", true);
					}
				}
				return null;
			}
		}, 171);
		// 商家列表: {"uid"} → {"ret":0,"msg":[{oid,ona,pic}]}
		cms.on(r -> {
			synchronized (store) {
				JsonArray list = new JsonArray();
				for (JsonObject link : store.all("merchantUsers", "uid", AccountCms.str(r.json().getAsJsonObject(), "uid"))) {
					JsonObject merchant = store.find("merchants", "oid", AccountCms.str(link, "oid"));
					if (merchant != null) {
						JsonObject o = AccountCms.pick(merchant, "oid", "ona");
						o.addProperty("pic", host + AccountCms.str(merchant, "pic"));
						list.add(o);
					}
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("ret", 0);
				reply.add("msg", list);
				return AccountCms.bytes(reply);
			}
		}, 166, 1190);

		// 好友资料: ?uid&fid → {"ret":0,"msg":{uid,una,nna,sex,tag,rm,bd,ct,qq,wc,fr,path}}
		web.on("/app/friends/detail", (q, body) -> {
			synchronized (store) {
				JsonObject user = store.find("users", "uid", q.getOrDefault("fid", ""));
				JsonObject reply = new JsonObject();
				if (user == null) {
					reply.addProperty("ret", 1);
					return WebServer.Reply.json(reply.toString());
				}
				JsonObject f = friendRow(store, q.getOrDefault("uid", ""), AccountCms.str(user, "uid"));
				JsonObject msg = person(user);
				msg.addProperty("tag", AccountCms.str(user, "sig"));
				msg.addProperty("rm", f == null ? "" : AccountCms.str(f, "des"));
				msg.addProperty("bd", AccountCms.str(user, "bth"));
				msg.addProperty("ct", AccountCms.str(user, "wcity"));
				msg.addProperty("qq", AccountCms.str(user, "qq"));
				msg.addProperty("wc", AccountCms.str(user, "mmsg"));
				msg.addProperty("fr", f == null ? 0 : 1);
				msg.addProperty("path", AccountCms.str(user, "icon"));
				reply.addProperty("ret", 0);
				reply.add("msg", msg);
				return WebServer.Reply.json(reply.toString());
			}
		});
		// 好友备注: {"uid","fid","des"} → {"ret"}; only for a friend
		web.on("/app/friends/remark", (q, body) -> {
			synchronized (store) {
				JsonObject p = JsonParser.parseString(body).getAsJsonObject();
				JsonObject f = friendRow(store, AccountCms.str(p, "uid"), AccountCms.str(p, "fid"));
				if (f != null) {
					f.addProperty("des", AccountCms.str(p, "des"));
				}
				return WebServer.Reply.json(new String(AccountCms.ret(f == null ? 1 : 0), StandardCharsets.UTF_8));
			}
		});
	}

	/**
	 * CMS 88: typ 0 asks rid to be a friend (flg 4); typ 8 accepts rid's request (flg 5); otherwise a chat message of typ
	 * 1-7 to a friend (flg 1), a circle (flg 2, rid = gid) or a merchant (flg 3), or from a merchant to its customer.
	 * Returns the reply code.
	 */
	private static int send(Store store, JsonObject q) {
		String uid = AccountCms.str(q, "uid");
		String rid = AccountCms.str(q, "rid");
		int typ = q.get("typ").getAsInt();
		int flg = q.get("flg").getAsInt();
		JsonObject sender = store.find("users", "uid", uid);
		if (sender == null) {
			// a merchant's own system answers its customers (flg 3)
			JsonObject merchant = store.find("merchants", "oid", uid);
			if (merchant == null || flg != 3 || store.find("users", "uid", rid) == null) {
				return 1;
			}
			JsonObject from = new JsonObject();
			from.addProperty("uid", uid);
			from.addProperty("lna", uid);
			from.addProperty("nna", AccountCms.str(merchant, "ona"));
			deliver(store, rid, from, q, 3, null);
			return 0;
		}
		if (typ == 0) {
			if (store.find("users", "uid", rid) == null || rid.equals(uid)) {
				return 1;
			}
			if (request(store, uid, rid) == null) {
				JsonObject request = new JsonObject();
				request.addProperty("uid", uid);
				request.addProperty("rid", rid);
				request.addProperty("sta", 0);
				store.table("friendRequests").add(request);
			}
			deliver(store, rid, sender, q, 4, null);
			return 0;
		}
		if (typ == 8) {
			JsonObject request = request(store, rid, uid);
			if (request == null) {
				return 1;
			}
			request.addProperty("sta", 1);
			befriend(store, uid, rid);
			befriend(store, rid, uid);
			deliver(store, rid, sender, q, 5, null);
			return 0;
		}
		if (flg == 1) {
			if (friendRow(store, rid, uid) == null) {
				return 2;
			}
			deliver(store, rid, sender, q, 1, null);
			return 0;
		}
		if (flg == 2) {
			JsonObject circle = store.find("circles", "gid", rid);
			if (circle == null || member(store, rid, uid) == null) {
				return 1;
			}
			for (String to : members(store, rid)) {
				if (!to.equals(uid)) {
					deliver(store, to, sender, q, 2, circle);
				}
			}
			return 0;
		}
		if (flg == 3) {
			if (store.find("merchants", "oid", rid) == null) {
				return 1;
			}
			deliver(store, rid, sender, q, 3, null);
			return 0;
		}
		return 1;
	}

	/** Stores one message for its receiver, as CMS 141 hands it out. */
	private static void deliver(Store store, String to, JsonObject sender, JsonObject q, int flg, JsonObject circle) {
		JsonObject m = new JsonObject();
		m.addProperty("msgid", store.nextId());
		m.addProperty("to", to);
		m.addProperty("uid", AccountCms.str(sender, "uid"));
		m.addProperty("una", AccountCms.str(sender, "lna"));
		m.addProperty("nna", AccountCms.str(sender, "nna"));
		m.addProperty("gid", circle == null ? "0" : AccountCms.str(circle, "gid"));
		m.addProperty("gna", circle == null ? "0" : AccountCms.str(circle, "gna"));
		int typ = q.get("typ").getAsInt();
		m.addProperty("typ", typ);
		m.addProperty("msg", AccountCms.str(q, "msg"));
		m.addProperty("flg", flg);
		m.addProperty("sdt", String.valueOf(System.currentTimeMillis() / 1000));
		m.addProperty("lat", q.has("lat") ? AccountCms.str(q, "lat") : "0");
		m.addProperty("lng", q.has("lng") ? AccountCms.str(q, "lng") : "0");
		m.addProperty("plat", "0");
		m.addProperty("plng", "0");
		String len = "0";
		if (typ == 2 && AccountCms.str(q, "msg").startsWith("{")) {
			len = AccountCms.str(JsonParser.parseString(AccountCms.str(q, "msg")).getAsJsonObject(), "sec");
		}
		m.addProperty("len", len);
		m.addProperty("acked", false);
		store.table("chats").add(m);
	}

	private static JsonObject person(JsonObject user) {
		JsonObject o = new JsonObject();
		o.addProperty("uid", AccountCms.str(user, "uid"));
		o.addProperty("una", AccountCms.str(user, "lna"));
		o.addProperty("nna", AccountCms.str(user, "nna"));
		o.addProperty("sex", AccountCms.str(user, "sex"));
		return o;
	}

	private static JsonArray page(List<JsonObject> rows, JsonObject q) {
		int page = q.has("page") ? Math.max(1, q.get("page").getAsInt()) : 1;
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * PAGE; i < Math.min(rows.size(), page * PAGE); i++) {
			out.add(rows.get(i));
		}
		return out;
	}

	private static JsonObject friendRow(Store store, String uid, String fid) {
		for (JsonObject f : store.all("friends", "uid", uid)) {
			if (AccountCms.str(f, "fid").equals(fid)) {
				return f;
			}
		}
		return null;
	}

	private static void befriend(Store store, String uid, String fid) {
		if (friendRow(store, uid, fid) == null) {
			JsonObject f = new JsonObject();
			f.addProperty("uid", uid);
			f.addProperty("fid", fid);
			f.addProperty("des", "");
			store.table("friends").add(f);
		}
	}

	/** The pending request of uid to rid, or null. */
	private static JsonObject request(Store store, String uid, String rid) {
		for (JsonObject r : store.all("friendRequests", "uid", uid)) {
			if (AccountCms.str(r, "rid").equals(rid) && r.get("sta").getAsInt() == 0) {
				return r;
			}
		}
		return null;
	}

	private static List<String> members(Store store, String gid) {
		List<String> uids = new ArrayList<String>();
		for (JsonObject m : store.all("circleMembers", "gid", gid)) {
			uids.add(AccountCms.str(m, "uid"));
		}
		return uids;
	}

	private static JsonObject member(Store store, String gid, String uid) {
		for (JsonObject m : store.all("circleMembers", "gid", gid)) {
			if (AccountCms.str(m, "uid").equals(uid)) {
				return m;
			}
		}
		return null;
	}

	private static void addMember(Store store, String gid, String uid) {
		if (!uid.isEmpty() && member(store, gid, uid) == null) {
			JsonObject m = new JsonObject();
			m.addProperty("gid", gid);
			m.addProperty("uid", uid);
			store.table("circleMembers").add(m);
		}
	}

	/** A zero-padded text field of a binary body (UTF-8), without its padding. */
	static String fixed(byte[] body, int offset, int length) {
		int end = Math.min(body.length, offset + length);
		int stop = offset;
		while (stop < end && body[stop] != 0) {
			stop++;
		}
		return offset >= end ? "" : new String(body, offset, stop - offset, StandardCharsets.UTF_8).trim();
	}

	private static long id(String msgid) {
		try {
			return Long.parseLong(msgid.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
