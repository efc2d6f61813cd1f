// WeChat SDK stand-in (package com.tencent.mm.sdk; the real SDK is not served by any registry). WeChat is a
// sign-in and payment service: this stand-in signs nobody in and takes no payment; every request it is sent
// is answered "cancelled by the user".
// SendAuth: the sign-in request and its answer (a code only when the user agrees; never from this stand-in).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDAUTH;
		}
	}

	public static class Resp extends BaseResp {
		public String code;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDAUTH;
		}
	}
}
