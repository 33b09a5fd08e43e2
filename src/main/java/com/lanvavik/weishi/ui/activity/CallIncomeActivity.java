/*
 * Shows the caller text from the "content_text" extra with accept and reject buttons. The activity
 * itself listens to both buttons, and either choice leads to an intent from the extras.
 */
package com.lanvavik.weishi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lanvavik.weishi.lib.R;

/**
 * Incoming call screen. Answering starts the "content_intent" activity; rejecting sends the
 * "delete_intent" broadcast, which ends the call in the message service.
 */
public class CallIncomeActivity extends BaseFragmentActivity implements OnClickListener {

	@Override
	protected String getTAG() {
		return "CallIncomeActivity";
	}

	@Override
	public void onClick(View view) {
		// Any click other than accept, including reject, counts as a rejection. Both intents are
		// read from the extras only at the moment of the click.
		if (view.getId() == R.id.btn_accept) {
			startActivity((Intent) getIntent().getParcelableExtra("content_intent"));
		} else {
			sendBroadcast((Intent) getIntent().getParcelableExtra("delete_intent"));
		}
		// The screen closes after either choice, so one call can't be answered twice from it.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_income);
		((TextView) findViewById(R.id.call_text)).setText(getIntent().getStringExtra("content_text"));
		findViewById(R.id.btn_accept).setOnClickListener(this);
		findViewById(R.id.btn_reject).setOnClickListener(this);
	}
}
