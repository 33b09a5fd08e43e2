package com.lanvavik.weishi.whiteboard.rtdata;

import com.a.b.ef;

import java.util.List;

public abstract interface RTOnlineData$RTDataOrBuilder extends ef {
	public abstract int getDeleteid();

	public abstract RTOnlineData$RTImage getImage(int index);

	public abstract int getImageCount();

	public abstract List<RTOnlineData$RTImage> getImageList();

	public abstract RTOnlineData$RTImageOrBuilder getImageOrBuilder(int index);

	public abstract List<? extends RTOnlineData$RTImageOrBuilder> getImageOrBuilderList();

	public abstract RTOnlineData$RTLine getLines(int index);

	public abstract int getLinesCount();

	public abstract List<RTOnlineData$RTLine> getLinesList();

	public abstract RTOnlineData$RTLineOrBuilder getLinesOrBuilder(int index);

	public abstract List<? extends RTOnlineData$RTLineOrBuilder> getLinesOrBuilderList();

	public abstract int getRedoid();

	public abstract int getRevokeid();

	public abstract float getScrolltop();

	public abstract boolean hasDeleteid();

	public abstract boolean hasRedoid();

	public abstract boolean hasRevokeid();

	public abstract boolean hasScrolltop();
}
