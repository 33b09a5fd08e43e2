/*
 * Lets the user reset a password by phone. The send button checks the number, requests an SMS code
 * and then starts a 60-second countdown that keeps the button disabled. The submit button checks
 * the phone, code and new password, parses the code as an integer, requests the reset and closes
 * the activity on success. Both requests share one loading dialog and one LoadingState. The state
 * is reset before each request and checked in each callback, so the result of a cancelled request
 * is ignored. Focus changes on the three fields show or hide their clear icons, and onDestroy
 * drops pending countdown messages.
 */
package com.lanvavik.weishi.student.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.handler.ResetPwdHandler;
import com.lanvavik.weishi.common.serverapi.handler.SendSmsHandler;
import com.lanvavik.weishi.common.util.StringUtils;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.BaseFragmentActivity;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.LoadingState;
import com.lanvavik.weishi.ui.util.ToastUtils;

public class ForgetPwdActivity extends BaseFragmentActivity implements OnClickListener, OnFocusChangeListener {

    /**
     * One dialog instance is reused for both the SMS request and the reset request. Each callback
     * dismisses it before it looks at the result.
     */
    LoadingDialog loadingDialog = LoadingDialog.newInstance();

    /**
     * This is passed to the dialog with each showLoading call and reset first, so a cancel flag
     * left from an earlier request does not suppress the next result.
     */
    LoadingState requestState = new LoadingState();

    private EditText phoneEdit, newPasswordEdit, codeEdit;

    private ImageView phoneClearIcon, passwordClearIcon, codeClearIcon;

    Button sendCodeButton;

    private Button submitButton;

    /**
     * Drives the resend countdown. Each message with what 1 carries the seconds left in arg1,
     * shows that count on the send button and posts the next value one second later. Starting at
     * 60, the button reads 60, 59 … 1. About 60 seconds later the message with 0 restores the
     * label and re-enables the button.
     */
    Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int count = msg.arg1;
                    if (count == 0) {
                        sendCodeButton.setClickable(true);
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setText(getString(R.string.send_code));
                    } else {
                        sendCodeButton.setText(String.valueOf(count) + getString(R.string.second));
                        countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(1, count - 1, 0), 1000L);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * The send button is disabled first so it can't be tapped again while the countdown runs. The
     * first message is sent at once rather than delayed, so the label changes immediately.
     */
    final void startCountdown() {
        sendCodeButton.setClickable(false);
        sendCodeButton.setEnabled(false);
        sendCodeButton.invalidate();

        countdownHandler.obtainMessage(1, 60, 0).sendToTarget();
    }

    final void closeActivity() {
        finish();
    }

