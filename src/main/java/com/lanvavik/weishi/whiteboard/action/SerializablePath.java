/*
 * Path whose moveTo and lineTo run under one shared lock, declared Serializable so it can be
 * parcelled.
 */
package com.lanvavik.weishi.whiteboard.action;

import android.graphics.Path;

import java.io.Serializable;

public class SerializablePath extends Path implements Serializable {

	/**
	 * An empty array, unlike a plain Object, is Serializable.
	 */
	private final Object lock = new Object[0];

	@Override
	public void lineTo(float x, float y) {
		synchronized (lock) {
			super.lineTo(x, y);
		}

	}

	@Override
	public void moveTo(float x, float y) {
		synchronized (lock) {
			super.moveTo(x, y);
		}
	}
}
