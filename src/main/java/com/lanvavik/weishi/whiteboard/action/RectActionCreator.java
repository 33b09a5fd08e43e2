/*
 * Rebuilds a RectAction from a Parcel: the type goes first through the constructor, then color,
 * left, right, top, bottom and stroke width are read as RectAction wrote them.
 */
package com.lanvavik.weishi.whiteboard.action;

import android.os.Parcel;
import android.os.Parcelable;

final class RectActionCreator implements Parcelable.Creator {
	@Override
	public RectAction createFromParcel(Parcel source) {
		RectAction ra = new RectAction(source.readInt());
		ra.color = source.readInt();
		ra.left = source.readFloat();
		ra.right = source.readFloat();
		ra.top = source.readFloat();
		ra.bottom = source.readFloat();
		ra.strokeWidth = source.readInt();
		return ra;
	}

	@Override
	public RectAction[] newArray(int size) {
		return new RectAction[size];
	}
}
