/*
 * Static front end for the iFlytek speech recognizer. init logs in and creates the recognizer, and
 * it must run before startRecord or stopRecord, which use the recognizer without a null check.
 * startRecord sets Mandarin dictation parameters and starts listening with the shared
 * IatRecognizerListener. That listener and IatSpeechListener report to the callback set by
 * setListener.
 */
package com.lanvavik.weishi.student.voice;

import android.content.Context;

import com.iflytek.cloud.speech.RecognizerListener;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechRecognizer;
import com.iflytek.cloud.speech.SpeechUser;
import com.lanvavik.weishi.common.util.Logger;

public class IatUtils
{

	private static SpeechRecognizer recognizer;
	private static SpeechListener speechListener = new IatSpeechListener();

	/**
	 * Package-visible so both listener classes can read it; when null, all events are dropped.
	 */
	static IatCallback listener;
	private static RecognizerListener recognizerListener = new IatRecognizerListener();

	public static void startRecord()
	{
		Logger.debug("IATUtils", "startRecord");
		recognizer.setParameter("cloud_grammar", null);
		recognizer.setParameter("domain", "iat");
		recognizer.setParameter("language", "zh_cn");
		recognizer.setParameter("vad_bos", "100000");
		recognizer.setParameter("vad_eos", "100000");

		if ("rate16k".equals("rate8k"))
		{
			recognizer.setParameter("sample_rate", "8000");
		}
		else
		{
			recognizer.setParameter("sample_rate", "16000");
		}
		recognizer.startListening(recognizerListener);
	}

	public static void init(Context context)
	{
		SpeechUser.getUser().login(context, null, null, "appid=YOUR_IFLYTEK_APP_ID", speechListener);
		recognizer = SpeechRecognizer.createRecognizer(context);
	}

	public static void setListener(IatCallback listener)
	{
		IatUtils.listener = listener;
	}

	public static void stopRecord()
	{
		Logger.debug("IATUtils", "stopRecord");
		// Stopping is skipped when the recognizer is not listening.
		if (recognizer.isListening())
		{
			recognizer.stopListening();
		}
	}
}
