// Stand-in for the old WeChat SDK's WXMediaMessage (no registry serves it): a shared message with its title, text, thumbnail and media object.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public interface IMediaObject {
		boolean checkArgs();
	}

	// the SDK's limits
	private static final int MAX_THUMB_LENGTH = 32 * 1024;
	private static final int MAX_TITLE_LENGTH = 512;
	private static final int MAX_DESCRIPTION_LENGTH = 1024;

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	boolean checkArgs() {
		if (thumbData != null && thumbData.length > MAX_THUMB_LENGTH) {
			return false;
		}
		if (title != null && title.length() > MAX_TITLE_LENGTH) {
			return false;
		}
		if (description != null && description.length() > MAX_DESCRIPTION_LENGTH) {
			return false;
		}
		return mediaObject != null && mediaObject.checkArgs();
	}
}
