/*
 * Handles the end of the login UI. It ends the server session, records an event holding the
 * controller's startTime, forwards the code and message with that startTime to the hub callback,
 * and then reports the message along with the global app id. The session is ended before the hub
 * callback runs, whatever the result code.
 */
package com.fentenix.auth;

import android.app.Activity;

import com.fentenix.global.GlobalData;
import com.fentenix.mpay.ifmgr.LoginHubCallback;
import com.fentenix.mpay.ifmgr.LoginListener;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StatisticsUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.LogUtil;
import com.fentenix.report.LoginReporter;

import java.util.HashMap;

final class LoginUiCallback implements LoginListener
{
  final Activity activity;
  final LoginHubCallback listener;
  final LoginController session;
  
  LoginUiCallback(LoginController session, Activity activity, LoginHubCallback listener)
  {
    this.session = session;
    this.activity = activity;
    this.listener = listener;
  }
  
  @Override
  public final void onResult(int code, String message)
  {
    LogUtil.log("loginUI onCallBack");
    LoginManager.getInstance().endSession(activity);
    HashMap params = new HashMap();
    params.put("msg", "" + session.startTime);
    StatisticsUtil.onEvent("12500", params);
    listener.onResult(code, message, session.startTime);
    LoginReporter.report(activity, GlobalData.getInstance().appId, message, "2");
  }
}
