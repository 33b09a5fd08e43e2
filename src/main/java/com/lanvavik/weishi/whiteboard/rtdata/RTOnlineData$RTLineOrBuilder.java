package com.lanvavik.weishi.whiteboard.rtdata;

import com.a.b.ef;

import java.util.List;

public abstract interface RTOnlineData$RTLineOrBuilder extends ef {
	public abstract RTOnlineData$RTLine$LineColor getColor();

	public abstract int getId();

	public abstract RTOnlineData$RTPoint getPoints(int index);

	public abstract int getPointsCount();

	public abstract List<RTOnlineData$RTPoint> getPointsList();

	public abstract RTOnlineData$RTPointOrBuilder getPointsOrBuilder(int index);

	public abstract List<? extends RTOnlineData$RTPointOrBuilder> getPointsOrBuilderList();

	public abstract int getWidth();

	public abstract boolean hasColor();

	public abstract boolean hasId();

	public abstract boolean hasWidth();
}
