package cn.mitenix.kartor.domain;

/**
 * 发送的聊天消息内容, written as the JSON body of CMS 88:
 * {"typ":type,"uid":uId,"rid":receiveId,"msg":msg,"flg":flg,"mid":mId,...}.
 */
public class MsgContent {

	// 消息类型: 1 文字, 2 语音, 3 图片, 4 轨迹, 5 我的位置, 6 车辆位置, 7 实时轨迹
	private int type;
	// 发送者
	private String uId;
	// 接收者: 好友id、圈id 或商家id
	private String receiveId;
	// 消息内容
	private String msg;
	// 聊天方式: 1 好友, 2 圈, 3 商家
	private int flg;
	// 默认车辆的设备id
	private String mId;

	public MsgContent() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getReceiveId() {
		return receiveId;
	}

	public void setReceiveId(String receiveId) {
		this.receiveId = receiveId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getFlg() {
		return flg;
	}

	public void setFlg(int flg) {
		this.flg = flg;
	}

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}
}
