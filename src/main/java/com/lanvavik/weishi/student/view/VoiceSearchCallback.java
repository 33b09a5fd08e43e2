/*
 * Receives recognizer events from IatUtils for the fragment's voice search. While the button is
 * held, an end of speech or a recognition error restarts recording so listening continues. Results
 * are appended to voiceText, and once recording has stopped the text goes to startSearch with the
 * current subjects. A speech error cancels the whole session through the message handler.
 */
package com.lanvavik.weishi.student.view;

import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.student.voice.IatCallback;
import com.lanvavik.weishi.student.voice.IatUtils;
import com.lanvavik.weishi.ui.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

class VoiceSearchCallback
	implements IatCallback {
	final SearchSubFragment owner;


	VoiceSearchCallback(SearchSubFragment f) {
		this.owner = f;
	}


	@Override
	public void onBeginOfSpeech() {
		Logger.debug("SearchSubFragment", "onBeginOfSpeech");
	}


	@Override
	public void onSpeechError(String initState) {
		Logger.debug("SearchSubFragment", "onInitError");
		ToastUtils.show(owner.getActivity(), initState);
		IatUtils.stopRecord();
		owner.messageHandler.obtainMessage(SearchSubFragment.MSG_CANCEL_RECORD).sendToTarget();
	}


	@Override
	public void onEndOfSpeech() {
		Logger.debug("SearchSubFragment", "onEndOfSpeech");
		IatUtils.stopRecord();
		if (owner.recording) {
			IatUtils.startRecord();
		}
	}


	@Override
	public void onRecognizeError(String error) {
		Logger.debug("SearchSubFragment", "onError");
		IatUtils.stopRecord();
		if (owner.recording) {
			ToastUtils.show(owner.getActivity(), error);
			IatUtils.startRecord();
		}
	}


	@Override
	public void onResult(String value) {
		Logger.debug("SearchSubFragment", "onData from iat, value:" + value);
		// Setting the flag first stops the pending timeout check from cancelling this session.
		SearchSubFragment.voiceResultReceived = true;
		owner.speechManager.dismiss();
		if (!owner.speechDialog.isCanceled()) {
			if (value != null) {
				owner.voiceText += value;
				// While the button is held, text is only collected; a result arriving after
				// release starts the search. For example, "ab" received while held and "cd" after
				// release searches "abcd".
				if (!owner.recording
					&& owner.startSearch(owner.voiceText, owner.subjectIds)) {
					MobclickAgent.onEvent(owner.getActivity(), "voice_search", owner.subjectTag);
				}
			} else {
				ToastUtils.show(owner.getActivity(), owner.getString(R.string.hint_voice_recognition_failed_again));
			}
		}
	}
}
