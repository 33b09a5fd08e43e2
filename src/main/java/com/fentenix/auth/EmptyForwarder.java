package com.fentenix.auth;

import com.fentenix.mpay.ifmgr.LoginListener;

final class EmptyForwarder
  extends EmptyResultListener
{
  final LoginListener callback;
  final LoginController session;
  
  EmptyForwarder(LoginController paramLoginController, LoginListener paramLoginListener)
  {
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
