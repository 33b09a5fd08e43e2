/*
 * Reports the retried registration to the parent RetryRegisterCallback's callback. Code 0 passes
 * through with its message, and any other code becomes 1 with an empty message.
 */
package com.fentenix.auth;

import com.fentenix.mpay.ifmgr.LoginListener;
import com.fentenix.pay.mobile.iapppaysecservice.utils.LogUtil;

final class RetryRegisterSilentCallback
  implements LoginListener
{
  final RetryRegisterCallback parent;
  
  RetryRegisterSilentCallback(RetryRegisterCallback parent)
  {
    this.parent = parent;
  }
  
  @Override
  public final void onResult(int code, String message)
  {
    if (code == 0)
    {
      LogUtil.log("静默成功,进入批价");
      parent.callback.onResult(0, message);
      return;
    }
    LogUtil.log("静默失败");
    parent.callback.onResult(1, "");
  }
}
