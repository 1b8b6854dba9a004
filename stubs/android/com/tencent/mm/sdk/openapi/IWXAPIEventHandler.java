// Stand-in for the old WeChat SDK's IWXAPIEventHandler (no registry serves it): receives what WeChat sends back.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
