// Stand-in for the old WeChat SDK's BaseReq (no registry serves it): a request sent to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;

	public abstract int getType();

	/** Whether the request may be sent. */
	public abstract boolean checkArgs();
}
