package com.lanvavik.weishi.whiteboard.rtdata;

import com.a.b.ef;

public abstract interface RTOnlineData$RTPointOrBuilder extends ef {
	public abstract float getOffset();

	public abstract float getX();

	public abstract float getY();

	public abstract boolean hasOffset();

	public abstract boolean hasX();

	public abstract boolean hasY();
}
