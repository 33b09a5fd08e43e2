/*
 * Turns touches on the whiteboard into drawing, panning, zooming, click and double-click
 * callbacks, and runs picture compression and upload on a background thread. One finger draws a
 * path that starts on down and finishes on up. A second pointer moves touchMode into multi-point
 * states, where each move is judged a pinch or a pan, and the path begun on down is removed at up.
 * Double clicks pass through callbackHandler tagged with touchDownId. onPictureStarted queues
 * images to uploadHandler, whose results return via sendPictureUrl or MSG_SEND_PIC to mainHandler.
 */
package com.lanvavik.weishi.whiteboard.widget;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.common.task.TransferListener;
import com.lanvavik.weishi.common.task.UploadTask;
import com.lanvavik.weishi.common.util.BitmapUtils;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.util.NetworkUtils;
import com.lanvavik.weishi.whiteboard.action.Action;
import com.lanvavik.weishi.whiteboard.action.PathAction;

import java.io.File;

public abstract class BoardView extends BaseBoardView {

    private static final String TAG = "TouchableBoardView";
    /**
     * Sent to the inherited mainHandler with the image id in arg1 and 0 in arg2 when compression
     * fails before the upload starts.
     */
    private static final int MSG_SEND_PIC = 3;
    private static final int MSG_CALLBACK_CLICK = 6;
    private static final int MSG_UPLOAD_PIC = 11;

    private static int clickRadius = 10; // 点击半径，构造时从 dp 换算为 px
    /**
     * Static, so the gesture state is shared by every BoardView instance rather than kept per
     * view.
     */
    private static TouchMode touchMode = TouchMode.DRAW_POINTS;
    /**
     * Positions of pointer 0 and pointer 1 recorded at ACTION_POINTER_DOWN; they stay -1 until a
     * second finger first touches, and firstPointerY is moved forward while panning.
     */
    private float firstPointerX = -1;
    private float firstPointerY = -1;
    private float secondPointerX = -1;
    private float secondPointerY = -1;
    private float lastTouchX = -1;
    private float lastTouchY = -1; // 用于判断是单击事件还是绘图
    private long lastTouchTime = 0;
    int touchDownId = 0; // 用于标记 ACTION_DOWN 事件的唯一性
    private Action currentAction = null; // 绘制实线时正在绘制的动作

