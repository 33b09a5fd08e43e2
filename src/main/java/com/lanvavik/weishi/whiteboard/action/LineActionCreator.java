/*
 * Rebuilds a LineAction from a Parcel: the type goes to the constructor, then color, startX, endX,
 * startY, endY and stroke width are read in the order written.
 */
package com.lanvavik.weishi.whiteboard.action;

import android.os.Parcel;
import android.os.Parcelable;

final class LineActionCreator implements Parcelable.Creator {
	@Override
	public LineAction createFromParcel(Parcel source) {
		LineAction la = new LineAction(source.readInt());
		la.color = source.readInt();
		la.startX = source.readFloat();
		la.endX = source.readFloat();
		la.startY = source.readFloat();
		la.endY = source.readFloat();
		la.strokeWidth = source.readInt();
		return la;
	}

	@Override
	public LineAction[] newArray(int size) {
		return new LineAction[size];
	}
}
