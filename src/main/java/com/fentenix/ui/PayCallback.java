/*
 * Receives the result of a pay plugin launched by PayHubView.onPayTypeSelected and routes it to
 * PayServiceView. Code 1001 records the type as last used and asks for a refresh, 1003 retries,
 * 1004 goes back, 10032 does nothing, and any other code reports failure.
 */
package com.fentenix.ui;

import com.fentenix.session.SessionState;
import com.fentenix.pay.mobile.protocol.bean.PayType;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayPluginCallback;

final class PayCallback implements PayPluginCallback {

	final PayHubView owner;
	final PayType payType;

	PayCallback(PayHubView payhubview, PayType paytype) {
		super();
		owner = payhubview;
		payType = paytype;
	}

	@Override
	public final void onResult(int code, String message, int type) {
		if (code == 1001) {
			owner.prefs.setInt("last_pety_type_key", payType.type);
			// A successful type 15 for which isSupported() returns false also sets the session's
			// forceConfirmed flag.
			if (payType.type == 15 && !payType.isSupported())
				SessionState.getInstance().forceConfirmed = true;
			PayServiceView.getInstance().listener.onRefresh();
		} else if (code == 1003) {
			PayServiceView.getInstance().retry();
		} else if (code == 1004) {
			PayServiceView.getInstance().listener.onBack();
		} else if (code != 10032) {
			PayServiceView.getInstance().listener.onPayFailed();
		}
	}
}
