/*
 * Extracts the words of one recognizer JSON result: for each entry of ws, it takes the w of the
 * first item in its cw array and joins them in order.
 */
package com.lanvavik.weishi.student.voice;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IatResultParser
{
	public static String parseText(String recog)
	{
		String result;
		// Null or empty input gives an empty string.
		if (TextUtils.isEmpty(recog))
		{
			result = "";
		}
		else
		{
			StringBuffer ret = new StringBuffer();
			try
			{
				JSONTokener tokener = new JSONTokener(recog);
				JSONObject joResult = new JSONObject(tokener);

				JSONArray words = joResult.getJSONArray("ws");
				for (int i = 0; i < words.length(); i++)
				{
					// 转写结果词，默认使用第一个结果
					JSONArray items = words.getJSONObject(i).getJSONArray("cw");
					JSONObject obj = items.getJSONObject(0);
					ret.append(obj.getString("w"));
				}
			}
			catch (Exception e)
			{
				// A parse error keeps what was joined so far; e.g. if only the second ws entry is
				// malformed, the first word is returned.
				e.printStackTrace();
			}
			result = ret.toString();
		}

		return result;
	}
}
