/*
 * Filled rectangle whose top-left corner is left/top and whose opposite corner follows each
 * addPoint call. draw paints it with the action's color, and the creator reads the fields back in
 * writeToParcel order.
 */
package com.lanvavik.weishi.whiteboard.action;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

public class FillRectAction extends Action{

	int strokeWidth;
	
	/** 开始点的x坐标 */
	float left;
	/** 开始点的y坐标 */
	float top;
	/** 结束点的x坐标 */
	float right;
	/** 结束点的y坐标 */
	float bottom;
	
	public final static Parcelable.Creator CREATOR = new FillRectActionCreator();
	
	public FillRectAction(int type) {
		this.type = type;
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
	}
	
	@Override
	public void addPoint(float x, float y){
		// Only the far corner moves; left and top keep whatever was set, which is zero after
		// construction.
		this.right = x;
		this.bottom = y;
	}
	
	@Override
	public boolean draw(Canvas canvas, float yoffset, float visibleHeight) {
		 Paint paint = new Paint();  
         paint.setAntiAlias(true);  
         paint.setStyle(Paint.Style.FILL);  
         paint.setColor(color);  
         paint.setStrokeWidth(strokeWidth); 
         // Drawn at the stored coordinates; yoffset and visibleHeight are not used.
         canvas.drawRect(left, top, right, bottom, paint);  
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
		dest.writeFloat(left);
		dest.writeFloat(right);
		dest.writeFloat(top);
		dest.writeFloat(bottom);
		dest.writeInt(strokeWidth);
	}
	
}
