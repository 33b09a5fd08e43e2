/*
 * Fallback normaliser for a silent login. It forwards code 0 with its message, turns every other
 * code into 1 with an empty message, and logs which case happened.
 */
package com.fentenix.auth;

import com.fentenix.mpay.ifmgr.LoginListener;
import com.fentenix.pay.mobile.iapppaysecservice.utils.LogUtil;

final class SilentLoginFallback implements LoginListener
{
  final LoginListener callback;
  final LoginController session;
  
  SilentLoginFallback(LoginController session, LoginListener callback)
  {
    this.session = session;
    this.callback = callback;
  }
  
  @Override
  public final void onResult(int code, String message)
  {
    if (code == 0)
    {
      LogUtil.log("静默成功,进入批价");
      callback.onResult(0, message);
      return;
    }
    LogUtil.log("静默失败");
    callback.onResult(1, "");
  }
}
