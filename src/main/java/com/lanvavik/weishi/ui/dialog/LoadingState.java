package com.lanvavik.weishi.ui.dialog;

import com.lanvavik.weishi.ui.listener.OnActionListener;

/**
 * Cancel flag of one request shown under a LoadingDialog: cleared before the request, set when the
 * user cancels the dialog, read by the request's callback to drop a late result. The optional
 * listener hears the cancel.
 */
public class LoadingState {
    private boolean canceled;
    private final OnActionListener listener;

    public LoadingState() {
        this(null);
    }

    public LoadingState(OnActionListener listener) {
        this.listener = listener;
    }

    public void reset() {
        canceled = false;
    }

    public void prepare() {
        reset();
    }

    public void start() {
        reset();
    }

    public void startLoading() {
        reset();
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isCancelled() {
        return canceled;
    }

    /** Read where the other callers read isCancelled: true means the result is dropped. */
    public boolean isLoading() {
        return canceled;
    }

    void cancel() {
        canceled = true;
        if (listener != null) {
            listener.onAction();
        }
    }
}
