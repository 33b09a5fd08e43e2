/*
 * Holds a bound service in the foreground with notification 102 and remembers, in static
 * serviceClass, a class resolved by name for callers of getServiceClass. startForegroundRun stores
 * the extras and enters the foreground only when not already foreground. stopForegroundRun leaves
 * the foreground and returns those extras while keeping them stored; refreshService clears
 * everything.
 */
package com.lanvavik.weishi.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.lanvavik.weishi.common.util.Logger;

public class DrawService extends Service {

	private static Class serviceClass;
	private boolean foreground = false;
	private Bundle extras;

	private final IBinder binder = new DrawServiceBinder(this);

	public static Class getServiceClass() {
		return serviceClass;
	}

	@Override
	public void onCreate() {

	}

	public Bundle stopForegroundRun() {
		Logger.debug("DrawService", "stopRunForeground");
		serviceClass = null;
		if (foreground || this.extras == null) {
			stopForeground(true);
			foreground = false;
		}
		return this.extras;
	}

	public void startForegroundRun(Bundle extras, Notification notification,
			String className) {
		Logger.debug("DrawService", "startRunForeground, class:" + className);
		try {
			// If the name cannot be resolved the failure is only logged and serviceClass keeps its
			// previous value.
			serviceClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			Logger.error("DrawService","class not found, when draw service run on front");
		}
		if (!foreground) {
			this.extras = extras;
			foreground = true;
			startForeground(102, notification);
		}
	}

	public void refreshService() {
		Logger.debug("DrawService", "refreshService");
		stopForeground(true);
		foreground = false;
		this.extras = null;
		serviceClass = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

}
