/*
 * Single point at public x and y, drawn with a new Paint that sets only the color; yoffset and
 * visibleHeight are not applied. writeToParcel stores type, color, x and y, the order
 * PointActionCreator reads.
 */
package com.lanvavik.weishi.whiteboard.action;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

public class PointAction extends Action {

	public final static Parcelable.Creator CREATOR = new PointActionCreator();
	public float x;
	public float y;
	
	public PointAction(int t) {
		this.type = t;
	}
	@Override
	public boolean draw(Canvas canvas, float yoffset, float visibleHeight) {
		Paint paint = new Paint();  
        paint.setColor(color);
        canvas.drawPoint(x, y , paint);
        return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(color);
		dest.writeFloat(x);
		dest.writeFloat(y);
	}
}
