/*
 * Finishes a registration. It closes the inherited progress dialog and then reports to the
 * callback with 0 for success or 1 for any failure. Success needs both code 0 and a non-empty
 * token, and it shows a toast before notifying the callback. Only after notifying does it close
 * and reset the controller's register dialog.
 */
package com.fentenix.auth;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.mpay.ifmgr.LoginListener;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StatisticsUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.LogUtil;

import java.util.HashMap;

final class RegisterCompleteListener
  extends ProgressResultListener
{
  final LoginListener callback;
  final LoginController session;
  
  RegisterCompleteListener(LoginController session, Activity activity, String message, LoginListener callback)
  {
    super(activity, message);
    this.session = session;
    this.callback = callback;
  }
  
  @Override
  public final void onResult(int code, String message, String token)
  {
    super.onResult(code, message, token);
    LogUtil.log("注册完成:" + code);
    if (code == 0)
    {
      StatisticsUtil.onEvent("24108", null);
      session.cachedToken = token;
      // Code 0 with an empty token is treated as a failure: the account cache entry for that token
      // is invalidated and 1 is reported with the message.
      if (!TextUtils.isEmpty(token))
      {
        Toast.makeText(session.context, message + "注册成功！", Toast.LENGTH_SHORT).show();
        callback.onResult(0, message);
        session.registerDialog.dismissDialog();
        session.registerDialog.reset();
        return;
      }
      LogUtil.log(message + "注册失败！");
      AccountCache.getInstance().invalidateByToken(session.context, token);
      callback.onResult(1, message);
      return;
    }
    // A non-zero code records an event that carries the code, then reports 1 with an empty
    // message.
    HashMap params = new HashMap();
    params.put("retcode", "" + code);
    StatisticsUtil.onEvent("24109", params);
    callback.onResult(1, "");
  }
}
