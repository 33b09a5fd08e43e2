/*
 * Provides one shared Gson instance that writes every byte[] value as a Base64 string and reads
 * such strings back into byte[], so binary fields can travel inside JSON text. The adapter is
 * registered for the byte[] type only; all other types keep Gson's default handling.
 */
package com.lanvavik.weishi.whiteboard.rtdata;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GsonHelper
{
  /**
   * Gson instances are thread-safe, so this single static instance can be shared by all callers.
   */
  public static final Gson customGson = new GsonBuilder().registerTypeAdapter(byte[].class, new ByteArrayToBase64TypeAdapter()).create();

  // Writes byte arrays as Base64 strings (flag 2: no line wrapping) and reads them back.
  static class ByteArrayToBase64TypeAdapter
   implements JsonDeserializer, JsonSerializer
  {
      @Override
  	public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
  	{
  	  // Base64.decode throws IllegalArgumentException when the string is not valid Base64.
  	  return Base64.decode(json.getAsString(), Base64.NO_WRAP);
  	}

      @Override
  	public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context)
  	{
  	  // The raw interface hands over an Object; this casts it and forwards to the typed overload
  	  // below.
  	  return serialize((byte[]) src, typeOfSrc, context);
  	}

  	public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context)
  	{
  	  return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
  	}
  }
}
