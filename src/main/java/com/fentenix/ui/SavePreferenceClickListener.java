/*
 * Confirm handler for the card-choice dialog: it dismisses the dialog, saves the dialog's checked
 * state under the login start time, and finishes the payment activity with 1001.
 */
package com.fentenix.ui;

import android.content.DialogInterface;

import com.fentenix.auth.LoginController;
import com.fentenix.ui.widget.CommonDialog;

final class SavePreferenceClickListener implements
        android.content.DialogInterface.OnClickListener {
    final PayActivity payActivity;
    final CommonDialog cardChoice;

    SavePreferenceClickListener(PayActivity payActivity, CommonDialog cardChoice) {
        this.payActivity = payActivity;
        this.cardChoice = cardChoice;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // RemotePricingCallback reads this key with getChoice, so a saved true makes later pricing
        // with an empty transid for that start time skip the charge URL.
        if (cardChoice.isChecked()) {// 保存
            payActivity.payPrefs.saveChoice(LoginController.getInstance().startTime + "",
                    true);
        } else {
            payActivity.payPrefs.saveChoice(LoginController.getInstance().startTime + "",
                    false);
        }
        payActivity.finishWithCode(1001);
    }
}
