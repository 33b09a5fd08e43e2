/*
 * Builds a register form in code and hands its result to a RegisterViewListener: the ok button
 * reports true with the typed account and password, the cancel button reports false with nulls.
 * Nothing is shown until setListener; reset empties both fields for another try, and release stops
 * any further reports.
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
 * Account and password form of the pay SDK's register. It shows once a listener is set; a forced
 * register cannot be cancelled with the back key.
 */
public class RegisterDialog extends Dialog implements View.OnClickListener {
    private final EditText account;
    private final EditText password;
    private final Button ok;
    private RegisterViewListener listener;

    public RegisterDialog(Context context, boolean force, boolean isLogin) {
        super(context);
        // No cancel listener is set here, unlike LoginDialog, so a back-key cancel closes the
        // dialog without reporting to the listener.
        setCancelable(!force);
        // isLogin changes only the title; the ok button still reads register and reports through
        // onRegisterResult.
        setTitle(isLogin ? "登录" : "注册");
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        account = new EditText(context);
        account.setHint("帐号");
        password = new EditText(context);
        password.setHint("密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ok = new Button(context);
        ok.setText("注册");
        Button cancel = new Button(context);
        cancel.setText("取消");
        root.addView(account);
        root.addView(password);
        root.addView(ok);
        root.addView(cancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        setContentView(root);
    }

    public void setListener(RegisterViewListener listener) {
        this.listener = listener;
        show();
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == ok) {
            // Field text is passed untrimmed; empty fields give empty strings rather than null.
            listener.onRegisterResult(true, account.getText().toString(), password.getText().toString());
        } else {
            // Every click other than ok, here the cancel button, reports false.
            listener.onRegisterResult(false, null, null);
        }
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    /** Clears the form. */
    public void reset() {
        account.setText("");
        password.setText("");
    }

    /** Drops the listener, so a closed dialog reports nothing more. */
    public void release() {
        listener = null;
    }
}
