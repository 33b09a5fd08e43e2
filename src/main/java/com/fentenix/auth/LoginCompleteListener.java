package com.fentenix.auth;

import android.app.Activity;

import com.fentenix.mpay.ifmgr.LoginListener;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StatisticsUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.LogUtil;

import java.util.HashMap;

final class LoginCompleteListener
  extends ProgressResultListener
{
  final boolean autoRetry;
  final LoginListener callback;
  final LoginController session;
  
  LoginCompleteListener(LoginController paramLoginController, Activity paramActivity, String paramString, LoginListener paramLoginListener, boolean paramBoolean)
  {
    super(paramActivity, paramString);
    session = paramLoginController;
    callback = paramLoginListener;
    autoRetry = paramBoolean;
  }
  
  @Override
  public final void onResult(int paramInt, String paramString1, String paramString2)
  {
    super.onResult(paramInt, paramString1, paramString2);
    LogUtil.log("登录完成:" + paramInt);
    session.accountNameHint = paramString2;
    if (paramInt == 0)
    {
      StatisticsUtil.onEvent("24102", null);
      session.loginDialog.dismissDialog();
      callback.onResult(0, paramString1);
      return;
    }
    HashMap localHashMap = new HashMap();
    localHashMap.put("retcode", "" + paramInt);
    StatisticsUtil.onEvent("24103", localHashMap);
    if ((autoRetry) && ((paramInt == 100) || (paramInt == 101) || (paramInt == 102) || (paramInt == 998)))
    {
      AccountCache.getInstance().invalidateByAccount((Activity) session.context, paramString1);
    }
  }
}
