package com.lanvavik.weishi.whiteboard.rtdata;

import com.a.a.f;
import com.a.a.h;

public class GsonHelper
{
  public static final f customGson = new h().a(byte[].class, new GsonHelper$ByteArrayToBase64TypeAdapter()).a();
}
