/*
 * Wraps a server reply. parseJson reads the "ret" code and hands the "msg" text to
 * MessageDetailBean for the detail list, and isSuccess reports whether ret is 0.
 */
package cn.mitenix.kartor.domain;

import java.util.ArrayList;

import org.json.JSONObject;

/*消息总类*/
public class MessageBean {
	private int ret;
	private ArrayList<MessageDetailBean> mMessageDetailBeanList;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public ArrayList<MessageDetailBean> getmMessageDetailBeanList() {
		return mMessageDetailBeanList;
	}

	public void setmMessageDetailBeanList(ArrayList<MessageDetailBean> mMessageDetailBeanList) {
		this.mMessageDetailBeanList = mMessageDetailBeanList;
	}

	/**
	 * Never throws. Null input or any parse failure sets ret to 1, overwriting a ret already read,
	 * and a failure leaves the detail list null because it is only set after parsing succeeds.
	 */
	public static MessageBean parseJson(String desString) {
		MessageBean msgbean = new MessageBean();
		if (desString == null) {
			msgbean.setRet(1);
		} else {
			try {
				JSONObject mJSONObject = new JSONObject(desString);
				msgbean.setRet(mJSONObject.getInt("ret"));
				String msgStr = mJSONObject.getString("msg");

				ArrayList<MessageDetailBean> mMessageDetailBeanList = MessageDetailBean.getMessageDetailBeanList(msgStr);
				msgbean.setmMessageDetailBeanList(mMessageDetailBeanList);
			} catch (Exception e) {
				msgbean.setRet(1);
				e.printStackTrace();
			}
		}
		return msgbean;
	}

	/**
	 * Only 0 counts as success; any other code, including the 1 set on failure, does not.
	 */
	public boolean isSuccess() {
		return getRet() == 0;
	}
}
