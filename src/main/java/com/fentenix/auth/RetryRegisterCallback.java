/*
 * When a registration fails, it retries once through loginWithListener with the flag true. Success
 * passes straight through with its message.
 */
package com.fentenix.auth;

import android.app.Activity;

import com.fentenix.payment.request.PayRequestManager;
import com.fentenix.mpay.ifmgr.LoginListener;

final class RetryRegisterCallback implements LoginListener
{
  final Activity activity;
  final LoginListener callback;
  final LoginController session;
  
  RetryRegisterCallback(LoginController session, LoginListener callback, Activity activity)
  {
    this.session = session;
    this.callback = callback;
    this.activity = activity;
  }
  
  @Override
  public final void onResult(int code, String message)
  {
    if (code == 0)
    {
      callback.onResult(0, message);
      return;
    }
    // Codes 101 and 102 drop the cache entry for the controller's cachedToken, using this object's
    // activity rather than the controller's context.
    if ((code == 101) || (code == 102))
    {
      AccountCache.getInstance().invalidateByToken(activity, session.cachedToken);
    }
    PayRequestManager.getInstance().setPreGetData("");
    // RetryRegisterSilentCallback delivers the retry's outcome and does not retry again.
    session.loginWithListener(new RetryRegisterSilentCallback(this), true);
  }
}
