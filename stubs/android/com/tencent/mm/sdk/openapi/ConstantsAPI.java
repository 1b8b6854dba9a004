// Stand-in for the old WeChat SDK's ConstantsAPI (no registry serves it): the command type of a share.
package com.tencent.mm.sdk.openapi;

public interface ConstantsAPI {

	int COMMAND_SENDMESSAGE_TO_WX = 2;
}
