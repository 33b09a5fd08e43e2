/*
 * Registration screen: the user enters a phone number and a password, which are checked and then
 * sent through RegisterHandler while a loading dialog is shown. On success, the returned user is
 * saved with App.saveUserInfo and a LoginEvent with flag true is posted on EventCenter.
 * UserInfoActivity is then opened with the fullfill and register extras, and this screen finishes.
 * Both inputs use this activity as their focus listener, which shows or hides the clear icon next
 * to each field.
 */
package com.lanvavik.weishi.student.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.Intent;

import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.model.LoginEvent;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.serverapi.handler.RegisterHandler;
import com.lanvavik.weishi.common.util.StringUtils;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.BaseFragmentActivity;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.LoadingState;
import com.lanvavik.weishi.ui.util.ToastUtils;

public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private EditText accountInput;

    private ImageView clearAccountButton;

    private EditText passwordInput;

    private ImageView clearPasswordButton;

    /**
     * Shared loading dialog, shown before the register request and dismissed at the start of its
     * callback.
     */
    LoadingDialog loadingDialog = LoadingDialog.getInstance();

    /**
     * Reset before each request; if it is cancelled, the callback ignores the result.
     */
    LoadingState loadingTask = new LoadingState();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        TextView textViewTitle = (TextView) findViewById(R.id.header_layout_title);
        textViewTitle.setText(getString(R.string.title_register));
        findViewById(R.id.header_layout_back).setVisibility(View.VISIBLE);
        findViewById(R.id.header_layout_back).setOnClickListener(this);

        accountInput = (EditText) findViewById(R.id.activity_register_account);
        accountInput.setOnFocusChangeListener(this);

        passwordInput = (EditText) findViewById(R.id.activity_register_password);
        passwordInput.setOnFocusChangeListener(this);

        // A phone number passed as intent_number pre-fills the account field; a missing or empty
        // extra leaves the field blank.
        String phoneNumber = getIntent().getStringExtra("intent_number");
        if (!TextUtils.isEmpty(phoneNumber)) {
            accountInput.setText(phoneNumber);
        }

        clearAccountButton = (ImageView) findViewById(R.id.activity_register_clear_account_button);
        clearPasswordButton = (ImageView) findViewById(R.id.activity_register_clear_password_button);
        // Both clear icons start hidden, even when the account is pre-filled; they appear only
        // after a focus change on a non-empty field.
        clearAccountButton.setVisibility(View.GONE);
        clearPasswordButton.setVisibility(View.GONE);
        clearAccountButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);

        ((Button) findViewById(R.id.activity_register_button)).setOnClickListener(this);
    }

    @Override
    protected String getTAG() {
        return "RegisterActivity";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_layout_back:
                finish();
                break;
            case R.id.activity_register_clear_account_button:
                accountInput.setText("");
                break;
            case R.id.activity_register_clear_password_button:
                passwordInput.setText("");
                break;
            case R.id.activity_register_button:
                String phone;
                String password;

                // Null text is treated as an empty string.
                phone = (accountInput.getText() == null ? "" : accountInput.getText().toString());
                password = (passwordInput.getText() == null ? "" : passwordInput.getText().toString());

                // The phone format check runs first, so the empty-field message is reached only
                // when the phone passes the format check.
                if (!StringUtils.isPhoneNumber(phone)) {
                    ToastUtils.show(RegisterActivity.this, getString(R.string.hint_username_format));
                    break;
                }

                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
                    ToastUtils.show(this, getResources().getString(R.string.err_login_parameter));
                    break;
                }

                // Reset before show, so a cancel from an earlier attempt does not hide this
                // result.
                loadingTask.reset();
                loadingDialog.show(getSupportFragmentManager(), getTAG(), loadingTask);

                new RegisterHandler(RegisterActivity.this, new ServerCallback() {
                    @Override
                    public void onResult(Object data, ServerErrorEntity error) {
                        onUserInfoResult((UserInfoEntity) data, error);
                    }

                    public void onUserInfoResult(UserInfoEntity data, ServerErrorEntity error) {
                        loadingDialog.dismiss();

                        // A cancelled dialog drops the result, even a successful registration, and
                        // the user stays on this screen.
                        if (loadingTask.isCancelled()) {
                            return;
                        }

                        // On failure, the server's message is shown when it has one; otherwise the
                        // generic registration failure is shown.
                        if (data == null) {
                            if (error != null && !TextUtils.isEmpty(error.msg)) {
                                ToastUtils.show(RegisterActivity.this, error.msg);
                            } else {
                                ToastUtils.show(RegisterActivity.this, getString(R.string.err_register_fail));
                            }
                        } else {
                            // The user is saved before the LoginEvent is posted and before
                            // UserInfoActivity starts.
                            App.saveUserInfo(data);
                            LoginEvent event = new LoginEvent();
                            event.flag = true;
                            EventCenter.post(event);

                            // 注册成功，完善用户信息
                            Intent intent = new Intent(RegisterActivity.this, UserInfoActivity.class);
                            intent.putExtra("fullfill", true);
                            intent.putExtra("register", true);
                            startActivity(intent);
                            finish();
                        }
                    }
                }).register(phone, password, -1, "Student", null);
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gaining and losing focus. Each icon reflects its field's text at that
        // moment and does not change while the user types.
        switch (v.getId()) {
            case R.id.activity_register_account:
                if (accountInput.getText().toString().length() > 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.GONE);
                }
                break;
            case R.id.activity_register_password:
                if (passwordInput.getText().toString().length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
                break;
        }
    }
}
