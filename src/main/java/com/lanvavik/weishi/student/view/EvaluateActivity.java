/*
 * Lets the user rate the answer to a question or session: a result choice, three star ratings, a
 * mistake reason and a comment, sent through EvaluateTeacherHandler with the user's token.
 * onCreate requires at least one id and a stored user, otherwise it finishes. When a question id
 * exists it loads the question detail. That detail can lock the form if it is already evaluated,
 * and it supplies the answerer id. Back and a successful submit both return to MainActivity with
 * CLEAR_TOP. The screen is registered with Logger while it lives, and a received BaseModel event
 * also sends the user back to MainActivity.
 */
package com.lanvavik.weishi.student.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.lanvavik.weishi.common.model.BaseModel;
import com.lanvavik.weishi.common.model.DerivedModel;
import com.lanvavik.weishi.common.model.Logger;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.serverapi.handler.EvaluateTeacherHandler;
import com.lanvavik.weishi.common.serverapi.handler.GetQuestionDetailHandler;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.LoadingState;
import com.lanvavik.weishi.ui.activity.BaseFragmentActivity;
import com.lanvavik.weishi.ui.util.ToastUtils;

public class EvaluateActivity extends BaseFragmentActivity implements OnClickListener, OnRatingBarChangeListener {
    private String questionId;
    private String sessionId;

    private RadioGroup resultRadioGroup;
    private RatingBar ratingOne;
    private RatingBar ratingTwo;
    private RatingBar ratingThree;
    private EditText reasonEdit;
    private EditText commentEdit;
    private Button submitButton;
    private View detailPanel;

    /**
     * One dialog for both the detail load and the submit; each shows it and its callback dismisses
     * it.
     */
    LoadingDialog loadingManager = LoadingDialog.create();
    LoadingState loadingState = new LoadingState();
    private UserInfoEntity userInfo;
    /**
     * Taken from the loaded question detail, or 0 when that detail carries no answer.
     */
    int answererId;

    @Override
    protected String getTAG() {
        return "EvaluateActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        questionId = getIntent().getStringExtra("question_id");
        sessionId = getIntent().getStringExtra("session_id");
        // The layout is inflated only after this check, so the early finish never builds the
        // views.
        if (TextUtils.isEmpty(questionId) && TextUtils.isEmpty(sessionId)) {
            ToastUtils.show(this, getString(R.string.fail_get_answer));
            finish();
        } else {
            setContentView(R.layout.activity_evaluate);

            userInfo = App.getUserInfo();
            if (userInfo == null) {
                finish();
            } else {
                TextView tvTitle = (TextView) findViewById(R.id.txt_title);
                tvTitle.setText(getString(R.string.evaluate_title));

                View backBtn = findViewById(R.id.btn_back);
                backBtn.setVisibility(View.VISIBLE);
                backBtn.setOnClickListener(this);
                TextView moreBtn = (TextView) findViewById(R.id.btn_more);
                moreBtn.setText(getString(R.string.complaint));
                moreBtn.setVisibility(View.VISIBLE);
                moreBtn.setOnClickListener(this);

                submitButton = (Button) findViewById(R.id.submit_btn);
                submitButton.setOnClickListener(this);

                resultRadioGroup = (RadioGroup) findViewById(R.id.result_radio_group);
                ratingOne = (RatingBar) findViewById(R.id.rating_one);
                ratingTwo = (RatingBar) findViewById(R.id.rating_two);
                ratingThree = (RatingBar) findViewById(R.id.rating_three);
                ratingOne.setOnRatingBarChangeListener(this);
                ratingTwo.setOnRatingBarChangeListener(this);
                ratingThree.setOnRatingBarChangeListener(this);
                reasonEdit = (EditText) findViewById(R.id.reason_edit);

                // The comment field is the mobile_edit view. When a mobile number is stored it is
                // prefilled and locked, so that number is what gets sent as the comment.
                commentEdit = (EditText) findViewById(R.id.mobile_edit);

                String mobile = App.getMobile();
                if (!TextUtils.isEmpty(mobile)) {
                    commentEdit.setText(mobile);
                    commentEdit.setEnabled(false);
                }

                // Callers can lock the form up front with can_not_eval; the detail response can
                // also lock it later.
                boolean canNotEval = getIntent().getBooleanExtra("can_not_eval", false);
                if (canNotEval) {
                    disableForm();
                }

                detailPanel = findViewById(R.id.detailPanel);

                GetQuestionDetailHandler questionDetailHandler = new GetQuestionDetailHandler(this, new ServerCallback() {
                    @Override
                    public void onResult(Object result, ServerErrorEntity error) {
                        handleQuestionDetail((QuestionDetailEntity) result, error);
                    }

                    public void handleQuestionDetail(QuestionDetailEntity detailEntity, ServerErrorEntity error) {
                        loadingManager.dismiss();

                        if (detailEntity == null) {
                            ToastUtils.show(EvaluateActivity.this, getString(R.string.fail_get_answer));
                            finish();
                        } else {
                            // evalType 1 locks the form the same way can_not_eval does.
                            if (detailEntity.evalType == 1) {
                                disableForm();
                            }
                            answererId = detailEntity.answer == null ? 0 : detailEntity.answer.answererId;
                        }
                    }
                });

                // With only a session id no detail is requested, so the form stays as the extras
                // left it and answererId stays 0.
                if (!TextUtils.isEmpty(questionId)) {
                    loadingState.reset();
                    loadingManager.show(getSupportFragmentManager(), getTAG());
                    questionDetailHandler.requestQuestionDetail(questionId);
                }

                Logger.register(this);
            }
        }
    }

