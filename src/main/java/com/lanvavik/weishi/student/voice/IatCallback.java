/*
 * Receives speech input events, forwarded through IatUtils.listener by IatRecognizerListener and
 * IatSpeechListener.
 */
package com.lanvavik.weishi.student.voice;

public abstract interface IatCallback
{
	public abstract void onBeginOfSpeech();

	public abstract void onSpeechError(String error);

	public abstract void onEndOfSpeech();

	public abstract void onRecognizeError(String error);

	public abstract void onResult(String resultText);
}
