package com.lanvavik.weishi.whiteboard.rtdata;

import android.util.Base64;

import com.a.a.k;
import com.a.a.l;
import com.a.a.m_2;
import com.a.a.r;
import com.a.a.s;
import com.a.a.t;

import java.lang.reflect.Type;

// Writes byte arrays as Base64 strings (flag 2: no line wrapping) and reads them back.
class GsonHelper$ByteArrayToBase64TypeAdapter
 implements l, t
{
    @Override
	public byte[] deserialize(m_2 json, Type typeOfT, k context)
	{
	  return Base64.decode(json.b(), 2);
	}

    @Override
	public m_2 serialize(Object src, Type typeOfSrc, s context)
	{
	  return serialize((byte[]) src, typeOfSrc, context);
	}

	public m_2 serialize(byte[] src, Type typeOfSrc, s context)
	{
	  return new r(Base64.encodeToString(src, 2));
	}
}
