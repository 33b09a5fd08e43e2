/*
 * Rebuilds a CircleAction from a Parcel: the first int becomes the type through the constructor,
 * then each field is read in CircleAction.writeToParcel order, x values before y values.
 */
package com.lanvavik.weishi.whiteboard.action;

import android.os.Parcel;
import android.os.Parcelable;

final class CircleActionCreator implements Parcelable.Creator {
	@Override
	public CircleAction createFromParcel(Parcel source) {
		CircleAction ca = new CircleAction(source.readInt());
		ca.color = source.readInt();
		ca.startX = source.readFloat();
		ca.endX = source.readFloat();
		ca.startY = source.readFloat();
		ca.endY = source.readFloat();
		ca.radius = source.readFloat();
		ca.strokeWidth = source.readInt();
		return ca;
	}

	@Override
	public CircleAction[] newArray(int size) {
		return new CircleAction[size];
	}
}
