/*
 * Runs the student login screen, where a user signs in with a phone number and password or through
 * QQ login. Both paths share one loading dialog and one cancel state, call a server handler, and
 * end in handleLoginResult. That method drops results the user cancelled, and on a student login
 * it saves the user, posts a LoginEvent and opens the next screen. The activity registers with
 * EventCenter in onCreate and unregisters in onDestroy, so a LoginEvent with flag true from any
 * sender closes it. Holding the title for more than five seconds opens a configuration screen.
 */
package com.lanvavik.weishi.student.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.model.LoginEvent;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.serverapi.handler.LoginHandler;
import com.lanvavik.weishi.common.serverapi.handler.LoginWithQQHandler;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.util.StringUtils;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.student.login.LoginCallback;
import com.lanvavik.weishi.student.login.QqLogin;
import com.lanvavik.weishi.ui.activity.BaseFragmentActivity;
import com.lanvavik.weishi.ui.activity.ConfigActivity;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.LoadingState;
import com.lanvavik.weishi.ui.util.ToastUtils;

/** 用户登录界面 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnFocusChangeListener {
    // 相关控件
    private EditText accountEdit;
    private EditText passwordEdit;
    // 用户删除输入数据的按钮
    private ImageView clearAccountView;
    private ImageView clearPasswordView;
    // Loading效果
    LoadingDialog dialogManager = LoadingDialog.newInstance();
    LoadingState loadingState = new LoadingState();
    /**
     * Uptime in milliseconds of the last ACTION_DOWN on the title. It is -1 after a gesture ends
     * and 0 before the first press, and the > 0 check treats both as no press recorded.
     */
    long touchDownTime;
    /**
     * Stays -1 until onActivityResult with request code 1 supplies a school_id, and is passed
     * unchanged to loginWithQQ.
     */
    int schoolId;

    @Override
    protected String getTAG() {
        return "LoginActivity";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 returns with a school_id extra. On RESULT_OK the QQ login runs again with
        // it; any other result code only shows the fill-in hint. Every other request code goes to
        // the QQ SDK object through its method a, when that object exists.
        switch (requestCode) {
        // 获取学校id后重新登录
        case 1:
            if (resultCode != RESULT_OK) {
                ToastUtils.show(LoginActivity.this, getString(R.string.login_qq_fullfill_info_hint));
            } else {
                schoolId = data.getIntExtra("school_id", -1);
                login();
            }
            break;
        // QQ登录需要
        default:
            if (QqLogin.getTencent() != null) {
                QqLogin.getTencent().a(requestCode, resultCode, data);
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    public void onClick(View v) {
        // One listener serves the back title, both clear buttons, register, forget-password,
        // password login and QQ login, dispatched on the view id.
        switch (v.getId()) {
        // 退出界面
        case R.id.title_text_back:
            closeActivity();
            break;
        // 清空账号
        case R.id.clear_account:
            accountEdit.setText("");
            break;
        // 清空密码
        case R.id.clear_pwd:
            passwordEdit.setText("");
            break;
        // 注册
        case R.id.account_regist:
            Intent registIntent = new Intent(LoginActivity.this, RegisterActivity.class);
            // The register screen gets the typed account as intent_number only when it is
            // non-empty.
            String text = accountEdit.getText() == null ? "" : accountEdit.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                registIntent.putExtra("intent_number", text);
            }
            startActivity(registIntent);
            break;
        // 忘记密码
        case R.id.forget_pwd:
            Intent forgetPwd = new Intent(LoginActivity.this, ForgetPwdActivity.class);
            startActivity(forgetPwd);
            break;
        // 登陆
        case R.id.login_btn:
            String account = accountEdit.getText() == null ? "" : accountEdit.getText().toString();
            // The phone-number check runs before the emptiness check, so an account that fails it
            // shows the invalid-phone toast and the password is never read.
            if (!StringUtils.isPhoneNumber(account)) {
                ToastUtils.show(this, getString(R.string.student_login_qq_layout_invalid_phone));
                return;
            }
            String pwd = (passwordEdit.getText() == null ? "" : passwordEdit.getText().toString());
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                ToastUtils.show(LoginActivity.this, getResources().getString(R.string.login_activity_hint));
            } else {
                // Reset before show, so the isCanceled check in this request's callback reflects
                // only a cancel made during this request.
                loadingState.reset();
                dialogManager.show(getSupportFragmentManager(), getTAG(), loadingState);
                new LoginHandler(this, new ServerCallback<UserInfoEntity>() {

                    @Override
                    public void onResult(UserInfoEntity userInfo, ServerErrorEntity error) {
                        // If the user closed the loading dialog while waiting, the server result
                        // is dropped and no toast or navigation happens.
                        if (loadingState.isCanceled()) {
                            return;
                        }
                        handleLoginResult(userInfo, error);
                    }
                }).login(account, pwd);
            }
            break;
        // 使用QQ号码登录
        case R.id.login_with_qq:
            login();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // 从客户端保存的号码
        String account = App.getMobile();

        // 初始化布局显示
        TextView tvTitle = (TextView) findViewById(R.id.title_text_content);
        tvTitle.setText(getString(R.string.title_login));

        findViewById(R.id.title_text_back).setOnClickListener(this);
        Button loginBtn = (Button) findViewById(R.id.login_btn);
        Button registBtn = (Button) findViewById(R.id.account_regist);
        Button qqLoginBtn = (Button) findViewById(R.id.login_with_qq);
        TextView forgetPwd = (TextView) findViewById(R.id.forget_pwd);

        loginBtn.setOnClickListener(this);
        registBtn.setOnClickListener(this);
        qqLoginBtn.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);

        accountEdit = (EditText) findViewById(R.id.account_edit);
        accountEdit.setOnFocusChangeListener(this);
        accountEdit.setText(account);

        passwordEdit = (EditText) findViewById(R.id.pwd_edit);
        passwordEdit.setOnFocusChangeListener(this);

        clearAccountView = (ImageView) findViewById(R.id.clear_account);
        clearPasswordView = (ImageView) findViewById(R.id.clear_pwd);
        // The clear buttons start hidden; only onFocusChange shows them, so typing alone does not
        // change their visibility.
        clearAccountView.setVisibility(View.GONE);
        clearPasswordView.setVisibility(View.GONE);
        clearAccountView.setOnClickListener(this);
        clearPasswordView.setOnClickListener(this);

        schoolId = -1;
        // ACTION_DOWN returns true so the view goes on receiving this gesture's later events.
        // Example: down at 10000 ms and up at 16000 ms gives 6000 > 5000, so the config screen
        // opens; an up at 14000 ms does nothing.
        tvTitle.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownTime = SystemClock.uptimeMillis();
                    result = true;
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    long now = SystemClock.uptimeMillis();
                    if (touchDownTime > 0 && now - touchDownTime > 5000) {
                        // 进入配置界面
                        Intent intent = new Intent(LoginActivity.this, ConfigActivity.class);
                        startActivity(intent);

                    }
                    // Cleared after every UP or CANCEL, so a later UP with no recorded DOWN cannot
                    // open the config screen.
                    touchDownTime = -1;
                    break;

                default:
                    break;
                }
                return result;
            }
        });
        // Registered so that a successful login, including the one posted by handleLoginResult,
        // reaches onEventMainThread and closes this screen.
        EventCenter.register(this);
    }

    @Override
    protected void onDestroy() {
        EventCenter.unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(LoginEvent event) {
        Logger.debug(getTAG(), "receive user login event, value:" + event.flag);
        // Only a true flag finishes the screen; a false one is logged and ignored.
        if (event.flag) {
            // 登录成功，结束界面
            finish();
        }
    }

    public void onFocusChange(View v, boolean hasFocus) {
        // hasFocus is not read, so each field's clear button is refreshed on both gaining and
        // losing focus, shown only when that field holds text.
        switch (v.getId()) {
        case R.id.account_edit:
            String accountStr = accountEdit.getText().toString();
            if (accountStr.length() > 0) {
                clearAccountView.setVisibility(View.VISIBLE);
            } else {
                clearAccountView.setVisibility(View.GONE);
            }
            break;
        case R.id.pwd_edit:
            String pwdStr = passwordEdit.getText().toString();
            if (pwdStr.length() > 0) {
                clearPasswordView.setVisibility(View.VISIBLE);
            } else {
                clearPasswordView.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }

    // 使用QQ登录
    private void login() {
        // QQ login runs in two waits. The dialog shows while the QQ SDK authenticates and closes
        // when it answers. A cancel or a missing openId or accessToken stops there. Otherwise the
        // dialog reopens and the server is called with the access token and schoolId.
        loadingState.reset();
        dialogManager.show(getSupportFragmentManager(), getTAG(), loadingState);
        QqLogin.login(LoginActivity.this, new LoginCallback() {

            @Override
            public void onLoginResult(String openId, String accessToken, String expiresIn, String nickname,
                    String photo) {
                dialogManager.dismiss();
                // 判断缺省。用户可以在Loading等待时，点击按钮关闭。
                if (loadingState.isCanceled()) {
                    return;
                }
                // 获取失败
                if (openId == null || accessToken == null) {
                    ToastUtils.show(LoginActivity.this, getString(R.string.login_activity_qq_msg_failed));
                    return;
                }
                // The server call is a new wait that the user can cancel on its own, so the state
                // is reset again.
                loadingState.reset();
                dialogManager.show(getSupportFragmentManager(), getTAG(), loadingState);
                // Nickname and photo are saved before the server answers, so they stay stored even
                // if the server login then fails.
                App.saveUsername(nickname);
                App.saveUserHeadPic(photo);
                // 调用服务器
                new LoginWithQQHandler(LoginActivity.this, new ServerCallback<UserInfoEntity>() {

                    @Override
                    public void onResult(UserInfoEntity userInfo, ServerErrorEntity error) {
                        dialogManager.dismiss();
                        // 判断缺省。用户可以在Loading等待时，点击按钮关闭。
                        if (loadingState.isCanceled()) {
                            return;
                        }
                        handleLoginResult(userInfo, error);
                    }
                }).loginWithQQ(accessToken, schoolId);
            }
        }, true);
    }

    // 处理登录结果
    final void handleLoginResult(UserInfoEntity userInfo, ServerErrorEntity error) {
        // Checks run in this order: no userInfo gives the server's error message, or a generic
        // error when there is none; a missing token gives the generic error; an accountType equal
        // to "Student" succeeds; any other type, such as "Teacher" with a token, gets the
        // not-a-student toast.
        dialogManager.dismiss();
        if (loadingState.isCanceled()) {
            return;
        }
        if (userInfo == null) {
            if (error == null || TextUtils.isEmpty(error.msg)) {
                ToastUtils.show(LoginActivity.this, getString(R.string.server_error));
            } else {
                ToastUtils.show(LoginActivity.this, error.msg);
            }
        } else if (userInfo.token == null) {
            ToastUtils.show(LoginActivity.this, getString(R.string.server_error));
        } else if (userInfo.accountType != null && userInfo.accountType.equals("Student")) {
            // The user info is saved before the event is posted and before the next screen starts,
            // so both can read it.
            App.saveUserInfo(userInfo);
            LoginEvent event = new LoginEvent();
            event.flag = true;
            EventCenter.post(event);
            // Status 0 opens the profile screen with fullfill true; any other status opens
            // MainActivity with FLAG_ACTIVITY_CLEAR_TOP so that it sits on top.
            if (userInfo.status == 0) {
                Intent intent = new Intent(this, UserInfoActivity.class);
                intent.putExtra("fullfill", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                // 清除栈顶，回到主界面
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            closeActivity();
        } else {
            ToastUtils.show(this, getString(R.string.login_server_error_no_student));
        }
    }

    // 关闭登录界面
    private void closeActivity() {
        finish();
    }
}
