/*
 * Handles the positive button of the whiteboard help dialog. It records in the shared preferences
 * that the help was seen and then starts the call, so later launches skip the dialog.
 */
package com.lanvavik.weishi.student.view;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class BoardHelpClickListener implements DialogInterface.OnClickListener {
    final OnlineBoardActivity activity;
    final SharedPreferences preferences;

    BoardHelpClickListener(OnlineBoardActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // commit() writes synchronously; OnlineBoardActivity.onCreate reads this same "board_help"
        // key and calls sendCallInit directly once it is true.
        preferences.edit().putBoolean("board_help", true).commit();
        activity.sendCallInit();
    }

}
