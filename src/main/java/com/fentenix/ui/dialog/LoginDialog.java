/*
 * Builds a login form in code, with account and password fields and login and register buttons,
 * and reports each user action to a LoginViewListener as an action code. The dialog appears only
 * when setListener is called. release clears the listener so later clicks or cancels report
 * nothing, and dismissDialog closes the dialog only while it is showing.
 */
package com.fentenix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Account and password form of the pay SDK's login. It shows once a listener is set; a forced
 * login cannot be cancelled with the back key.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {
    private final EditText account;
    private final EditText password;
    private final Button login;
    private final Button register;
    private LoginViewListener listener;

    public LoginDialog(Context context, boolean force) {
        super(context);
        // When force is false the back key cancels the dialog and fires the cancel listener set
        // below, which reports action 2.
        setCancelable(!force);
        setTitle("登录");
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        account = new EditText(context);
        account.setHint("帐号");
        password = new EditText(context);
        password.setHint("密码");
        // The password variation masks the typed characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        login = new Button(context);
        login.setText("登录");
        register = new Button(context);
        register.setText("注册");
        root.addView(account);
        root.addView(password);
        root.addView(login);
        root.addView(register);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        setContentView(root);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                if (listener != null) {
                    // A cancel passes null account and token; every call from this dialog passes
                    // false for autoLogin.
                    listener.onLoginAction(2, null, null, false);
                }
            }
        });
    }

    public void setListener(LoginViewListener listener) {
        this.listener = listener;
        show();
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == login) {
            // Field text is sent as typed, untrimmed, so empty fields arrive as empty strings, not
            // null.
            listener.onLoginAction(0, account.getText().toString(), password.getText().toString(), false);
        } else {
            // Any click that is not on login, here the register button, becomes action 1.
            listener.onLoginAction(1, null, null, false);
        }
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    /** Drops the listener, so a closed dialog reports nothing more. */
    public void release() {
        listener = null;
    }
}
