/*
 * Adapts the action callback so that triggering it ends the call screen through normalFinish(true)
 * on the shared call activity.
 */
package com.lanvavik.weishi.whiteboard.activity;

import com.lanvavik.weishi.ui.listener.OnActionListener;

 class ActionCallbackAdapter implements OnActionListener {
    final CallActivityBase callActivity;

    ActionCallbackAdapter(CallActivityBase callActivity){
        this.callActivity = callActivity;
    }

    @Override
    public void onAction() {
        this.callActivity.normalFinish(true);
    }
}
