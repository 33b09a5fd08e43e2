/*
 * Base listener that shows a non-cancelable progress dialog when it is constructed and closes the
 * dialog when a result arrives.
 */
package com.fentenix.auth;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressResultListener implements ResultListener
{
  private Activity activity;
  private ProgressDialog dialog;
  
  public ProgressResultListener(Activity activity, String message)
  {
    // With a null activity no dialog is created, so dismissDialog and onResult do nothing.
    if (activity == null) {
      return;
    }
    this.activity = activity;
    dialog = new ProgressDialog(this.activity);
    dialog.setCancelable(false);
    dialog.setMessage(message);
    // If the activity is already finishing, the dialog is created but never shown.
    if (!this.activity.isFinishing()) {
      dialog.show();
    }
  }
  
  public void dismissDialog()
  {
    if ((dialog != null) && (dialog.isShowing())) {
      dialog.dismiss();
    }
  }
  
  @Override
  public void onResult(int code, String message, String token)
  {
    // The dialog is closed only while the activity is still alive.
    if ((activity != null) && (!activity.isFinishing())) {
      dismissDialog();
    }
  }
}
