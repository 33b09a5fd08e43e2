/*
 * Wraps an AlertDialog.Builder whose content view is a single remember checkbox. Each setter
 * forwards to the builder and returns this for chaining, and show builds and displays the dialog.
 * isChecked reads the checkbox, so a button listener can learn whether the user ticked it.
 */
package com.fentenix.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Message dialog with a "remember" box, built with chained setters and then shown.
 */
public class CommonDialog {
    private final AlertDialog.Builder builder;
    private final CheckBox remember;

    public CommonDialog(Context context) {
        builder = new AlertDialog.Builder(context);
        remember = new CheckBox(context);
        remember.setText("记住选择");
        builder.setView(remember);
    }

    public CommonDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public CommonDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public CommonDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public CommonDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    /**
     * Reads the checkbox's live state, which stays readable after the dialog has closed.
     */
    public boolean isChecked() {
        return remember.isChecked();
    }

    public void show() {
        builder.show();
    }
}
