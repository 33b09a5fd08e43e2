/*
 * Straight segment from the start point to the latest point passed to addPoint. It is stroked with
 * the action's color and width, and parcelled in the order LineActionCreator expects.
 */
package com.lanvavik.weishi.whiteboard.action;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

public class LineAction extends Action {

	int  strokeWidth;
	
	/** 开始点的x坐标 */
	float startX;
	/** 开始点的y坐标 */
	float startY;
	/** 结束点的x坐标 */
	float endX;
	/** 结束点的y坐标 */
	float endY;
	
	public final static Parcelable.Creator CREATOR = new LineActionCreator();
	
	public LineAction(int t){
		this.type = t;
		startX = 0;
		startY = 0;
		endX = 0;
		endY = 0;
	}
	
	@Override
	public void addPoint(float x, float y){
		// Each call replaces the end point, so only the last point counts; the start point keeps
		// its set value.
		this.endX = x;
		this.endY = y;
	}
	@Override
	public boolean draw(Canvas canvas, float yoffset, float visibleHeight) {
		 Paint paint = new Paint();  
         paint.setAntiAlias(true);  
         paint.setStyle(Paint.Style.STROKE);  
         paint.setColor(color);  
         paint.setStrokeWidth(strokeWidth); 
         // Coordinates are drawn as stored, without yoffset.
         canvas.drawLine(startX, startY , endX, endY , paint);
         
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
		// X values are written before y values.
		dest.writeFloat(startX);
		dest.writeFloat(endX);
		dest.writeFloat(startY);
		dest.writeFloat(endY);
		dest.writeInt(strokeWidth);
	}
}
