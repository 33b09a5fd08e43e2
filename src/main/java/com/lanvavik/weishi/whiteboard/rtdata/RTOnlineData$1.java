package com.lanvavik.weishi.whiteboard.rtdata;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;

final class RTOnlineData$1 implements InternalDescriptorAssigner {
    @Override
    public ExtensionRegistry assignDescriptors(FileDescriptor fileDescriptor) {
		RTOnlineData.descriptor = fileDescriptor;
		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTPoint_descriptor = (Descriptor) RTOnlineData
				.getDescriptor().getMessageTypes().get(0);
		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTPoint_fieldAccessorTable = new FieldAccessorTable(
				RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTPoint_descriptor, new String[] { "", "", "" });
		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTLine_descriptor = (Descriptor) RTOnlineData
				.getDescriptor().getMessageTypes().get(1);
		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTLine_fieldAccessorTable = new FieldAccessorTable(
				RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTLine_descriptor,
				new String[] { "", "Color", "Width", "Points" });
		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTImage_descriptor = (Descriptor) RTOnlineData
				.getDescriptor().getMessageTypes().get(2);
		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTImage_fieldAccessorTable = new FieldAccessorTable(
				RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTImage_descriptor, new String[] { "",
						"Binary", "Top", "Width", "Height", "Length", "Scale", "End", "Picurl" });
		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTData_descriptor = (Descriptor) RTOnlineData
				.getDescriptor().getMessageTypes().get(3);
		RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTData_fieldAccessorTable = new FieldAccessorTable(
				RTOnlineData.internal_static_com_lanvavik_weishi_voice_core_rtdata_RTData_descriptor,
				new String[] { "Lines", "Image", "Scrolltop", "Deleteid", "Revokeid", "Redoid" });
		return null;
	}
}
