// WeChat SDK stand-in (package com.tencent.mm.sdk; the real SDK is not served by any registry). WeChat is a
// sign-in and payment service: this stand-in signs nobody in and takes no payment; every request it is sent
// is answered "cancelled by the user".
// ConstantsAPI: the request/response type numbers.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
	public static final int COMMAND_SENDAUTH = 1;
	public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}
