/*
 * Lets the user file a complaint about an answer, identified by a question id, a session id or
 * both from the launching intent. onCreate closes the screen with a toast when both ids are empty.
 * Otherwise it sets up the title bar and two text fields, one prefilled with the stored mobile
 * number. Submitting checks that both fields are filled, shows a loading dialog, and sends the
 * ids, both texts and the user's token through ComplaintTeacherHandler. The callback dismisses the
 * dialog, then finishes on success or shows the server's message or a generic failure toast.
 */
package com.lanvavik.weishi.student.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.handler.ComplaintTeacherHandler;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.LoadingState;
import com.lanvavik.weishi.ui.activity.BaseFragmentActivity;
import com.lanvavik.weishi.ui.util.ToastUtils;

public class ComplainTeacherActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Either id may be null; both are passed to the server as received, so a complaint can name a
     * question, a session or both.
     */
    private String questionId;
    private String sessionId;

    private EditText contentEdit;
    private EditText contactEdit;

    /**
     * Shown in onClick just before the request and dismissed by the callback when the result
     * arrives.
     */
    LoadingDialog loadingManager = LoadingDialog.create();
    private LoadingState loadingState = new LoadingState();

    @Override
    protected String getTAG() {
        return "ComplainTeacherActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complain_teacher);

        questionId = getIntent().getStringExtra("question_id");
        sessionId = getIntent().getStringExtra("session_id");

        // The screen closes only when both extras are empty; in that case the title bar, buttons
        // and fields are never wired, so no click reaches onClick's field reads.
        if (TextUtils.isEmpty(questionId) && TextUtils.isEmpty(sessionId)) {
            ToastUtils.show(this, getString(R.string.lack_session_or_question_id));
            finish();
        } else {
            String mobile = App.getMobile();

            TextView tvTitle = (TextView) findViewById(R.id.txt_title);
            tvTitle.setText(getString(R.string.exception_complaint));

            View backBtn = findViewById(R.id.btn_back);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(this);

            View submitBtn = findViewById(R.id.submit_complaint_btn);
            submitBtn.setOnClickListener(this);

            // The text sent as contact comes from the mobile_edit view, prefilled with
            // the stored mobile number.
            contactEdit = (EditText) findViewById(R.id.mobile_edit);
            contactEdit.setText(mobile);
            contentEdit = (EditText) findViewById(R.id.contact_edit);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                closeActivity();
                break;
            case R.id.submit_complaint_btn: {
                // getText is checked for null so an empty field becomes "" instead of failing on
                // toString.
                String contact = contactEdit.getText() == null ? "" : contactEdit.getText().toString();
                String content = contentEdit.getText() == null ? "" : contentEdit.getText().toString();

                // Whitespace-only text passes this check, because TextUtils.isEmpty only tests for
                // null or zero length.
                if (TextUtils.isEmpty(contact) || TextUtils.isEmpty(content)) {
                    ToastUtils.show(this, getString(R.string.fill_in_complaint_tips));
                } else {
                    ComplaintTeacherHandler complaintTeacherHandler = new ComplaintTeacherHandler(this, new ServerCallback() {
                        @Override
                        public void onResult(Object result, ServerErrorEntity error) {
                            handleComplaintResult((Boolean) result, error);
                        }

                        public void handleComplaintResult(Boolean result, ServerErrorEntity error) {
                            // The dialog is closed on every outcome, before the result is
                            // examined.
                            loadingManager.dismiss();

                            // Success needs a non-null true; a null or false result falls through
                            // to the server's message when it has one, else to the generic failure
                            // toast.
                            if (result != null && result) {
                                ToastUtils.show(ComplainTeacherActivity.this, getString(R.string.submit_complaint_success));
                                finish();
                            } else if (error != null && !TextUtils.isEmpty(error.msg)) {
                                ToastUtils.show(ComplainTeacherActivity.this, error.msg);
                            } else {
                                ToastUtils.show(ComplainTeacherActivity.this, getString(R.string.submit_complaint_fail));
                            }
                        }
                    });

                    // Reset before each show so every submission starts the dialog with a fresh
                    // state object.
                    loadingState.reset();
                    loadingManager.show(getSupportFragmentManager(), getTAG(), loadingState);
                    complaintTeacherHandler.complainTeacher(questionId, sessionId, contact, content, App.getUserInfoOrDefault().token);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back runs the default handling and then closeActivity, the same path the title-bar back
        // button takes.
        super.onBackPressed();
        closeActivity();
    }

    private void closeActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
