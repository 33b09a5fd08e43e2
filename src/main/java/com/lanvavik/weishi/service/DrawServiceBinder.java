/*
 * Local binder that gives bound clients in the same process the DrawService instance.
 */
package com.lanvavik.weishi.service;

import android.os.Binder;

public class DrawServiceBinder extends Binder {
	final DrawService service;

	public DrawServiceBinder(DrawService service) {
		this.service = service;
	}

	public DrawService getService() {
		return service;
	}
}