    /**
     * Read only on ACTION_DOWN, so locking does not stop a gesture that has already begun.
     */
    private boolean touchLocked = false;
    private HandlerThread uploadThread; // 上传线程
    private Handler uploadHandler; // 运行在上传线程上的 Handler
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the view.
     */
    private Handler callbackHandler;


    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        clickRadius = NetworkUtils.dpToPx(context, 10);
        Logger.debug(TAG, "change click radius to " + clickRadius + " px");
        // The thread runs until releaseResources quits it, and images queued by onPictureStarted
        // are handled on it one at a time in order.
        uploadThread = new HandlerThread("upload_pic_thread");
        uploadThread.start();
        uploadHandler = new Handler(uploadThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPLOAD_PIC:
                        try {
                            CachedImage image = (CachedImage)msg.obj;
                            // A null image carries no id, so nothing is reported to mainHandler in
                            // this case.
                            if( image == null ) {
                                Logger.error(TAG, "upload pic is null");
                                break;
                            }

                            Logger.debug(TAG, "compress image w:" + image.width + " h:" + image.height + " scale:" + image.scale + " thread id:" + Thread.currentThread().getId());
                            final int requestId = image.id;
                            File srcFile = image.file;
                            // createNewFile returns false when the file already exists, so a
                            // leftover "_cp" file for the same source is reported as a failure.
                            final File compressFile = new File(srcFile.getPath() + "_cp");
                            if(!compressFile.createNewFile()) {
                                Logger.error(TAG, "create new file error, " + compressFile.getPath());
                                mainHandler.obtainMessage(MSG_SEND_PIC, requestId, 0).sendToTarget();
                                break;
                            }

                            if(!BitmapUtils.compressImage(srcFile.getPath(), compressFile.getPath(), image.scale)) {
                                Logger.error(TAG, "create thumbnail for image error");
                                mainHandler.obtainMessage(MSG_SEND_PIC, requestId, 0).sendToTarget();
                                break;
                            }

                            // On success the URL is sent first and the compressed file is then
                            // renamed to BaseApp.getBoardImagePath(url); a null URL sends null as
                            // onFailure does, but skips clearSelfRedo and leaves the "_cp" file
                            // where it is.
                            new UploadTask(new TransferListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(String url) {
                                    if(url == null) {
                                        sendPictureUrl(requestId, null);
                                    } else {
                                        sendPictureUrl(requestId, url);
                                        String saveFileName = BaseApp.getBoardImagePath(url);
                                        boolean ret = compressFile.renameTo(new File(saveFileName));
                                        if(!ret) {
                                            Logger.error(TAG, compressFile.getPath() + " rename to " + saveFileName + " error");
                                        }
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    sendPictureUrl(requestId, null);
                                    clearSelfRedo();
                                }
                            }).execute(getUploadToken(), 1, compressFile);
                        } catch (Exception e) {
                            // Exceptions are logged and reported to mainHandler as a failure.
                            Logger.error(TAG, "catch exception when send image data, e:" + e.getMessage());
                            // The exception may come from the cast itself, so the id is read only
                            // when msg.obj really is a CachedImage; otherwise nothing is reported.
                            if (msg.obj instanceof CachedImage) {
                                mainHandler.obtainMessage(MSG_SEND_PIC, ((CachedImage) msg.obj).id, 0).sendToTarget();
                            }
                        }
                        break;
                }
            }
        };

        callbackHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CALLBACK_CLICK:
                        Logger.debug(TAG, "arg:" + msg.arg1 + " lastTouchDownId:" + touchDownId);
                        // Each down increments touchDownId, so a message posted for an earlier
                        // down no longer matches and is ignored.
                        if (msg.arg1 == touchDownId) {
                            TouchPoint p = (TouchPoint)msg.obj;
                            handleDoubleClick(p.x, p.y);
                        }

                        break;
                }
            }
        };
    }

    /**
     * Supplied by subclasses and passed as the first argument to UploadTask.execute for each
     * picture.
     */
    protected abstract String getUploadToken();

    /**
     * Called from the upload failure callback after the null URL has been sent.
     */
    protected abstract void clearSelfRedo();


    @Override
    protected void onPictureStarted(CachedImage image) {
        // Hands the image to the upload thread so that compression and upload run off the calling
        // thread.
        Message msg = uploadHandler.obtainMessage(MSG_UPLOAD_PIC);
        msg.obj = image;
        uploadHandler.sendMessage(msg);
    }


    @Override
    public boolean startBoard() {
        if (!super.startBoard())
            return false;

        return true;
    }

    @Override
    public void releaseResources() {
        Logger.debug(TAG, "release");
        // Pending uploads are dropped before the looper quits; a message already being handled
        // when quit is called still runs to its end.
        uploadHandler.removeCallbacksAndMessages(null);
        uploadThread.quit();
        super.releaseResources();
    }

    public void lockTouch() {
        touchLocked = true;
    }

    public void unlockTouch() {
        touchLocked = false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(null == event)
            return false;

        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();

        int topMargin; // 用于矫正触摸点坐标
        // Touch y is shifted by a top offset that depends on whether this board is master or
        // slave; the offset goes to the path and start-Y updates.
        if (isMaster())
            topMargin = getMasterTop();
        else
            topMargin = getSlaveTop();

        // Returning false on a down tells Android this view does not want the gesture, so its
        // later events are not delivered here either.
        if (touchLocked && action == MotionEvent.ACTION_DOWN)
            return false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setIsDrawing(true);
                long ct = SystemClock.uptimeMillis();
                Logger.debug(TAG, "touch event down x:" + x + " y:" + y +
                                            " lastX:" + lastTouchX + " lastY:" + lastTouchY +
                                            " ct:" + ct + " lastT:" + lastTouchTime);
                touchMode = TouchMode.DRAW_POINTS;
                // A path is begun on every down, even when the gesture later becomes a pan or
                // pinch; ACTION_UP removes it in that case.
                currentAction = addPathAction((int) SystemClock.uptimeMillis(), x, y, topMargin, getCurrentSize(), argbToLineColor(getCurrentColor()));
                // Incremented before the double-click test so the posted message carries this
                // down's id.
                ++touchDownId;
                // A down within the click radius of the last one, inside the double-tap time, is a
                // double click; its up removes the message if it has not run yet.
                if (ct - lastTouchTime < ViewConfiguration.getDoubleTapTimeout()
                        && Math.abs(x - lastTouchX) < clickRadius && Math.abs(y - lastTouchY) < clickRadius)
                    callbackHandler.obtainMessage(MSG_CALLBACK_CLICK, touchDownId, -1, new TouchPoint(this, x, y)).sendToTarget();
                // Saved for the next down's double-click test and for the click test in ACTION_UP;
                // e.g. with clickRadius 20 px, a down at (100,100) followed within the timeout by
                // one at (110,95) is a double click.
                lastTouchX = x;
                lastTouchY = y;
                lastTouchTime = ct;
                return true;

            case MotionEvent.ACTION_MOVE:
                // Re-decided on every move while two fingers are down, using each pointer's motion
                // since ACTION_POINTER_DOWN. If the difference exceeds the sum on both axes, the
                // fingers moved apart or together: moves (+10,+10) and (-10,-10) give 20 > 0, so
                // SCALE_BOARD; moves (+10,+10) and (+10,+10) give 0 > 20, false, so MOVE_BOARD.
                if (touchMode == TouchMode.MULTI_POINT
                        || touchMode == TouchMode.SCALE_BOARD || touchMode == TouchMode.MOVE_BOARD) {
                    float nx = event.getX(1);
                    float ny = event.getY(1);
                    float xDelta1 = x - firstPointerX;
                    float yDelta1 = y - firstPointerY;
                    float xDelta2 = nx - secondPointerX;
                    float yDelta2 = ny - secondPointerY;
                    if (Math.abs(xDelta1 - xDelta2) > Math.abs(xDelta2 + xDelta1) &&
                            Math.abs(yDelta1 - yDelta2) > Math.abs(yDelta2 + yDelta1)) {
                        touchMode = TouchMode.SCALE_BOARD;
                    } else {
                        touchMode = TouchMode.MOVE_BOARD;
                    }
                }

                if (touchMode == TouchMode.SCALE_BOARD) {
                    float nx = event.getX(1);
                    float ny = event.getY(1);
                    float xDelta = Math.abs(nx - x);
                    float yDelta = Math.abs(ny - y);
                    // The scale comes from the current finger spread, not from its change: with a
                    // board 1000 px wide and fingers 200 px apart, scale = 1 + 200*3/1000 = 1.6. A
                    // spread of 5 px or less leaves the scale as it was.
                    float delta = xDelta > yDelta ? xDelta : yDelta;
                    if (delta > 5) {
                        setScale(1.0f + delta * 3 / getBoardWidth());
                        setIsScrolling(true);
                    }
                } else if (touchMode == TouchMode.MOVE_BOARD) {
                    // Panning uses only the first pointer's vertical motion; past 5 px it scrolls,
                    // then moves the reference to y so later moves scroll by the increment, e.g.
                    // from 300 to 280 it scrolls by 20.
                    float yDelta = y - firstPointerY;
                    if (Math.abs(yDelta) > 5) {
                        scrollBySelf((int) (firstPointerY - y));
                        firstPointerY = y;
                        setIsScrolling(true);
                    }
                } else if (touchMode == TouchMode.DRAW_POINTS) {
                    if (currentAction != null)
                        updateCurrentPath((PathAction) currentAction, x, y, topMargin);
                    else
                        Logger.error(TAG, "cur draw action is null");

                    // Reports the current drawing height in board coordinates, the touch y plus
                    // the top offset.
                    updateSelfStartY((int) (topMargin + y));
                }

                return true;

            // There is no break, so a cancel falls through and is finished exactly like an up.
            case MotionEvent.ACTION_CANCEL:
                Logger.debug(TAG, "touch event cancel x:" + x + " y:" + y);
            case MotionEvent.ACTION_UP:
                Logger.debug(TAG, "touch event up x:" + x + " y:" + y);
                // A single-finger stroke is closed with the final point and announced as ended;
                // any other mode means two fingers were used, so the stroke begun on down is
                // removed.
                if (touchMode == TouchMode.DRAW_POINTS) {
                    if (currentAction != null) {
                        Logger.debug(TAG, "draw points end");
                        updateCurrentPath((PathAction) currentAction, x, y, topMargin);
                        sendLineEnd(currentAction.getId());
                    }
                } else {
                    Logger.debug(TAG, "not draw points mode:" + touchMode);
                    touchMode = TouchMode.DRAW_POINTS;
                    if (currentAction != null) {
                        Logger.debug(TAG, "clean last action");
                        removeSelfAction(currentAction.getId(), true);
                    }
                }

                // Whatever the mode, the view returns to idle: no current action, scale 1, not
                // scrolling, not drawing.
                setNeedRedrawShape(true);
                setCurDrawAction(null);

                currentAction = null;
                setScale(1.0f);
                setIsScrolling(false);
                setIsDrawing(false);
                // Drops any double-click message still waiting. An up within 150 px of its down on
                // both axes then counts as a click at the midpoint: down (100,100) and up
                // (140,120) call onClick(120,110).
                callbackHandler.removeMessages(MSG_CALLBACK_CLICK);
                // click event
                if (Math.abs(x - lastTouchX) < 150.0f && Math.abs(y - lastTouchY) < 150.0f)
                    onClick((x + lastTouchX) / 2, (y + lastTouchY) / 2);

                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Pointer 0 comes from getX()/getY() and pointer 1 from getX(1)/getY(1); both
                // become the baselines for the move deltas.
                if (event.getPointerCount() >= 2) {
                    touchMode = TouchMode.MULTI_POINT;
                    firstPointerX = x;
                    firstPointerY = y;
                    secondPointerX = event.getX(1);
                    secondPointerY = event.getY(1);
                }

                return true;

            case MotionEvent.ACTION_POINTER_UP:
                // No move branch handles this mode, so moves are ignored until the final up, which
                // then removes the stroke.
                touchMode = TouchMode.CHANGING_POINT_COUNT;

                return true;

            default:
                return super.onTouchEvent(event);
        }
    }
}
