package com.lanvavik.weishi.student.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.student.view.OnlineBoardActivity;
import com.lanvavik.weishi.whiteboard.widget.OnlineBoardView;

/**
 * The student's online board inside OnlineBoardActivity: the room is the call's source user, and
 * a double-clicked picture opens in the activity's image detail screen. Drawing is locked while
 * the call is paused.
 */
public class WhiteBoardView extends OnlineBoardView {

    public WhiteBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts the board's threads; the call starts only when this succeeds.
     */
    public boolean isReady() {
        return startBoard();
    }

    public void activate() {
        lockTouch();
    }

    public void deactivate() {
        unlockTouch();
    }

    @Override
    protected String getUploadToken() {
        return BaseApp.getToken("weishiimage");
    }

    /**
     * A failed upload already removed its picture (message 3 of sendPictureUrl); nothing else to drop.
     */
    @Override
    protected void clearSelfRedo() {
    }

    @Override
    protected int getUserId() {
        return BaseApp.getUserInfoOrDefault().userId;
    }

    @Override
    protected int getRoomId() {
        return ((OnlineBoardActivity) getContext()).getSourceUid();
    }

    @Override
    protected String getBoardImagePath() {
        return BaseApp.getBoardImageDir();
    }

    @Override
    protected void openImage(String path) {
        ((OnlineBoardActivity) getContext()).handleWebSocketMessage(path);
    }
}
