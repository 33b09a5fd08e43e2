package com.lanvavik.weishi.whiteboard.rtdata;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper
{
  public static final Gson customGson = new GsonBuilder().registerTypeAdapter(byte[].class, new GsonHelper$ByteArrayToBase64TypeAdapter()).create();
}
