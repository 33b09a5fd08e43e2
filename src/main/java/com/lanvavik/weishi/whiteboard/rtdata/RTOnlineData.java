package com.lanvavik.weishi.whiteboard.rtdata;

import com.a.b.bx;
import com.a.b.ci;
import com.a.b.cp;
import com.a.b.de_2;

public final class RTOnlineData
{
  static ci descriptor;
  static bx internal_static_com_lanvavik_weishi_voice_core_rtdata_RTData_descriptor;
  static de_2 internal_static_com_lanvavik_weishi_voice_core_rtdata_RTData_fieldAccessorTable;
  static bx internal_static_com_lanvavik_weishi_voice_core_rtdata_RTImage_descriptor;
  static de_2 internal_static_com_lanvavik_weishi_voice_core_rtdata_RTImage_fieldAccessorTable;
  static bx internal_static_com_lanvavik_weishi_voice_core_rtdata_RTLine_descriptor;
  static de_2 internal_static_com_lanvavik_weishi_voice_core_rtdata_RTLine_fieldAccessorTable;
  static bx internal_static_com_lanvavik_weishi_voice_core_rtdata_RTPoint_descriptor;
  static de_2 internal_static_com_lanvavik_weishi_voice_core_rtdata_RTPoint_fieldAccessorTable;

  static
  {
    String[] descriptorData = new String[2];
    descriptorData[0] = "";
    descriptorData[1] = "";
    ci.a(descriptorData, new ci[0], new RTOnlineData$1());
  }

  private RTOnlineData()
  {
  }

  public static ci getDescriptor()
  {
    return descriptor;
  }

  public static void registerAllExtensions(cp registry)
  {
  }
}
