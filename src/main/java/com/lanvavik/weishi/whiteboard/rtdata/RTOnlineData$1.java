package com.lanvavik.weishi.whiteboard.rtdata;

import com.a.b.bx;
import com.a.b.ci;
import com.a.b.cj;
import com.a.b.cp;
import com.a.b.de_2;

final class RTOnlineData$1 implements cj {
    @Override
    public cp assignDescriptors(ci fileDescriptor) {
		RTOnlineData.descriptor = fileDescriptor;
		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTPoint_descriptor = (bx) RTOnlineData
				.getDescriptor().d().get(0);
		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTPoint_fieldAccessorTable = new de_2(
				RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTPoint_descriptor, new String[] { "", "", "" });
		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTLine_descriptor = (bx) RTOnlineData
				.getDescriptor().d().get(1);
		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTLine_fieldAccessorTable = new de_2(
				RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTLine_descriptor,
				new String[] { "", "Color", "Width", "Points" });
		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTImage_descriptor = (bx) RTOnlineData
				.getDescriptor().d().get(2);
		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTImage_fieldAccessorTable = new de_2(
				RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTImage_descriptor, new String[] { "",
						"Binary", "Top", "Width", "Height", "Length", "Scale", "End", "Picurl" });
		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTData_descriptor = (bx) RTOnlineData
				.getDescriptor().d().get(3);
		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTData_fieldAccessorTable = new de_2(
				RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTData_descriptor,
				new String[] { "Lines", "Image", "Scrolltop", "Deleteid", "Revokeid", "Redoid" });
		return null;
	}
}
