/*
 * Shows a progress dialog with the given message while a register request runs. When the result
 * arrives, it closes the dialog through the base class and then passes the code and message,
 * without the token, to the LoginListener.
 */
package com.fentenix.auth;

import android.app.Activity;

import com.fentenix.mpay.ifmgr.LoginListener;

final class RegisterProgressForwarder
  extends ProgressResultListener
{
  final LoginListener callback;
  final LoginController session;
  
  RegisterProgressForwarder(LoginController session, Activity activity, String message, LoginListener callback)
  {
    super(activity, message);
    this.session = session;
    this.callback = callback;
  }
  
  @Override
  public final void onResult(int code, String message, String token)
  {
    super.onResult(code, message, token);
    callback.onResult(code, message);
  }
}
