package com.lanvavik.weishi.whiteboard.action;

import android.os.Parcel;
import android.os.Parcelable;

final class PathActionCreator implements Parcelable.Creator {
	@Override
	public PathAction createFromParcel(Parcel source) {
		// Reads follow PathAction.writeToParcel. The constructor's stroke width of 1 is
		// overwritten by the value read.
		PathAction pa = new PathAction(source.readInt());
		pa.color = source.readInt();
		pa.path = (SerializablePath)source.readSerializable();
		pa.strokeWidth = source.readInt();
		pa.startY = source.readFloat();
		pa.minY = source.readFloat();
		pa.maxY = source.readFloat();
		return pa;
	}

	@Override
	public PathAction[] newArray(int size) {
		return new PathAction[size];
	}
}
