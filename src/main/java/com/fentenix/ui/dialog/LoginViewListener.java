package com.fentenix.ui.dialog;

/**
 * Actions of the login dialog: 0 log in, 1 go to register, 2 cancel.
 */
public interface LoginViewListener {
    void onLoginAction(int action, String username, String token, boolean autoLogin);
}
