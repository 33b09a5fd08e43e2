/*
 * When a login fails, it retries once through the controller with the register flag false. Success
 * passes straight through with its message.
 */
package com.fentenix.auth;

import com.fentenix.payment.request.PayRequestManager;
import com.fentenix.mpay.ifmgr.LoginListener;

final class RetryLoginCallback implements LoginListener
{
  final LoginListener callback;
  final LoginController session;
  
  RetryLoginCallback(LoginController session, LoginListener callback)
  {
    this.session = session;
    this.callback = callback;
  }
  
  @Override
  public final void onResult(int code, String message)
  {
    if (code == 0)
    {
      callback.onResult(0, message);
      return;
    }
    // Codes 101 and 102 first drop the cache entry for the controller's cachedToken, using the
    // controller's context.
    if ((code == 101) || (code == 102))
    {
      AccountCache.getInstance().invalidateByToken(session.context, session.cachedToken);
    }
    // The pre-fetched data is reset to empty before the retry starts.
    PayRequestManager.getInstance().setPreGetData("");
    // RetryLoginSilentCallback reports the retry's outcome to this object's callback and does not
    // retry again.
    session.loginWithListener(new RetryLoginSilentCallback(this), false);
  }
}
