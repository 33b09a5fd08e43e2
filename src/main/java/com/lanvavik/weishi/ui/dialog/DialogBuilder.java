/*
 * Builds an AlertDialog with a title, a message and two buttons, without showing it. createDialog
 * and showConfirm pass their arguments unchanged to create, so all three return the same dialog
 * for the same input.
 */
package com.lanvavik.weishi.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Two-button dialogs: the first button text goes with the first listener (positive button), the
 * second with the second (negative button). The caller shows the result.
 */
public class DialogBuilder {

    public static AlertDialog create(Context context, String title, String message,
                                     String positiveText, String negativeText,
                                     DialogInterface.OnClickListener positiveListener,
                                     DialogInterface.OnClickListener negativeListener) {
        // Either listener may be null; the platform dialog then simply closes when that button is
        // tapped. The order of setters does not matter, since the builder only collects values
        // until create.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }

    public static AlertDialog createDialog(Context context, String title, String message,
                                           String positiveText, String negativeText,
                                           DialogInterface.OnClickListener positiveListener,
                                           DialogInterface.OnClickListener negativeListener) {
        // Same as create, argument for argument.
        return create(context, title, message, positiveText, negativeText, positiveListener, negativeListener);
    }

    public static AlertDialog showConfirm(Context context, String title, String message,
                                          String positiveText, String negativeText,
                                          DialogInterface.OnClickListener positiveListener,
                                          DialogInterface.OnClickListener negativeListener) {
        // Does not show the dialog either; the caller must call show() on the result.
        return create(context, title, message, positiveText, negativeText, positiveListener, negativeListener);
    }
}
