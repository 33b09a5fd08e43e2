/*
 * Image placed on the page at x 0 and startY, loaded from a local file on demand. The first draw
 * while it is visible starts a PictureLoadThread, which decodes the file, scales it to width by
 * height and stores the bitmap; later draws paint it with an optional overlay. Scrolling it out of
 * view recycles the bitmap, so the next visible draw loads it again. Only geometry, sample size
 * and path go into a Parcel, never the bitmaps.
 */
package com.lanvavik.weishi.whiteboard.action;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.whiteboard.widget.OnPictureReadyListener;

public class PictureAction extends Action {

	/** 图片的本地路径 */
	String path;

	/** 图片渲染前左上角的Y坐标 */
	int startY;
	
	/** 图片的宽度 */
	int width;
	
	/** 图片的高度 */
	int height;
	
	/** 采样大小 */
	int sampleSize;
	
	/** 图片 */
	volatile Bitmap bitmap;
	
	/** 覆盖层bitmap */
	private Bitmap overlayBitmap;
	
	/** 当bitmap为null时的 的bitmap */
	private Bitmap errorBitmap;
	
	/** 是否正在加载 */
	volatile boolean loading;
	
	/** 监听器 */
	private OnPictureReadyListener listener;

	/** 锁 */
	private final Object lock = new Object();
	public final static Parcelable.Creator CREATOR = new PictureActionCreator();
	
	public PictureAction(int t){
		this.type = t;
	}
	
	/**
	 * Leaves path null, so draw returns false until setPath is called.
	 */
	public PictureAction(int t, int starty, int width, int height, int sampleSize) {
		this.type = t;
		this.startY = starty;
		this.width = width;
		this.height = height;
		this.sampleSize = sampleSize;
		loading = false;
	}
	
	public PictureAction(int t, int starty, int width, int height, int sampleSize, String path) {
		this.type = t;
		this.startY = starty;
		this.width = width;
		this.height = height;
		this.sampleSize = sampleSize;
		this.path = path;
	}

	/**
	 * Returns false when nothing is painted: an empty path, a load that has just started, or no
	 * bitmap and no error bitmap. Out-of-view and drawn cases return true.
	 */
	@Override
	public boolean draw(Canvas canvas, float yoffset, float visibleHeight) {
		if(TextUtils.isEmpty(path))
			return false;
		// 判断是否符合绘制图片
		if (startY + height < yoffset || startY > yoffset + visibleHeight) {
			if(bitmap != null){
				// 释放资源
				bitmap.recycle();
				bitmap = null;
				Logger.debug("PictureAction", "start:" + startY + " h:" + height + " yoffset:" + yoffset + " recycle the bitmap");
			}
			Logger.debug("PictureAction", "out of range, starty:" + startY + " height:" + height + " yoffset:" + yoffset);
			return true;
		}
		// 判断是否需要加载
		if (bitmap == null && !loading) {
			Logger.debug("PictureAction", "bitmap is null, will create it in new thread, path:" + path);
			// Set before the thread starts, so later draws during the load do not start a second
			// one.
			loading = true;
			new PictureLoadThread(this).start();
			return false;
		}
		if(bitmap != null){
			Logger.debug("PictureAction", "draw bitmap at " + (startY - yoffset));
			canvas.drawBitmap(bitmap, 0, startY - yoffset, null);
			// 绘制覆盖层
			if(overlayBitmap != null)
				canvas.drawBitmap(overlayBitmap, 0, startY - yoffset, null);
			return true;
		}else{
			// Reached while loading or after a failed load. A failed load clears loading with
			// bitmap still null, so the next visible draw starts another load.
			if(errorBitmap != null){
				Logger.debug("PictureAction", "draw error bitmap at " + (startY - yoffset));
				canvas.drawBitmap(errorBitmap, 0, startY - yoffset, null);
				return true;
			}
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(color);
		dest.writeInt(startY);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(sampleSize);
		dest.writeString(path);
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public String getPath(){
		return path;
	}
	
	/**
	 * @category 判断某个点是否命中此动作
	 * @param y 要检测的点的y坐标
	 * @param x 要检测的点的x坐标
	 * @param startY 判断y时需要加上此偏移量
	 * @return 若命中则返回true
	 */
	public boolean isHit(float y, float x, float startY){
		// The startY argument shadows the field and converts y into page coordinates. For example,
		// y 30 plus 80 gives 110, a hit for a picture at 100 with height 50. Points on the edges
		// do not count as hits.
		y += startY;
		if(x > 0 && x < this.width && y > this.startY && y < this.startY + this.height)
			return true;
		return false;
	}
	
	/**
	 * @category 判断覆盖层图片是否被此点命中
	 * @param y 要检测的点的y坐标
	 * @param x 要检测的点的x坐标
	 * @param startY 判断y时需要加上此偏移量
	 * @return 若命中则返回true
	 */
	public boolean isOverlayHit(float y, float x, float startY){
		if(overlayBitmap != null){
			y += startY;
			// Same test as isHit, but using the overlay's own size rather than width and height.
			if(x > 0 && x < overlayBitmap.getWidth() && y > this.startY && y < this.startY + overlayBitmap.getHeight())
				return true;
		}
		return false;
	}
	
	/**
	 * 设置图片就绪监听器
	 * @param _listener
	 */
	public void setListener(OnPictureReadyListener _listener){
		synchronized (lock) {
			listener = _listener;
		}
	}
	
	public void setErrorBitmap(Bitmap _bitmap){
		this.errorBitmap = _bitmap; 
	}
	

	/**
	 * @return 图片就绪监听器
	 */
	public OnPictureReadyListener getListener() {
		synchronized (lock) {
			return listener;
		}
	}
	
	public void setOverlayBitmap(Bitmap _overlay){
		overlayBitmap = _overlay;
	}
}
