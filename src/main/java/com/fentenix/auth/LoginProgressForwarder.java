package com.fentenix.auth;

import android.app.Activity;

import com.fentenix.mpay.ifmgr.LoginListener;

final class LoginProgressForwarder
  extends ProgressResultListener
{
  final LoginListener callback;
  final LoginController session;
  
  LoginProgressForwarder(LoginController paramLoginController, Activity paramActivity, String paramString, LoginListener paramLoginListener)
  {
    super(paramActivity, paramString);
    session = paramLoginController;
    callback = paramLoginListener;
  }
  
  @Override
  public final void onResult(int paramInt, String paramString1, String paramString2)
  {
    super.onResult(paramInt, paramString1, paramString2);
    callback.onResult(paramInt, paramString1);
  }
}
