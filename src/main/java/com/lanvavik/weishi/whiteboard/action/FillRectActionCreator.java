/*
 * Rebuilds a FillRectAction from a Parcel: the type goes through the constructor, then color,
 * left, right, top, bottom and stroke width are read, matching the order
 * FillRectAction.writeToParcel uses.
 */
package com.lanvavik.weishi.whiteboard.action;

import android.os.Parcel;
import android.os.Parcelable;

final class FillRectActionCreator implements Parcelable.Creator {
	@Override
	public FillRectAction createFromParcel(Parcel source) {
		FillRectAction fra = new FillRectAction(source.readInt());
		fra.color = source.readInt();
		fra.left = source.readFloat();
		fra.right = source.readFloat();
		fra.top = source.readFloat();
		fra.bottom = source.readFloat();
		fra.strokeWidth = source.readInt();
		return fra;
	}

	@Override
	public FillRectAction[] newArray(int size) {
		return new FillRectAction[size];
	}
}
