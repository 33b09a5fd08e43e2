package com.lanvavik.weishi.whiteboard.action;

import android.graphics.Canvas;
import android.os.Parcelable;

/**
 * One drawing on the board. type is the action's id (the creators and writeToParcel pass it
 * first); timestamp is the page y the board had reached when the action was added.
 */
public abstract class Action implements Parcelable {

	public int type;
	public int color;
	public float timestamp;

	public Action() {
	}

	public Action(int t, int color) {
		this.type = t;
		this.color = color;
	}

	public int getId() {
		return type;
	}

	public void addPoint(float x, float y) {
	}

	public abstract boolean draw(Canvas canvas, float yoffset, float visibleHeight);
}
