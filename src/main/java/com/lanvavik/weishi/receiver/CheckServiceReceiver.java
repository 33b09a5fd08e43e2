/*
 * Runs a self-repeating check: each CHECK_SERVICE broadcast calls BaseApp.checkMsgService and,
 * only when it returns true, arms a wakeup alarm 60 seconds ahead that delivers the same broadcast
 * again, so a false result ends the cycle. The cached PendingIntent from getPendingIntent is the
 * alarm target each time.
 */
package com.lanvavik.weishi.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.common.util.Logger;

public class CheckServiceReceiver extends BroadcastReceiver {

	/**
	 * Built once per process; request code 101 with FLAG_UPDATE_CURRENT keeps reusing one
	 * system-side intent.
	 */
	private static PendingIntent mCheckServiceNotifyPendingIntent = null;

	public static PendingIntent getPendingIntent(Context context) {
		if (mCheckServiceNotifyPendingIntent == null) {
			// 创建检查service状态的pendingIntent
			Intent checkIntent = new Intent("com.lanvavik.weishi.call.CHECK_SERVICE");
			mCheckServiceNotifyPendingIntent = PendingIntent
					.getBroadcast(context, 101, checkIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return mCheckServiceNotifyPendingIntent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		if (!"com.lanvavik.weishi.call.CHECK_SERVICE".equals(intent
				.getAction())) {
			Logger.debug("CheckServiceReceiver", "action is wrong");
			return;
		}

		boolean logined = BaseApp.checkMsgService();
		Logger.debug("CheckServiceReceiver", "check service");

		if (logined) {
			long elapsedTime = SystemClock.elapsedRealtime() + 60 * 1000L;
			// setExact is used from KitKat on because set became inexact there and could delay the
			// check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedTime,
						getPendingIntent(context));
			} else {
				am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedTime,
						getPendingIntent(context));
			}
		}
	}
}
