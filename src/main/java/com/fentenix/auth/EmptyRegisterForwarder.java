/*
 * Same as the plain forwarder, except that the inherited handler gets the controller's cachedToken
 * instead of the token passed in. The listener still receives only the code and message.
 */
package com.fentenix.auth;

import com.fentenix.mpay.ifmgr.LoginListener;

final class EmptyRegisterForwarder
  extends EmptyResultListener
{
  final LoginListener callback;
  final LoginController session;
  
  EmptyRegisterForwarder(LoginController session, LoginListener callback)
  {
    this.session = session;
    this.callback = callback;
  }
  
  @Override
  public final void onResult(int code, String message, String token)
  {
    super.onResult(code, message, session.cachedToken);
    callback.onResult(code, message);
  }
}
