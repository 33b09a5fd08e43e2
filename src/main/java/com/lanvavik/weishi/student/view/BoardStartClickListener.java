/*
 * Handles the other button of the whiteboard help dialog. It starts the call through sendCallInit
 * without storing the help flag, so the dialog appears again on the next launch.
 */
package com.lanvavik.weishi.student.view;

import android.content.DialogInterface;

class BoardStartClickListener implements DialogInterface.OnClickListener {
    final OnlineBoardActivity activity;

    BoardStartClickListener(OnlineBoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sendCallInit();
    }

}
