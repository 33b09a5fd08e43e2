/*
 * Restores a PictureAction from a Parcel in writeToParcel order. The bitmap is not parcelled, so
 * with loading false the restored action starts its load on its first visible draw.
 */
package com.lanvavik.weishi.whiteboard.action;

import android.os.Parcel;
import android.os.Parcelable;

final class PictureActionCreator implements Parcelable.Creator {
	@Override
	public PictureAction createFromParcel(Parcel source) {
		PictureAction pa = new PictureAction(source.readInt());
		pa.color = source.readInt();
		pa.startY = source.readInt();
		pa.width = source.readInt();
		pa.height = source.readInt();
		pa.sampleSize = source.readInt();
		pa.path = source.readString();
		pa.loading = false;
		return pa;
	}

	@Override
	public PictureAction[] newArray(int size) {
		return new PictureAction[size];
	}
}
