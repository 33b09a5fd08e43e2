/*
 * Restores a FillCircleAction from a Parcel: the first int becomes its type through the
 * constructor, then color, the x pair, the y pair, the radius and the stroke width follow in the
 * order they were written.
 */
package com.lanvavik.weishi.whiteboard.action;

import android.os.Parcel;
import android.os.Parcelable;

final class FillCircleActionCreator implements Parcelable.Creator {
	@Override
	public FillCircleAction createFromParcel(Parcel source) {
		FillCircleAction ca = new FillCircleAction(source.readInt());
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
	public FillCircleAction[] newArray(int size) {
		return new FillCircleAction[size];
	}
}
