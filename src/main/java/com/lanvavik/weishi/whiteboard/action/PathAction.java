/*
 * Freehand stroke. The path grows point by point while minY and maxY track its vertical extent.
 * draw shifts the path by startY minus yoffset and skips it when that extent lies outside the
 * visible band. The path itself travels through a Parcel as a serialized object.
 */
package com.lanvavik.weishi.whiteboard.action;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanvavik.weishi.common.util.Logger;

public class PathAction extends Action {

	/** 绘制的路径 */
	SerializablePath path;
	
	/** 笔刷宽度 */
	int strokeWidth;
	
	/** y点坐标的最小值 */
	float minY;
	
	/** y点坐标的最大值 */
	float maxY;
	
	/** 这个action的起始y坐标（相对于页面） */
	float startY;
	
	public final static Parcelable.Creator CREATOR = new PathActionCreator();
	
	/**
	 * Used by PathActionCreator, which then overwrites every field it reads.
	 */
	public PathAction(int t){
		this.type = t;
		path = new SerializablePath();
		strokeWidth = 1;
	}
	
	public PathAction(int t, float starty, float x, float y, int strokeWidth, int color) {
		super(t, color);
		path = new SerializablePath();
		this.strokeWidth = strokeWidth;
		this.startY = starty;
		this.minY = y;
		this.maxY = y;
		// The zero-length lineTo gives the path a segment from the first point on.
		path.moveTo(x, y);
		path.lineTo(x, y);
	}
	
	
	@Override
	public void addPoint(float x, float y){
		// minY never exceeds maxY, so a point can never need both updates, and else-if is enough.
		if(y < minY)
			minY = y;
		else if(y > maxY)
			maxY = y;
		path.lineTo(x, y);
	}

	/**
	 * Example: startY 100, minY 10 and maxY 50 cover page y 110 to 150. With yoffset 200 the
	 * stroke is skipped, but draw still returns true.
	 */
	@Override
	public boolean draw(Canvas canvas, float yoffset, float visibleHeight) {
		// 判断是否符合绘制条件
		if (maxY + startY < yoffset || minY + startY > yoffset + visibleHeight) {
			Logger.debug("PathAction", "out of range maxy:" + maxY + " smally:" + minY + " starty:" + startY + " offset:" + yoffset);
			return true;
		}
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        
        // Offsetting into a new Path leaves the stored path in its own coordinates.
        Path dst = new Path();
        path.offset(0, startY - yoffset, dst);
        // 绘制图形
		canvas.drawPath(dst, paint);
        return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes type, color, path, stroke width, then startY, minY and maxY. PathActionCreator reads
		// in the same order.
		dest.writeInt(type);
		dest.writeInt(color);
		dest.writeSerializable(path);
		dest.writeInt(strokeWidth);
		dest.writeFloat(startY);
		dest.writeFloat(minY);
		dest.writeFloat(maxY);
	}
}
