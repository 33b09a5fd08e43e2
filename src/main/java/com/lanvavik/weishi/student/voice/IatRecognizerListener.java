/*
 * Forwards recognizer events to the callback held in IatUtils.listener and drops them when none is
 * set. Partial results are appended to text from onBeginOfSpeech up to the last result, and only
 * then is the joined text reported.
 */
package com.lanvavik.weishi.student.voice;

import com.iflytek.cloud.speech.RecognizerListener;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.lanvavik.weishi.common.util.Logger;

final class IatRecognizerListener implements RecognizerListener
{
	/**
	 * Reset only in onBeginOfSpeech, so it holds the text of one utterance.
	 */
	private String text;

	@Override
	public void onBeginOfSpeech()
	{
		Logger.debug("IATUtils", "onBeginOfSpeech");
		text = "";
		if (IatUtils.listener != null)
		{
			IatUtils.listener.onBeginOfSpeech();
		}
	}

	@Override
	public void onEndOfSpeech()
	{
		Logger.debug("IATUtils", "onEndOfSpeech");
		if (IatUtils.listener != null)
		{
			IatUtils.listener.onEndOfSpeech();
		}
	}

	@Override
	public void onError(SpeechError error)
	{
		Logger.debug("IATUtils", "onError err:" + (error == null ? "" : error.getPlainDescription(true)));

		if (IatUtils.listener != null)
		{
			if (error != null)
			{
				IatUtils.listener.onRecognizeError(error.getPlainDescription(true));
			}
			else
			{
				// A null error is reported as a null result, not as a recognition error.
				IatUtils.listener.onResult(null);
			}
		}
	}

	@Override
	public void onEvent(int eventType, int firstArg, int secondArg, String message)
	{

	}

	@Override
	public void onResult(RecognizerResult results, boolean isLast)
	{
		String textNew = IatResultParser.parseText(results.getResultString());
		Logger.debug("IATUtils", "onResult text:" + textNew + " isLast:" + isLast);
		text += textNew;
		// Only the last chunk triggers the callback, and the joined text loses its final
		// character: "abc" gives "ab", while a one-character text is passed whole.
		if (isLast && IatUtils.listener != null)
		{
			if (text.length() > 1)
			{
				IatUtils.listener.onResult(text.substring(0, text.length() - 1));
			}
			else
			{
				IatUtils.listener.onResult(text);
			}
		}
	}

	@Override
	public void onVolumeChanged(int volume)
	{

	}
}
