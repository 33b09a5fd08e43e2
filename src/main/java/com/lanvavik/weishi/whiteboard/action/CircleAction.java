/*
 * Outline circle whose diameter runs from the start point to the last point given to addPoint.
 * draw strokes it with the action's color and width, and writeToParcel stores the fields in the
 * order CircleActionCreator reads them back.
 */
package com.lanvavik.weishi.whiteboard.action;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

public class CircleAction extends Action {

	int strokeWidth;
	
	/** 开始点的x坐标 */
	float startX;
	/** 开始点的y坐标 */
	float startY;
	/** 结束点的x坐标 */
	float endX;
	/** 结束点的y坐标 */
	float endY;
	/** 圆的半径 */
	float radius;
	
	public final static Parcelable.Creator CREATOR = new CircleActionCreator();
	
	public CircleAction(int type) {
		this.type = type;
		startX = 0;
		startY = 0;
		endX = 0;
		endY = 0;
		radius = 0;
	}
	
	@Override
	public void addPoint(float x, float y){
		endX = x;
		endY = y;
		// Radius is half the start-to-end distance: start (0,0) and end (6,8) give distance 10, so
		// radius 5.
		radius = (float)Math.sqrt((x-startX)*(x-startX)+(y-startY)*(y-startY))/2;
	}
	
	@Override
	public boolean draw(Canvas canvas, float yoffset, float visibleHeight) {
		 Paint paint = new Paint();  
         paint.setAntiAlias(true);  
         paint.setStyle(Paint.Style.STROKE);  
         paint.setColor(color);  
         paint.setStrokeWidth(strokeWidth); 
         // The center is the midpoint, (3,4) in that example; yoffset and visibleHeight are not
         // applied, so the circle is drawn at its stored coordinates.
         canvas.drawCircle((startX+endX)/2, (startY+endY)/2, radius, paint);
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
		dest.writeFloat(startX);
		dest.writeFloat(endX);
		dest.writeFloat(startY);
		dest.writeFloat(endY);
		dest.writeFloat(radius);
		dest.writeInt(strokeWidth);
	}
	
}
