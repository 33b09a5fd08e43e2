package com.lanvavik.weishi.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Modal progress dialog shown while a request runs. Cancelling it (back key) marks the LoadingState
 * it was shown with and tells its OnActionListener. Showing it again while it is up only changes the
 * message and state; dismissing it when it is not up does nothing.
 */
public class LoadingDialog extends DialogFragment {
    private String message;
    private LoadingState state;
    private OnActionListener actionListener;
    private boolean showing;

    public static LoadingDialog newInstance() {
        return new LoadingDialog();
    }

    public static LoadingDialog getInstance() {
        return new LoadingDialog();
    }

    public static LoadingDialog create() {
        return new LoadingDialog();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        showWith(manager, tag, null, null, null);
    }

    public void show(FragmentManager manager, String tag, LoadingState state) {
        showWith(manager, tag, null, state, null);
    }

    public void show(FragmentManager manager, String tag, String message, LoadingState state) {
        showWith(manager, tag, message, state, null);
    }

    public void show(FragmentManager manager, String tag, OnActionListener listener) {
        showWith(manager, tag, null, null, listener);
    }

    public void showLoading(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    public void showLoading(FragmentManager manager, String tag, LoadingState state) {
        show(manager, tag, state);
    }

    public void showLoading(FragmentManager manager, String tag, String message, LoadingState state) {
        show(manager, tag, message, state);
    }

    private void showWith(FragmentManager manager, String tag, String message, LoadingState state,
                          OnActionListener listener) {
        this.message = message;
        this.state = state;
        if (showing) {
            if (getDialog() != null) {
                ((ProgressDialog) getDialog()).setMessage(message);
            }
            return;
        }
        this.actionListener = listener;
        showing = true;
        super.show(manager, tag);
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void dismiss() {
        if (showing) {
            showing = false;
            dismissAllowingStateLoss();
        }
    }

    public void dismissLoading() {
        dismiss();
    }

    public void hideLoading() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One the system re-creates with its activity belongs to no request and nothing would
        // dismiss it, so it stays without a dialog.
        if (savedInstanceState != null) {
            setShowsDialog(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        showing = false;
        if (state != null) {
            state.cancel();
        }
        if (actionListener != null) {
            actionListener.onCancel();
        }
    }
}
