package com.lanvavik.weishi.whiteboard.rtdata;

import com.a.b.cd;
import com.a.b.ce;
import com.a.b.dr;
import com.a.b.eh;

public enum RTOnlineData$RTLine$LineColor implements eh {
	BLACK(0, 0),

	BLUE(1, 1),

	RED(2, 2),

	YELLOW(3, 3),

	UNDEFINED(4, 4);

	public static final int BLACK_VALUE = 0;
	public static final int BLUE_VALUE = 1;
	public static final int RED_VALUE = 2;
	public static final int UNDEFINED_VALUE = 4;
	public static final int YELLOW_VALUE = 3;
	private static dr internalValueMap = new RTOnlineData$RTLine$LineColor$1();
	private static final RTOnlineData$RTLine$LineColor[] VALUES = values();
	private final int index;
	private final int value;

	private RTOnlineData$RTLine$LineColor(int index, int value) {
		this.index = index;
		this.value =  value;
	}

	public static final cd getDescriptor() {
		return (cd) RTOnlineData$RTLine.getDescriptor().h().get(0);
	}

	public static dr internalGetValueMap() {
		return internalValueMap;
	}

	public static RTOnlineData$RTLine$LineColor valueOf(int value) {
		switch (value) {
		default:
			return null;
		case 0:
			return BLACK;
		case 1:
			return BLUE;
		case 2:
			return RED;
		case 3:
			return YELLOW;
		case 4:
		}
		return UNDEFINED;
	}

	public static RTOnlineData$RTLine$LineColor valueOf(ce desc) {
		if (desc.f() != getDescriptor()) {
			throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
		}
		return VALUES[desc.a()];
	}

	public final cd getDescriptorForType() {
		return getDescriptor();
	}

	@Override
	public final int getNumber() {
		return this.value;
	}

	public final ce getValueDescriptor() {
		return (ce) getDescriptor().e().get(this.index);
	}
}
