/*
 * Runs the app's entry screen and picks where to go next. onCreate first initialises the app, then
 * jumps straight to the online board or, for a logged-in user, to the main screen; otherwise it
 * reads the first-run flag, sets the splash delay and creates a home-screen shortcut once. onStart
 * posts the delayed move to the guide or main screen, and onStop cancels it.
 */
package com.lanvavik.weishi.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.service.DrawService;
import com.lanvavik.weishi.service.MessageService;

public abstract class LaunchActivity extends BaseFragmentActivity {

	SharedPreferences prefs;
	/**
	 * Milliseconds before onStart's Runnable fires: 3000 normally, 1000 on first run or while
	 * MessageService reports a current call.
	 */
	private int splashDelayMillis;

	/**
	 * Read from the "isFirstIn" preference with default true.
	 */
	boolean isFirstIn;

	private final Handler splashHandler = new Handler();

	private Class getOnlineBoardClass() {
		// A null service class means there is no board to resume.
		Class boardClass = DrawService.getServiceClass();
		if (boardClass == null) {
			return null;
		}
		return boardClass;
	}

	protected abstract void launchBoard(Class boardClass);

	@Override
	protected String getTAG() {
		return "LauncherActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BaseApp.saveExisted(false);

		// 初始化app
		getAppController().initApp(this);

		Class boardClass = getOnlineBoardClass();
		if (boardClass != null) {
			launchBoard(boardClass);
			Logger.debug("LauncherActivity", "online board is running, start board");
		} else if (BaseApp.isLoggedInCounted()) {
			Intent intent = new Intent(LaunchActivity.this, getMainClass());
			startActivity(intent);
			finish();
		} else {
			splashDelayMillis = 3000;
			prefs = getSharedPreferences("first_pref", MODE_PRIVATE);

			// 判断程序是否第一次运行
			isFirstIn = prefs.getBoolean("isFirstIn", true);
			if (isFirstIn) {
				splashDelayMillis = 1000;
			}
			if (MessageService.getCurrentCall() != null) {
				splashDelayMillis = 1000;
			}
			
			// 创建桌面快捷图标
			if (!prefs.getBoolean(AppConfig.getKeyPrefix(this)+"hasShortcut", false)) {
				createShortcut();
				prefs.edit().putBoolean(AppConfig.getKeyPrefix(this)+"hasShortcut", true).commit();
			}
		}

	}

	private void createShortcut() {
		// create shortcut, except on xiaomi phones
		String manufacturer = android.os.Build.MANUFACTURER;
		// Manufacturer names containing "xiaomi" in any letter case get no shortcut broadcast.
		if (!manufacturer.toLowerCase().contains("xiaomi")) {

			Intent addShortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			addShortcut
					.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			// "duplicate" set to false asks the launcher not to add a second icon with the same
			// name.
			addShortcut.putExtra("duplicate", false);
			addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
			addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getShortcutIntent());
			getApplicationContext().sendBroadcast(addShortcut);

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.debug("LauncherActivity", "onNewIntent");
		// Replaces the stored intent so later getIntent() calls see the new one.
		setIntent(intent);

		Class boardClass = getOnlineBoardClass();
		if (boardClass != null) {
			launchBoard(boardClass);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Launch next screen after the splash delay
		splashHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent i;
				// Decide next screen: first run ? guide screen : main screen
				if (isFirstIn) {
					i = new Intent(LaunchActivity.this, getGuideClass());
					startActivity(i);
					// Cleared only when this Runnable runs, so leaving the screen before the delay
					// shows the guide again on the next launch.
					prefs.edit().putBoolean("isFirstIn", false).commit();
				} else {
					i = new Intent(LaunchActivity.this, getMainClass());
					startActivity(i);
				}
				finish();
			}
		}, splashDelayMillis);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drop the pending launch; onStart posts it again when the screen returns
		splashHandler.removeCallbacksAndMessages(null);
	}

	protected abstract Class getGuideClass();

	protected abstract Class getMainClass();

	protected abstract Intent getShortcutIntent();
	
	protected abstract BaseApp getAppController();
}
