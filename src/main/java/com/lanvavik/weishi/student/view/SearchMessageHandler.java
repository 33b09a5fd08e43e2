/*
 * Drives the hold-to-talk voice search on the fragment's thread. VoiceTouchListener and
 * VoiceSearchCallback post message codes, and each case updates the fragment's recording flag, the
 * two indicators, both voice button captions and the IatUtils recorder. The touch listener, the
 * recognizer callback and the banner animation all read the recording flag set here. So these
 * cases decide whether a release finishes or cancels and whether a result starts a search.
 */
package com.lanvavik.weishi.student.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.student.voice.IatUtils;
import com.lanvavik.weishi.ui.util.ToastUtils;

class SearchMessageHandler
	extends Handler  {
	final SearchSubFragment owner;


	SearchMessageHandler(SearchSubFragment f) {
		this.owner = f;
	}


	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SearchSubFragment.MSG_RESUME_RECORD:
			owner.recording = true;
			owner.recordingIndicator.setVisibility(View.VISIBLE);
			owner.cancelIndicator.setVisibility(View.GONE);
			owner.voiceButtonLeft.setText(owner.getString(R.string.btn_caption_voice_recording));
			owner.voiceButtonRight.setText(owner.getString(R.string.btn_caption_voice_recording));
			break;
		case SearchSubFragment.MSG_PREPARE_CANCEL:
			// Clearing recording here makes a later release send MSG_CANCEL_RECORD instead of
			// MSG_FINISH_RECORD.
			owner.recording = false;
			owner.recordingIndicator.setVisibility(View.GONE);
			owner.cancelIndicator.setVisibility(View.VISIBLE);
			owner.voiceButtonLeft.setText(owner.getString(R.string.btn_caption_voice));
			owner.voiceButtonRight.setText(owner.getString(R.string.btn_caption_voice));
			break;
		case SearchSubFragment.MSG_START_RECORD:
			// This message arrives 1000 ms after ACTION_DOWN. If the finger was lifted in the
			// meantime, voicePressed is false and the press is ignored.
			if (owner.voicePressed) {
				owner.recording = true;
				// Clears text left from an earlier session, because VoiceSearchCallback appends
				// each result to voiceText.
				owner.voiceText = "";
				owner.recordingIndicator.setVisibility(View.VISIBLE);
				owner.cancelIndicator.setVisibility(View.GONE);
				owner.voiceButtonLeft.setText(owner.getString(R.string.btn_caption_voice_listening));
				owner.voiceButtonRight.setText(owner.getString(R.string.btn_caption_voice_listening));
				// Needs recording already set to true; otherwise animateBannerHeight does nothing
				// and reposts nothing.
				owner.animateBannerHeight();
				IatUtils.startRecord();
			}
			break;
		case SearchSubFragment.MSG_FINISH_RECORD:
			owner.speechDialog.reset();
			owner.speechManager.show(owner.getFragmentManager(), owner.getPageName(), owner.getString(R.string.loading_hint_title_voice_quick), owner.speechDialog);
			IatUtils.stopRecord();
			// With recording false, the next recognition result starts a search, and the banner
			// animation stops at its next tick.
			owner.recording = false;
			owner.recordingIndicator.setVisibility(View.GONE);
			owner.cancelIndicator.setVisibility(View.GONE);
			owner.voiceButtonLeft.setText(owner.getString(R.string.btn_caption_voice_recognizing));
			owner.voiceButtonRight.setText(owner.getString(R.string.btn_caption_voice_recognizing));
			// Reset before the check is scheduled, so only a result arriving after this release
			// can prevent the timeout cancel.
			SearchSubFragment.voiceResultReceived = false;
			owner.messageHandler.sendEmptyMessageDelayed(SearchSubFragment.MSG_CHECK_RECORD_TIMEOUT, 5000);
			break;
		case SearchSubFragment.MSG_CANCEL_RECORD:
			owner.speechManager.dismiss();
			IatUtils.stopRecord();
			owner.recording = false;
			owner.recordingIndicator.setVisibility(View.GONE);
			owner.cancelIndicator.setVisibility(View.GONE);
			owner.voiceButtonLeft.setText(owner.getString(R.string.btn_caption_voice));
			owner.voiceButtonRight.setText(owner.getString(R.string.btn_caption_voice));
			break;
		case SearchSubFragment.MSG_CHECK_RECORD_TIMEOUT:
			Logger.debug(SearchSubFragment.TAG, "MSG_CHECK_RECORD_TIMEOUT");
			// Five seconds after release no result has arrived, so the user is told and the
			// session ends through the normal cancel path.
			if (!SearchSubFragment.voiceResultReceived) {
				ToastUtils.show(owner.getActivity(), owner.getString(R.string.hint_no_voice_recognized));
				owner.messageHandler.sendEmptyMessage(SearchSubFragment.MSG_CANCEL_RECORD);
			}
			break;
		default:
			break;
		}
	}
}
