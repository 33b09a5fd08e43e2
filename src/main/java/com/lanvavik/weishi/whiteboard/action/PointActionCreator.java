/*
 * Rebuilds a PointAction from a Parcel: the type goes through the constructor, then color, x and y
 * are read in writing order.
 */
package com.lanvavik.weishi.whiteboard.action;

import android.os.Parcel;
import android.os.Parcelable;

final class PointActionCreator implements Parcelable.Creator {
	@Override
	public PointAction createFromParcel(Parcel source) {
		PointAction pa = new PointAction(source.readInt());
		pa.color = source.readInt();
		pa.x = source.readFloat();
		pa.y = source.readFloat();
		return pa;
	}

	@Override
	public PointAction[] newArray(int size) {
		return new PointAction[size];
	}
}
