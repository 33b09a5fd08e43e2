package com.lanvavik.weishi.whiteboard.rtdata;

import com.a.b.dr;

final class RTOnlineData$RTLine$LineColor$1 implements dr {
	@Override
	public RTOnlineData$RTLine$LineColor findValueByNumber(int value) {
		return RTOnlineData$RTLine$LineColor.valueOf(value);
	}
}
