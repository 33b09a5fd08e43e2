/*
 * Turns touches on either voice button into messages for the fragment's handler. A press marks
 * both buttons pressed and schedules the start of recording one second later, and a release
 * finishes or cancels. Dragging while recording switches between cancel-ready and recording. Only
 * ACTION_DOWN returns true, which keeps the rest of the gesture coming to this listener.
 */
package com.lanvavik.weishi.student.view;

import android.view.MotionEvent;
import android.view.View;

class VoiceTouchListener
	implements View.OnTouchListener {


	final SearchSubFragment owner;


	VoiceTouchListener(SearchSubFragment f) {
		this.owner = f;
	}


	@Override
	public boolean onTouch(View v, final MotionEvent event) {
		int action = event.getActionMasked();
		boolean handled;

		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			owner.voicePressed = true;
			owner.voiceButtonLeft.setPressed(true);
			owner.voiceButtonRight.setPressed(true);
			// A hold shorter than one second records nothing, because release clears voicePressed
			// before this message is handled.
			owner.messageHandler.sendMessageDelayed(
				owner.messageHandler.obtainMessage(SearchSubFragment.MSG_START_RECORD), 1000);
			handled = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			owner.voicePressed = false;
			// Releasing during recording finishes and sends the audio for recognition; otherwise
			// the session is cancelled.
			if (owner.recording) {
				owner.messageHandler.obtainMessage(SearchSubFragment.MSG_FINISH_RECORD).sendToTarget();
			} else {
				owner.messageHandler.obtainMessage(SearchSubFragment.MSG_CANCEL_RECORD).sendToTarget();
			}
			owner.voiceButtonLeft.setPressed(false);
			owner.voiceButtonRight.setPressed(false);
			handled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (owner.recording) {
				// getY is measured from the button's top, so a finger more than 50 px above it
				// readies a cancel. Exactly -50 sends nothing.
				if (y < -50) {
					owner.messageHandler.obtainMessage(SearchSubFragment.MSG_PREPARE_CANCEL).sendToTarget();
				} else if (y > -50) {
					owner.messageHandler.obtainMessage(SearchSubFragment.MSG_RESUME_RECORD).sendToTarget();
				}
			}
			handled = false;
			break;
		case MotionEvent.ACTION_OUTSIDE:
			// An outside touch only clears voicePressed, so a pending start message is skipped.
			owner.voicePressed = false;
			handled = false;
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}
}
