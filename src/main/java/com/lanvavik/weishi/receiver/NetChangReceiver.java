/*
 * Turns connectivity broadcasts into network-state events. The active network is only logged,
 * together with whether its type name differs from the one seen last. The event comes from the
 * NetworkInfo carried in the intent and is posted through EventCenter as a TitledCount: the title
 * names the link kind and the count says connected or not. A broadcast without that extra posts
 * nothing.
 */
package com.lanvavik.weishi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.model.TitledCount;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.util.NetworkUtils;

public class NetChangReceiver extends BroadcastReceiver {


	/**
	 * Static so the previous type name survives across onReceive calls and receiver instances; it
	 * feeds only the changed flag in the log.
	 */
	private static String lastNetworkType = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			Logger.error("NetChangReceiver", "Connectivity Manager is null!");
			return;
		}

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			String networkType = networkInfo.getTypeName();
			boolean isConnectedOrConnecting = networkInfo
					.isConnectedOrConnecting();
			boolean isConnected = networkInfo.isConnected();

			boolean changedNetworkType = false;
			// The first broadcast always counts as changed, since a non-null name never equals the
			// initial null.
			if (!networkType.equals(lastNetworkType)) {
				lastNetworkType = networkType;
				changedNetworkType = true;
			}

			try {
				Logger.debug("NetChangReceiver",
						"type=" + networkInfo.getType() + " name="
								+ networkInfo.getTypeName() + " changed="
								+ changedNetworkType + " connected="
								+ isConnected + " connectedOrConnecting="
								+ isConnectedOrConnecting);
			} catch (Exception e) {
				Logger.errorWithException("NetChangReceiver",
						"catch exception, ", e);
			}

		}

		NetworkInfo netinfo = (NetworkInfo) intent
				.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		if (netinfo == null)
			return;

		if (netinfo.isConnected()) {
			Logger.debug("NetChangReceiver",
					"NetworkConnectivityReceiver: startOnWifiConnected enabled, wifi connected, sending intent");
			TitledCount ntc = new TitledCount();
			// Wi-Fi is judged from the intent's network, but the 3G-versus-2G split is asked of
			// NetworkUtils with the context, not of netinfo.
			if (netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
				ntc.title = "wifi";
				// 上报网络状态

			} else if (NetworkUtils.isMobile3G(context)) {
				ntc.title = "mobile_3g";

			} else {
				ntc.title = "mobile_2g";

			}
			ntc.count = 1; // 联网
			EventCenter.postNetworkState(ntc);
		} else {
			Logger.debug("NetChangReceiver",
					"NetworkConnectivityReceiver: stopOnWifiDisconnected enabled, wifi disconnected, sending intent");
			TitledCount ntc = new TitledCount();
			if (netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
				ntc.title = "wifi";
				// 上报网络状态

			} else if (NetworkUtils.isMobile3G(context)) {
				ntc.title = "mobile_3g";

			} else {
				ntc.title = "mobile_2g";
			}
			// Count 2 marks the disconnected case; titles are chosen exactly as in the connected
			// branch.
			ntc.count = 2;// 断网
			EventCenter.postNetworkState(ntc);
		}
	}
}
