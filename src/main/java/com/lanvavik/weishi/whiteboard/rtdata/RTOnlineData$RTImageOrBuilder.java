package com.lanvavik.weishi.whiteboard.rtdata;

import com.a.b.ef;
import com.a.b.g;

public abstract interface RTOnlineData$RTImageOrBuilder extends ef {
	public abstract g getBinary();

	public abstract boolean getEnd();

	public abstract int getHeight();

	public abstract int getId();

	public abstract int getLength();

	public abstract String getPicurl();

	public abstract g getPicurlBytes();

	public abstract float getScale();

	public abstract float getTop();

	public abstract int getWidth();

	public abstract boolean hasBinary();

	public abstract boolean hasEnd();

	public abstract boolean hasHeight();

	public abstract boolean hasId();

	public abstract boolean hasLength();

	public abstract boolean hasPicurl();

	public abstract boolean hasScale();

	public abstract boolean hasTop();

	public abstract boolean hasWidth();
}
