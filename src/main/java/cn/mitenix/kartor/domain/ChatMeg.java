/*
 * Models one chat message with sender, group, position and playback state, and parses a JSON array
 * of received messages into a list of them. The long constructor sets every field except len,
 * userImage, isComeMsg and msgId. getMsgList fills the parsed fields through setters and marks
 * each message as received. Any field a caller leaves unset keeps its declared default: group id
 * and name "0", coordinates empty, download and play flags -1.
 */
package cn.mitenix.kartor.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：
 * 聊天信息
 */
public final class ChatMeg implements Serializable {

	private static final long serialVersionUID = -4036266197826803498L;

	public ChatMeg() {
	}

	/**
	 * The parameter order differs from the field declaration order: sendTime comes before typ, and
	 * the coordinates follow msg. Positional callers must follow this signature.
	 */
	public ChatMeg(int id, String uId, String uName, String nickName, String myUserId, String gId, String gName,
			String sendTime, int typ, int from, int isRead, String msg, String carLat, String carLng,
			String personLat, String personLng, int isDownload, int isPlayed, int flg) {
		this.id = id;
		this.uId = uId;
		this.uName = uName;
		this.nickName = nickName;
		this.myUserId = myUserId;
		this.gId = gId;
		this.gName = gName;
		this.sendTime = sendTime;
		this.typ = typ;
		this.from = from;
		this.isRead = isRead;
		this.msg = msg;
		this.carLat = carLat;
		this.carLng = carLng;
		this.personLat = personLat;
		this.personLng = personLng;
		this.isDownload = isDownload;
		this.isPlayed = isPlayed;
		this.flg = flg;
	}

	// 聊天信息表主键
	private int id;
	// 用户ID
	private String uId;
	// 用户名
	private String uName;
	// 昵称
	private String nickName;
	// 我当前账号的userId
	private String myUserId;
	// 车群ID 群id
	private String gId = "0";
	// 车群名称 群名称
	private String gName = "0";
	// 车辆经纬度
	private String carLat = "";
	private String carLng = "";
	// 个人经纬度
	private String personLat = "";
	private String personLng = "";

	// 语音播放时长
	private String len;
	// 信息类型
	private int typ;
	private int userImage;
	// 发送时间
	private String sendTime;
	// 信息来源，2表示接收信息
	private int from;
	// 是否读取
	private int isRead;
	// 信息内容
	private String msg;
	/**
	 * Stays -1 until a caller sets it. getMsgList leaves both this and isPlayed at -1.
	 */
	private int isDownload = -1;
	private int isPlayed = -1;
	/**
	 * Defaults to false; neither the constructor nor getMsgList sets it.
	 */
	private boolean isComeMsg;
	/**
	 * Filled only by getMsgList from the msgid key; the long constructor leaves it null.
	 */
	private String msgId;
	// 播放后的消息标记
	private int flg;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMyUserId() {
		return myUserId;
	}

	public void setMyUserId(String myUserId) {
		this.myUserId = myUserId;
	}

	public String getgId() {
		return gId;
	}

	public void setgId(String gId) {
		this.gId = gId;
	}

	public String getgName() {
		return gName;
	}

	public void setgName(String gName) {
		this.gName = gName;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getLen() {
		return len;
	}

	public void setLen(String len) {
		this.len = len;
	}

	public int getTyp() {
		return typ;
	}

	public void setTyp(int typ) {
		this.typ = typ;
	}

	public int getUserImage() {
		return userImage;
	}

	public void setUserImage(int userImage) {
		this.userImage = userImage;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCarLat() {
		return carLat;
	}

	public void setCarLat(String carLat) {
		this.carLat = carLat;
	}

	public String getCarLng() {
		return carLng;
	}

	public void setCarLng(String carLng) {
		this.carLng = carLng;
	}

	public String getPersonLat() {
		return personLat;
	}

	public void setPersonLat(String personLat) {
		this.personLat = personLat;
	}

	public String getPersonLng() {
		return personLng;
	}

	public void setPersonLng(String personLng) {
		this.personLng = personLng;
	}

	public int getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(int isDownload) {
		this.isDownload = isDownload;
	}

	public int getIsPlayed() {
		return isPlayed;
	}

	public void setIsPlayed(int isPlayed) {
		this.isPlayed = isPlayed;
	}

	public boolean isComeMsg() {
		return isComeMsg;
	}

	public void setComeMsg(boolean isComeMsg) {
		this.isComeMsg = isComeMsg;
	}

	public int getFlg() {
		return flg;
	}

	public void setFlg(int flg) {
		this.flg = flg;
	}

	/**
	 * Parses the text of a JSON array of received messages, keeping array order. Any text shorter
	 * than 10 characters, such as "[]" or "[{}]", returns an empty list without parsing.
	 * Otherwise, malformed JSON or a missing key in any element throws, and no list is returned.
	 * The myUserId argument is copied onto every message rather than read from the JSON.
	 */
	public static ArrayList<ChatMeg> getMsgList(final String jsonStr, final String myUserId)
			throws Exception {

		ArrayList<ChatMeg> chatMegList = new ArrayList<ChatMeg>();
		if (null == jsonStr || jsonStr.length() < 10) {
			return chatMegList;
		}
		JSONArray array = new JSONArray(jsonStr);
		int len = array.length();
		for (int i = 0; i < len; i++) {
			ChatMeg bean = new ChatMeg();
			JSONObject jb = array.getJSONObject(i);
			// Every parsed message gets from 2 and isRead 2 regardless of its JSON content. id,
			// userImage, isDownload and isPlayed keep their defaults.
			bean.setFrom(2);
			bean.setSendTime(jb.getString("sdt"));
			bean.setIsRead(2);
			// lat and lng go to the car coordinates, and plat and plng go to the person
			// coordinates.
			bean.setCarLat(jb.getString("lat"));
			bean.setCarLng(jb.getString("lng"));
			bean.setPersonLat(jb.getString("plat"));
			bean.setPersonLng(jb.getString("plng"));
			bean.setuId(jb.getString("uid"));
			bean.setuName(jb.getString("una"));
			bean.setgId(jb.getString("gid"));
			bean.setgName(jb.getString("gna"));
			bean.setMyUserId(myUserId);
			bean.setNickName(jb.getString("nna"));
			bean.setLen(jb.getString("len"));
			// typ and flg are read with getInt, so these keys must hold values convertible to int
			// or JSONException is thrown; all other keys are read as strings.
			bean.setTyp(jb.getInt("typ"));
			bean.setMsg(jb.getString("msg"));
			bean.setFlg(jb.getInt("flg"));
			bean.setMsgId(jb.getString("msgid"));
			chatMegList.add(bean);
		}
		return chatMegList;
	}
}
