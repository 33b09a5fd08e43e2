/*
 * Passed to the login in IatUtils.init; only a non-null completion error reaches
 * IatUtils.listener, as a speech error, and data and event calls are ignored.
 */
package com.lanvavik.weishi.student.voice;

import android.os.Bundle;

import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.lanvavik.weishi.common.util.Logger;

final class IatSpeechListener implements SpeechListener
{

	@Override
	public void onCompleted(SpeechError err)
	{
		Logger.debug("IATUtils", "onCompleted");
		if (err != null)
		{
			Logger.debug("IATUtils", "error:" + err.getPlainDescription(true));
			if (IatUtils.listener != null)
			{
				IatUtils.listener.onSpeechError(err.getPlainDescription(true));
			}
		}
	}

	@Override
	public void onData(byte[] data)
	{

	}

	@Override
	public void onEvent(int eventType, Bundle params)
	{

	}
}