    /**
     * Disables the submit button, reason field and radio group and relabels the button; the rating
     * bars and comment field are left unchanged. It must run after onCreate has looked these views
     * up.
     */
    final void disableForm() {
        submitButton.setEnabled(false);
        reasonEdit.setEnabled(false);
        resultRadioGroup.setEnabled(false);

        submitButton.setText(getString(R.string.evaluate_has_done));
    }

    @Override
    public void onBackPressed() {
        // The result is set before leaving, so a caller that started this for a result gets
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        returnToMain();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                setResult(Activity.RESULT_CANCELED);
                returnToMain();
                break;
            case R.id.btn_more: {
                Intent intent = new Intent(this, ComplainTeacherActivity.class);
                // Both ids are forwarded unchanged, so the complaint screen passes its own
                // empty-ids check whenever this screen did.
                intent.putExtra("question_id", questionId);
                intent.putExtra("session_id", sessionId);
                startActivity(intent);
            }
            break;
            case R.id.submit_btn: {
                int resultValue;
                int type = resultRadioGroup.getCheckedRadioButtonId();
                // result_two maps to 0 and result_three to -1. Anything else maps to 1, including
                // no selection, where getCheckedRadioButtonId returns -1.
                switch (type) {
                    case R.id.result_two:
                        resultValue = 0;
                        break;
                    case R.id.result_three:
                        resultValue = -1;
                        break;
                    default:
                        resultValue = 1;
                        break;
                }

                // The cast truncates, e.g. 3.5 becomes 3; ratings set by the user are already
                // whole, because onRatingChanged snaps them.
                int ratingValue1 = (int) ratingOne.getRating();
                int ratingValue2 = (int) ratingTwo.getRating();
                int ratingValue3 = (int) ratingThree.getRating();
                String comment = commentEdit.getText() == null ? "" : commentEdit.getText().toString();
                String mistake = reasonEdit.getText() == null ? "" : reasonEdit.getText().toString();

                // Only the result_three choice requires a mistake reason; the other choices may
                // submit it empty.
                if (type == R.id.result_three && TextUtils.isEmpty(mistake)) {
                    ToastUtils.show(this, getString(R.string.must_fill_in_mistake_reason));
                } else {
                    EvaluateTeacherHandler evaluateTeacherHandler = new EvaluateTeacherHandler(this, new ServerCallback() {
                        @Override
                        public void onResult(Object result, ServerErrorEntity error) {
                            handleSubmitResult((Boolean) result, error);
                        }

                        public void handleSubmitResult(Boolean success, ServerErrorEntity error) {
                            loadingManager.dismiss();
                            // A cancelled loading state suppresses both the toast and the
                            // navigation, even though the request was already sent.
                            if (!loadingState.isCancelled()) {
                                if (success != null && success) {
                                    ToastUtils.show(EvaluateActivity.this, getString(R.string.evaluate_successful));
                                    setResult(Activity.RESULT_OK);
                                    returnToMain();
                                } else {
                                    // On failure the server's message is shown as it is.
                                    ToastUtils.show(EvaluateActivity.this, error.msg);
                                }
                            }
                        }
                    });

                    loadingState.reset();
                    loadingManager.show(getSupportFragmentManager(), getTAG(), loadingState);
                    evaluateTeacherHandler.evaluateTeacher(questionId, sessionId, resultValue, ratingValue1,
                            ratingValue2, ratingValue3, mistake, comment, userInfo.token);
                }
            }
            break;
            default:
                break;
        }
    }

    final void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
        // activities above it are closed; finish also closes this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Undoes the Logger.register call made in onCreate.
        Logger.unregister(this);

        super.onDestroy();
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Rounds to the nearest whole star and treats 0 as 1. For example, 2.4 gives level 2, 2.5
        // gives 3, and 0.3 gives 0, which becomes 1. intRating is the zero-based level.
        int level = (int) (rating + 0.5);
        if (level == 0) {
            level = 1;
        }
        int intRating = level - 1;

        if (fromUser) {
            // Snapping calls setRating, which reports fromUser as false, so the nested callback
            // skips this block.
            if (rating != level) {
                ratingBar.setRating(level);
            }

            // A one-star rating on any bar opens the detail panel; the panel closes only once all
            // three bars are above one star.
            if (intRating == 0) {
                detailPanel.setVisibility(View.VISIBLE);
            } else if (ratingOne.getRating() > 1 && ratingTwo.getRating() > 1 && ratingThree.getRating() > 1) {
                detailPanel.setVisibility(View.GONE);
            }
        }
    }

    public void onEventMainThread(BaseModel baseModel) {

        // Chooses between two toasts by whether the event is a DerivedModel, then leaves for
        // MainActivity like returnToMain but without setting a result.
        if (baseModel instanceof DerivedModel) {
            ToastUtils.show(this, getString(R.string.new_push_notification));
        } else {
            ToastUtils.show(this, getString(R.string.received_push_notification));
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