    @Override
    protected String getTAG() {
        return "ForgetPwdActivity";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_name_btn:
                phoneEdit.setText("");
                break;
            case R.id.send_btn:
                String phone = phoneEdit.getText() == null ? "" : phoneEdit.getText().toString();

                // Empty or malformed numbers are rejected here with a toast, so neither a request
                // nor the dialog is started for them.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show(ForgetPwdActivity.this, getString(R.string.mobile_requried));
                } else if (!StringUtils.isPhoneNumber(phone)) {
                    ToastUtils.show(ForgetPwdActivity.this, getString(R.string.mobile_invalid));
                } else {
                    requestState.reset();
                    loadingDialog.showLoading(getSupportFragmentManager(), getTAG(), requestState);

                    // The callback runs once the server answers. Only when error is null is the
                    // code treated as sent and the countdown started, so a failed send leaves the
                    // button usable.
                    new SendSmsHandler(this, new ServerCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean is_ok, ServerErrorEntity error) {
                            loadingDialog.dismissLoading();
                            // The outcome of a cancelled request is dropped silently; the dialog
                            // has already been dismissed by this point.
                            if (requestState.isCancelled()) {
                                return;
                            }

                            if (error != null) {
                                ToastUtils.show(ForgetPwdActivity.this, error.msg);
                            } else {
                                ToastUtils.show(ForgetPwdActivity.this, getString(R.string.send_code_success));

                                startCountdown();
                            }
                        }

                    }).sendSms(phone, "ForgetPassword");

                }
                break;
            case R.id.del_code_btn:
                codeEdit.setText("");
                break;
            case R.id.del_pwd_btn:
                newPasswordEdit.setText("");
                break;
            case R.id.submit_btn:
                // Unlike the send path, this only checks that the phone number is not empty; it
                // does not check the format.
                String userId = phoneEdit.getText().toString();
                String codeStr = codeEdit.getText().toString();
                String pwd = newPasswordEdit.getText().toString();

                if (TextUtils.isEmpty(userId)) {
                    ToastUtils.show(ForgetPwdActivity.this, getString(R.string.mobile_requried));
                    break;
                }
                if (TextUtils.isEmpty(codeStr)) {
                    ToastUtils.show(ForgetPwdActivity.this, getString(R.string.code_requried));
                    break;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.show(ForgetPwdActivity.this, getString(R.string.new_pwd_required));
                    break;
                }

                // The code is sent as a number, so "0123" becomes 123. Text that is not a plain
                // int, such as "12a" or a value above Integer.MAX_VALUE, shows code_invalid and
                // sends no request.
                Integer code;
                try {
                    code = Integer.parseInt(codeStr);
                } catch (NumberFormatException e) {
                    ToastUtils.show(ForgetPwdActivity.this, getString(R.string.code_invalid));
                    break;
                }

                requestState.reset();
                loadingDialog.showLoading(getSupportFragmentManager(), getTAG(), requestState);

                new ResetPwdHandler(this, new ServerCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean is_ok, ServerErrorEntity error) {
                        loadingDialog.dismissLoading();
                        if (requestState.isCancelled()) {
                            return;
                        }

                        // Success is judged only by error being null; is_ok is not read. On
                        // success the activity closes without showing any further message.
                        if (error != null) {
                            ToastUtils.show(ForgetPwdActivity.this, error.msg);
                        } else {
                            closeActivity();
                        }
                    }
                }).resetPassword(userId, pwd, code);

                break;

            case R.id.back:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forget_pwd_layout);

        TextView view = (TextView) findViewById(R.id.title_name);
        view.setText(getString(R.string.forget_pwd));

        View backBtn = findViewById(R.id.back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        sendCodeButton = (Button) findViewById(R.id.send_btn);
        submitButton = (Button) findViewById(R.id.submit_btn);

        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        phoneEdit = (EditText) findViewById(R.id.name_input);
        newPasswordEdit = (EditText) findViewById(R.id.pwd_input);
        codeEdit = (EditText) findViewById(R.id.code_input);

        phoneEdit.setOnFocusChangeListener(this);
        newPasswordEdit.setOnFocusChangeListener(this);
        codeEdit.setOnFocusChangeListener(this);

        phoneClearIcon = (ImageView) findViewById(R.id.del_name_btn);
        passwordClearIcon = (ImageView) findViewById(R.id.del_pwd_btn);
        codeClearIcon = (ImageView) findViewById(R.id.del_code_btn);

        phoneClearIcon.setOnClickListener(this);
        passwordClearIcon.setOnClickListener(this);
        codeClearIcon.setOnClickListener(this);

        // Fills the phone field with the number held by App, so that field usually starts filled
        // in.
        phoneEdit.setText(App.getMobile());
    }

    @Override
    protected void onDestroy() {
        // Removes any queued countdown message so the handler does not update the send button
        // after the activity is destroyed.
        countdownHandler.removeMessages(1);

        super.onDestroy();
    }

    /**
     * Clear icons change only when a field gains or loses focus, based on whether the field holds
     * text at that moment. Typing alone doesn't change them, and hasFocus is not used.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        switch (v.getId()) {
            case R.id.name_input:
                if (phoneEdit.getText().toString().length() > 0) {
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneClearIcon.setVisibility(View.GONE);
                }
                break;
            case R.id.code_input:
                if (codeEdit.getText().toString().length() > 0) {
                    codeClearIcon.setVisibility(View.VISIBLE);
                } else {
                    codeClearIcon.setVisibility(View.GONE);
                }
                break;
            case R.id.pwd_input:
                if (newPasswordEdit.getText().toString().length() > 0) {
                    passwordClearIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIcon.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }

}
