/*
 * On create, shows a loading dialog and asks GetQuestionDetailHandler for the question named in
 * the "question_id" extra. The callback dismisses the dialog, then either toasts the error message
 * or fills the screen through showQuestion. The title bar's back button is made visible here and
 * only finishes the activity.
 */
package com.lanvavik.weishi.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.weishi.BaseApp;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.handler.GetQuestionDetailHandler;
import com.lanvavik.weishi.common.util.ImageCache;
import com.lanvavik.weishi.common.util.ImageTransformer;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.util.ToastUtils;
import com.lanvavik.weishi.whiteboard.activity.ReplayBoardActivity;

/**
 * The media view of one question, given by the "question_id" extra, as loaded from the server.
 */
public class CheckQuestionActivity extends BaseFragmentActivity implements OnClickListener {

	/**
	 * Kept as a field so the server callback can dismiss the same dialog that onCreate showed.
	 */
	LoadingDialog loadingDialog;

	@Override
	protected String getTAG() {
		return "CheckQuestionActivity";
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_question);
		((TextView) findViewById(R.id.title_text)).setText(getString(R.string.title_check_question));
		View back = findViewById(R.id.btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		loadingDialog = LoadingDialog.newInstance();
		loadingDialog.showLoading(getSupportFragmentManager(), getTAG());

		// A null question is taken as failure and error.msg is toasted. Otherwise the error
		// argument is not read.
		new GetQuestionDetailHandler(this, new ServerCallback<QuestionDetailEntity>() {
			@Override
			public void onResult(QuestionDetailEntity question, ServerErrorEntity error) {
				loadingDialog.dismiss();
				if (question == null) {
					ToastUtils.show(CheckQuestionActivity.this, error.msg);
				} else {
					showQuestion(question);
				}
			}
		}).requestQuestionDetail(getIntent().getStringExtra("question_id"));
	}

	/**
	 * Shows the question with its subject name and picture; a recorded answer is replayed at once,
	 * its parts given to ReplayBoardActivity as ';'-separated names and durations.
	 */
	final void showQuestion(QuestionDetailEntity question) {
		// The subject code is turned into its display name and stored back on the entity before it
		// is shown.
		question.subjectName = BaseApp.getSubjectName(question.subject);
		((TextView) findViewById(R.id.question_subject)).setText(question.subjectName);
		((TextView) findViewById(R.id.question_description)).setText(question.description);
		((TextView) findViewById(R.id.question_time)).setText(question.created);
		// The answerer line is set only when both the answer and its answerer exist; otherwise the
		// layout's own text stays.
		if (question.answer != null && question.answer.answerer != null) {
			((TextView) findViewById(R.id.question_answerer)).setText(
					getString(R.string.check_question_answerer, question.answer.answerer.name));
		}
		if (!TextUtils.isEmpty(question.photo)) {
			final ImageView picture = (ImageView) findViewById(R.id.question_picture);
			// The cache may return the bitmap at once, in which case it is set just below. If not,
			// the processor puts it on the view once loaded and returns it unchanged.
			Bitmap bitmap = ImageCache.getBitmapWithProcessor(question.photo,
					BaseApp.getQuestionImagePath(question.photo), new ImageTransformer() {
						@Override
						public Bitmap transform(Bitmap bitmap) {
							picture.setImageBitmap(bitmap);
							return bitmap;
						}
					});
			if (bitmap != null) {
				picture.setImageBitmap(bitmap);
			}
		}
		// Replay starts only when hasVideo is 1 and at least one video exists. Example: videos a
		// and b of 30 and 45 give data_url "a;b" and data_time_len "30;45". A separator goes
		// before every entry except the first.
		if (question.hasVideo == 1 && question.videos != null && question.videos.length > 0) {
			StringBuilder urls = new StringBuilder();
			StringBuilder durations = new StringBuilder();
			for (QuestionDetailEntity.Video video : question.videos) {
				if (urls.length() > 0) {
					urls.append(';');
					durations.append(';');
				}
				urls.append(video.url);
				durations.append(video.duration);
			}
			// ReplayBoardActivity opens on top of this screen, which stays beneath it with the
			// details already filled in.
			Intent replay = new Intent(this, ReplayBoardActivity.class);
			replay.putExtra("data_url", urls.toString());
			replay.putExtra("data_time_len", durations.toString());
			startActivity(replay);
		}
	}
}
