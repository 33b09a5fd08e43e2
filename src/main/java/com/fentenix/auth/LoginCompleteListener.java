/*
 * Finishes a login attempt. It first closes the inherited progress dialog and stores the returned
 * token on the controller. On code 0 it records a success event, closes the controller's login
 * dialog and reports success to the callback. On any other code it records a failure event that
 * carries the code, and for auto-login it may drop the cached account.
 */
package com.fentenix.auth;

import android.app.Activity;

import com.fentenix.mpay.ifmgr.LoginListener;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StatisticsUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.LogUtil;

import java.util.HashMap;

final class LoginCompleteListener
  extends ProgressResultListener
{
  final boolean autoLogin;
  final LoginListener callback;
  final LoginController session;
  
  LoginCompleteListener(LoginController session, Activity activity, String message, LoginListener callback, boolean autoLogin)
  {
    super(activity, message);
    this.session = session;
    this.callback = callback;
    this.autoLogin = autoLogin;
  }
  
  @Override
  public final void onResult(int code, String message, String token)
  {
    super.onResult(code, message, token);
    LogUtil.log("登录完成:" + code);
    // The token is stored before the code is checked, so a failed result also overwrites
    // cachedToken, possibly with null.
    session.cachedToken = token;
    if (code == 0)
    {
      StatisticsUtil.onEvent("24102", null);
      session.loginDialog.dismissDialog();
      callback.onResult(0, message);
      return;
    }
    HashMap params = new HashMap();
    params.put("retcode", "" + code);
    StatisticsUtil.onEvent("24103", params);
    // Only during auto-login, and only for codes 100, 101, 102 or 998, the message string is
    // handed to invalidateByAccount as the account to drop. For example, code 101 with autoLogin
    // false leaves the cache untouched.
    if ((autoLogin) && ((code == 100) || (code == 101) || (code == 102) || (code == 998)))
    {
      AccountCache.getInstance().invalidateByAccount(session.context, message);
    }
  }
}
