/*
 * Passes a three-argument result on to a two-argument LoginListener. The inherited no-op handler
 * runs first, and then only the code and message go on to the listener, so the token is dropped.
 */
package com.fentenix.auth;

import com.fentenix.mpay.ifmgr.LoginListener;

final class EmptyForwarder
  extends EmptyResultListener
{
  final LoginListener callback;
  final LoginController session;
  
  EmptyForwarder(LoginController session, LoginListener callback)
  {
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
