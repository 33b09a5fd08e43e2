package com.fentenix.auth;

import android.app.Activity;

import com.fentenix.mpay.ifmgr.LoginListener;

final class RegisterProgressForwarder
  extends ProgressResultListener
{
  final LoginListener callback;
  final LoginController session;
  
  RegisterProgressForwarder(LoginController paramLoginController, Activity paramActivity, String paramString, LoginListener paramLoginListener)
  {
    super(paramActivity, paramString);
    session = paramLoginController;
    callback = paramLoginListener;
  }
  
  @Override
  public final void onResult(int code, String message, String token)
  {
    super.onResult(code, message, token);
    callback.onResult(code, message);
  }
}
