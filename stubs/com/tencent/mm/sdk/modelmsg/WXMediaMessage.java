// WeChat SDK stand-in (package com.tencent.mm.sdk; the real SDK is not served by any registry). WeChat is a
// sign-in and payment service: this stand-in signs nobody in and takes no payment; every request it is sent
// is answered "cancelled by the user".
// WXMediaMessage: a message to share (title, description, thumbnail, and its media object).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** The content a WXMediaMessage carries. */
	public interface IMediaObject {
	}
}
