// WeChat SDK stand-in (package com.tencent.mm.sdk; the real SDK is not served by any registry). WeChat is a
// sign-in and payment service: this stand-in signs nobody in and takes no payment; every request it is sent
// is answered "cancelled by the user".
// BaseResp: WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public static final int ERR_USER_CANCEL = -2;

	public int errCode;

	/** One of the ConstantsAPI.COMMAND_* numbers. */
	public abstract int getType();
}
