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
  
  RegisterCompleteListener(LoginController paramLoginController, Activity paramActivity, String paramString, LoginListener paramLoginListener)
  {
    super(paramActivity, paramString);
    session = paramLoginController;
    callback = paramLoginListener;
  }
  
  @Override
  public final void onResult(int paramInt, String paramString1, String paramString2)
  {
    super.onResult(paramInt, paramString1, paramString2);
    LogUtil.log("注册完成:" + paramInt);
    if (paramInt == 0)
    {
      StatisticsUtil.onEvent("24108", null);
      session.accountNameHint = paramString2;
      if (!TextUtils.isEmpty(paramString2))
      {
        Toast.makeText(session.context, paramString1 + "注册成功！", 0).show();
        callback.onResult(0, paramString1);
        session.registerDialog.dismissDialog();
        session.registerDialog.reset();
        return;
      }
      LogUtil.log(paramString1 + "注册失败！");
      AccountCache.getInstance().invalidateByToken(session.context, paramString2);
      callback.onResult(1, paramString1);
      return;
    }
    HashMap localHashMap = new HashMap();
    localHashMap.put("retcode", "" + paramInt);
    StatisticsUtil.onEvent("24109", localHashMap);
    callback.onResult(1, "");
  }
}
