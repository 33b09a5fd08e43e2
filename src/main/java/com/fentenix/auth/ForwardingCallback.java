/*
 * Adapts a LoginListener result to a LoginHubCallback by adding the controller's startTime. That
 * value is read when the result arrives, not when this adapter is built.
 */
package com.fentenix.auth;

import com.fentenix.mpay.ifmgr.LoginHubCallback;
import com.fentenix.mpay.ifmgr.LoginListener;

final class ForwardingCallback
  implements LoginListener
{
  final LoginHubCallback listener;
  final LoginController session;
  
  ForwardingCallback(LoginController session, LoginHubCallback listener)
  {
    this.session = session;
    this.listener = listener;
  }
  
  @Override
  public final void onResult(int code, String message)
  {
    listener.onResult(code, message, session.startTime);
  }
}
