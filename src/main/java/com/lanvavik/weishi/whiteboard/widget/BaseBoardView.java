/*
 * A SurfaceView base for a shared whiteboard: local strokes and pictures become actions in a self
 * list and are sent to peers, while incoming packets are applied as actions in a received list.
 * Outgoing data goes through the abstract sendWebSocketData when version is not 2 and through
 * sendRTData when it is 2; incoming data enters through receiveRTData or receiveWebSocketData and
 * the matching apply method. On the wire, coordinates use board units in which the board width is
 * 1,000,000, and surfaceChanged sets the scales between those units and pixels. drawFrame, run on
 * a draw thread, composes a background bitmap (question picture and pictures), a shape bitmap
 * (other actions) and the strokes still in progress, redrawing only what the dirty flags mark.
 * startBoard starts the download and draw threads; releaseResources stops them and empties the
 * board.
 */
package com.lanvavik.weishi.whiteboard.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.common.util.BitmapUtils;
import com.lanvavik.weishi.common.util.ImageCache;
import com.lanvavik.weishi.common.util.IntPair;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.util.NetworkUtils;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.whiteboard.action.Action;
import com.lanvavik.weishi.whiteboard.action.PathAction;
import com.lanvavik.weishi.whiteboard.action.PictureAction;
import com.lanvavik.weishi.whiteboard.rtdata.RTDataUtils;
import com.lanvavik.weishi.whiteboard.rtdata.RTOnlineData;
import com.lanvavik.weishi.whiteboard.rtdata.RTOnlineData.RTData;
import com.lanvavik.weishi.whiteboard.rtdata.RTOnlineData.RTImage;
import com.lanvavik.weishi.whiteboard.rtdata.RTOnlineData.RTLine;
import com.lanvavik.weishi.whiteboard.rtdata.RTOnlineData.RTLine.LineColor;
import com.lanvavik.weishi.whiteboard.rtdata.RTOnlineData.RTPoint;
import com.lanvavik.weishi.whiteboard.rtdata.WebSocketOnlineData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subclasses supply the transport, the room and user ids, the storage path and the picture opener;
 * this class keeps the action lists, redo stacks, scroll positions and layer bitmaps. As the
 * SurfaceHolder callback, surfaceCreated starts the draw thread, surfaceChanged sets board size
 * and scales, and surfaceDestroyed drops pending draw messages.
 */
public abstract class BaseBoardView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Created in startDownloadThread and null before it runs, so sendPictureUrl with a null url
     * and the message posted by startBoard both depend on that method having run.
     */
    protected Handler mainHandler;

    /**
     * Set when non-picture actions are added or removed; drawFrame reads and clears it, then
     * rebuilds the shape bitmap.
     */
    private boolean needRedrawShape = false;
    // redraw the whole board on the next frame
    private boolean needRedrawAll = true;
    // true while applying own data, so that it is not sent again
    private boolean isReceiving = false;
    boolean unusedFlag = false;

    // line width, no need to expose to user
    private int realSize = 2;

    /**
     * Picks which scroll position (masterTop or slaveTop) is used for drawing and hit testing, and
     * whether scrolling by hand sends a board move.
     */
    private boolean isMaster = false;

    // board draw thread handler
    Handler drawHandler;

    /**
     * Strokes being built from applied packets, keyed by line id; an entry is removed when the end
     * point for that id arrives, so a later packet with the same id starts a new stroke.
     */
    private Map pathActionById = new ConcurrentHashMap();
    /**
     * Pictures whose start packet was applied but whose end or url packet has not come yet; a
     * packet counts as a continuation only when both this map and pictureFileById hold its id.
     */
    private Map pictureActionById = new ConcurrentHashMap();
    /**
     * Temp file that receives the binary chunks of each picture in transfer, keyed by picture id;
     * it becomes the picture's path when the end packet arrives.
     */
    private Map pictureFileById = new ConcurrentHashMap();

    // context of current activity
    Context context;

    /**
     * Also used as the lock drawFrame holds while composing, which releaseResources takes before
     * quitting the draw thread.
     */
    final SurfaceHolder surfaceHolder;

    // constructor with context and attr set
    public BaseBoardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // add callback to draw on canvas
        surfaceHolder = getHolder();
        if (surfaceHolder != null) {
            surfaceHolder.addCallback(this);
            setFocusable(true);
            // Line width in pixels for 2dp on this display.
            realSize = NetworkUtils.dpToPx(context, 2.0F);

            // Decoded once; it is drawn over the question picture, set as the overlay of each
            // added picture, and its size is the click area of the question picture button in
            // onClick.
            openPicBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_open_pic);

            Logger.debug("BaseBoardView", "new BaseBoardView");
        }
    }

    /**
     * @param id    action id
     * @param y     y coord in screen
     * @param w     picture width on screen
     * @param h     picture height on screen
     * @param scale picture scale
     * @param path  path for local picture file
     */
    private PictureAction addPictureWithPath(int id, float y, int w, int h, int scale, String path) {
        // selfStartY is moved below the picture with a 3 px gap before addSelfAction runs, so the
        // action's timestamp records that bottom edge: y 400 and h 300 give 703, which revokeSelf
        // restores later as the start y.
        PictureAction pa = new PictureAction(id, (int) y, w, h, scale, path);
        selfStartY = y + h + 3;
        addSelfAction(pa);
        needRedrawBg = true;
        Logger.debug("BaseBoardView", "update mSelfStartY to " + selfStartY);
        return pa;
    }

    private void clearSelfRedo() {
        // Any new own action discards the redo history, as with a usual undo stack.
        selfRedoStack.clear();
    }

    /**
     * Called from finally blocks after an explicit close, so a second close and any IOException it
     * throws are ignored.
     */
    private static void closeQuietly(BufferedOutputStream bos) {
        if (bos != null) {
            try {
                bos.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Fills the background layer: board color, then the question picture, then every picture
     * action from both lists; offset is passed through to Action.draw unchanged. Any part that
     * could not be drawn sets needRedrawBg again so the next frame retries.
     */
    private void drawBackground(Canvas c, int top, int offset, List self, List received) {
        boolean allOK = true;
        c.drawColor(getContext().getResources().getColor(R.color.board_bg));

        boolean questionOK = true;
        // The question picture is drawn only when both its url and its local path are set, which
        // setQuestionPic does together.
        if (!TextUtils.isEmpty(questionPicUrl) && !TextUtils.isEmpty(questionPicPath)) {
            if (questionBitmap != null) {
                try {
                    int questionHeight = questionBitmap.getHeight();
                    // The picture is drawn at -top so it scrolls with the board, and is skipped
                    // once the scroll top reaches its height.
                    if (questionHeight > top) {
                        c.drawBitmap(questionBitmap, 0, -top, null);
                        if (openPicBitmap != null) {
                            c.drawBitmap(openPicBitmap, 0, -top, null);
                        }
                    } else {
                        Logger.debug("BaseBoardView", "question out of bound");
                    }
                    // Pushing selfStartY below the question picture makes addLocalPicture, which
                    // places pictures at the larger start y, put new pictures under it.
                    if (selfStartY < questionHeight) {
                        selfStartY = questionHeight;
                    }
                } catch (Exception e) {
                    Logger.error("BaseBoardView", "draw question pic error, " + e.getMessage());
                    // Dropping the bitmap and its cache entry makes the next frame load it again
                    // from the cache or file.
                    questionBitmap = null;
                    ImageCache.removeFromCache(questionPicUrl, 0, 0);
                    questionOK = false;
                }
            } else {
                // First use: the loaded bitmap is scaled to half the board width with its aspect
                // ratio kept, so an 800x600 image on a 1280 px board becomes 640x480.
                Bitmap bitmap = ImageCache.getBitmapScaled(questionPicUrl, questionPicPath, 0, 0);
                if (bitmap != null) {
                    int w = boardWidth / 2;
                    int h = bitmap.getHeight();
                    if (bitmap.getWidth() != w) {
                        h = h * w / bitmap.getWidth();
                    }
                    Bitmap resized = Bitmap.createScaledBitmap(bitmap, w, h, true);
                    // The source bitmap is recycled and its cache entry dropped; only the resized
                    // copy is kept in questionBitmap for later frames.
                    bitmap.recycle();
                    ImageCache.removeFromCache(questionPicUrl, 0, 0);
                    questionBitmap = resized;
                    if (h > top) {
                        c.drawBitmap(questionBitmap, 0, -top, null);
                        if (openPicBitmap != null) {
                            c.drawBitmap(openPicBitmap, 0, -top, null);
                        }
                    } else {
                        Logger.debug("BaseBoardView", "question out of bound");
                    }
                    if (selfStartY < h) {
                        selfStartY = h;
                    }
                } else {
                    // Not loaded yet, so the flag below schedules another attempt on the next
                    // frame.
                    questionOK = false;
                    Logger.debug("BaseBoardView", "question bitmap not create, will create in next round," + "url:" + questionPicUrl + " path:" + questionPicPath);
                }
            }
        }

        // The loop stops at the first picture that fails to draw, so later pictures in the list
        // wait for the retry frame.
        Iterator iterator = self.iterator();
        while (iterator.hasNext()) {
            Action action = (Action) iterator.next();
            if (action instanceof PictureAction) {
                if (!action.draw(c, top, offset)) {
                    allOK = false;
                    break;
                }
            }
        }

        boolean receivedOK = true;
        iterator = received.iterator();
        while (iterator.hasNext()) {
            Action action = (Action) iterator.next();
            if (action instanceof PictureAction) {
                if (!action.draw(c, top, offset)) {
                    receivedOK = false;
                    break;
                }
            }
        }

        if (!questionOK || !allOK || !receivedOK) {
            needRedrawBg = true;
        }
    }

    private void openPicture(PictureAction pa) {
        openImageDetail(pa.getPath());
    }

    /**
     * Draws the own and the received stroke still in progress straight onto the surface canvas,
     * each under the lock its setter takes so it cannot be swapped mid-draw. The received stroke
     * is skipped if the own stroke failed; drawFrame ignores the result.
     */
    private boolean drawActions(Canvas canvas, int top, int offset) {
        boolean result = true;

        synchronized (drawLock) {
            if (curDrawAction != null) {
                result = curDrawAction.draw(canvas, top, offset);
            }
        }

        synchronized (receiveLock) {
            if (curRecevAction != null && result) {
                result = curRecevAction.draw(canvas, top, offset);
            }
        }

        return result;
    }

    /**
     * Pixels to board units: on a 1280 px board the scale is 1,000,000 / 1280 = 781.25, so x 640
     * becomes 500,000. The scale is 0 until surfaceChanged has run.
     */
    private float toBoardCoord(float pos) {
        return pos * toBoardScale;
    }

    /**
     * Rebuilds the shape layer from all non-picture actions of both lists; the layer is cleared to
     * transparent first so the background shows through when drawFrame places it on top.
     */
    private void drawShapes(Canvas canvas, int top, int offset, List self, List received) {
        boolean allOK = true;
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Iterator iterator = self.iterator();
        while (iterator.hasNext()) {
            Action action = (Action) iterator.next();
            if (!(action instanceof PictureAction)) {
                if (!action.draw(canvas, top, offset)) {
                    allOK = false;
                    break;
                }
            }
        }

        boolean receivedOK = true;
        iterator = received.iterator();
        while (iterator.hasNext()) {
            Action action = (Action) iterator.next();
            if (!(action instanceof PictureAction)) {
                if (!action.draw(canvas, top, offset)) {
                    receivedOK = false;
                    break;
                }
            }
        }

        // A failed draw sets the flag again so the next frame rebuilds the layer.
        if (!allOK || !receivedOK) {
            needRedrawShape = true;
        }
    }

    /**
     * Board units to pixels: on a 1280 px board 500,000 becomes 500,000 × 0.00128 = 640.
     */
    private float toScreenCoord(float pos) {
        return pos * toScreenScale;
    }

    private void openImageDetail(final String path) {
        Logger.debug("BaseBoardView", "openImageDetail: path:" + path);
        openImage(path);
    }

    private int getMaxPicWidth() {
        // Two thirds of the board width, truncated: 1280 gives 853.
        return (int) (boardWidth * 2.0 / 3.0);
    }

    private void clearReceivedRedo() {
        receivedRedoStack.clear();
    }

    private int toBoardInt(int pos) {
        // Truncates toward zero after scaling, like the int cast in the other int conversions.
        return (int) (pos * toBoardScale);
    }

    private int toScreenInt(int pos) {
        return (int) (pos * toScreenScale);
    }

    /**
     * Creates an own stroke, makes it the in-progress stroke drawn by drawActions and adds it to
     * selfActions so drawShapes draws it too. y is relative to the view and offset is the scroll
     * top, so y + offset is the content position sent: y 50 with offset 200 sends 250 px in board
     * units. The begin packet carries penColor, not the color argument.
     */
    protected PathAction addPathAction(int id, float x, float y, float offset, int width, int color) {
        PathAction action = new PathAction(id, offset, x, y, width, color);
        setCurDrawAction(action);
        sendLineBegin(curDrawAction.getId(), x, y + offset, offset, width, penColor);
        addSelfAction(curDrawAction);
        return action;
    }

    /**
     * Used by every send method when version is not 2; each call in this class passes 1 as stid.
     */
    public abstract void sendWebSocketData(int stid, WebSocketOnlineData onlineData);

    /**
     * Selects the wire format: 2 builds RTData messages, any other value builds
     * WebSocketOnlineData objects. startBoard sets 3; setVersion can change it.
     */
    private int version;

    /**
     * Used by every send method when version is 2; each call in this class passes 1 as stid.
     */
    abstract protected void sendRTData(int stid, RTData data);

    /**
     * Set only by surfaceChanged, so conversions before the first landscape surface change give 0.
     */
    private float toBoardScale;

    private float toScreenScale;

    abstract protected int getUserId();

    abstract protected int getRoomId();

    /**
     * Incoming picture bytes are stored at this path with "temp" and the current millis appended
     * directly, with no separator added.
     */
    abstract protected String getBoardImagePath();

    /**
     * Receives the local file and the on-screen width, height and scale of a picture right after
     * its start packet is sent.
     */
    abstract protected void onPictureStarted(CachedImage image);

    /**
     * Defaults to 1280 and is replaced by the surface width in surfaceChanged.
     */
    private int boardWidth = 1280;

    abstract protected void openImage(String path);

    /**
     * Highest scroll top; its initial value comes from the default width (1280 × 0.8 = 1024), and
     * surfaceChanged replaces it with four widths, 5120 for a 1280 px surface.
     */
    private int maxOffset = (int) (boardWidth * 0.8);

    private int boardHeight = 768;

    private HandlerThread drawThread;

    /**
     * Renders one frame; the draw handler is expected to call it on the draw thread. Layers are
     * rebuilt only when their flags say so, and a frame that cannot be drawn or that throws puts
     * the flags it took back, so nothing is lost.
     */
    protected void drawFrame() {
        // An invalid surface returns before any flag is read or cleared, so the pending work waits
        // for the next frame.
        if (!surfaceHolder.getSurface().isValid()) {
            return;
        }

        // Both layers are created at the current board size on the first frame; they are set to
        // null only in releaseResources, so a later size change does not resize them.
        if (backgroundBitmap == null) {
            backgroundBitmap = Bitmap.createBitmap(boardWidth, boardHeight, Bitmap.Config.ARGB_8888);
            Logger.debug("BaseBoardView", "create bg bitmap w:" + boardWidth + " h:" + boardHeight);
            if (backgroundBitmap == null) {
                Logger.error("BaseBoardView", "create bg bitmap error, return null");
                return;
            }
        }
        if (shapeBitmap == null) {
            shapeBitmap = Bitmap.createBitmap(boardWidth, boardHeight, Bitmap.Config.ARGB_8888);
            Logger.debug("BaseBoardView", "create shapes bitmap w:" + boardWidth + " h:" + boardHeight);
            if (shapeBitmap == null) {
                Logger.error("BaseBoardView", "create shapes bitmap error, return null");
                return;
            }
        }

        Canvas bgCanvas = new Canvas(backgroundBitmap);
        Canvas shapeCanvas = new Canvas(shapeBitmap);

        int height = boardHeight;
        // Slaves draw at their own scroll top, which syncMasterTop can move to the master's.
        int top = (!isMaster ? slaveTop : masterTop);

        // Copies are taken so the draw loops can iterate while other threads keep adding to the
        // synchronized lists. addAll reads the source through toArray, which a synchronized list
        // performs under its own lock.
        // The shape and background flags are taken before the copies, so a change made after
        // them sets them again.
        boolean shapeChanged = needRedrawShape;
        needRedrawShape = false;
        boolean bgChanged = needRedrawBg;
        needRedrawBg = false;
        List drawList = new ArrayList();
        if (selfActions.size() > 0) {
            synchronized (this) {
                drawList.addAll(selfActions);
            }
        }

        List receivedList = new ArrayList();
        if (receivedActions.size() > 0) {
            synchronized (this) {
                receivedList.addAll(receivedActions);
            }
        }

        // lockCanvas can return null; the flags taken above are merged back so the next frame
        // still redraws those layers.
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas == null) {
            Logger.error("BaseBoardView", "canvas of surface is null");
            needRedrawShape |= shapeChanged;
            needRedrawBg |= bgChanged;
            return;
        }

        try {
            // Holding the holder lock here keeps releaseResources from quitting the draw thread
            // mid-frame.
            synchronized (surfaceHolder) {

                // Flags are read once here; needRedrawShape and needRedrawBg were read and cleared
                // before the copies. drawBackground and drawShapes set needRedrawBg and
                // needRedrawShape again themselves when something was not ready, so the next frame
                // retries.
                boolean bShapeBitmapDataChange = shapeChanged;
                boolean bBackgroundNeedRedraw = bgChanged;
                boolean bFullSceenNeedRedraw = needRedrawAll;

                // A full redraw, set by scrolling, setMasterTop, syncMasterTop and startBoard,
                // rebuilds the background as well as the shape layer below, since both depend on
                // the scroll top.
                if (bBackgroundNeedRedraw || bFullSceenNeedRedraw) {
                    Logger.debug("BaseBoardView", "need to draw background bg:" + bBackgroundNeedRedraw + " all:" + bFullSceenNeedRedraw + " self size:" + drawList.size() + " recev size:" + receivedList.size());
                    drawBackground(bgCanvas, top, height, drawList, receivedList);
                }

                if (bShapeBitmapDataChange || bBackgroundNeedRedraw || bFullSceenNeedRedraw) {
                    Logger.debug("BaseBoardView",
                            "need to draw shape shape:" + bShapeBitmapDataChange + " bg:" + bBackgroundNeedRedraw + " all:" + bFullSceenNeedRedraw + " self size:" + drawList.size() +
                            " recev size:" + receivedList.size());

                    drawShapes(shapeCanvas, top, height, drawList, receivedList);
                }

                // The surface is cleared, then the layers are stacked in order: background,
                // shapes, then the strokes still in progress on top.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                canvas.drawBitmap(backgroundBitmap, 0, 0, null);
                canvas.drawBitmap(shapeBitmap, 0, 0, null);

                drawActions(canvas, top, height);
                // Cleared only after a finished composition; if anything above throws, it stays
                // set and the next frame redraws everything.
                needRedrawAll = false;
            }

        } catch (Exception ex) {
            // Puts back the layer flags taken at the start of the frame so the failed work is
            // retried.
            Logger.errorWithException("BaseBoardView", "catch exception when draw panel ", ex);
            needRedrawShape |= shapeChanged;
            needRedrawBg |= bgChanged;
        } finally {
            try {
                // Unlocking in finally posts the canvas even after an error, so the surface is
                // never left locked.
                surfaceHolder.unlockCanvasAndPost(canvas);
            } catch (Exception ex) {
                Logger.errorWithException("BaseBoardView", "catch exception when unlock canvas ", ex);
            }
        }

    }

    /**
     * Converts the enum by its ordinal through lineColorToArgb before building the stroke.
     */
    protected PathAction addPathAction(int id, float x, float y, float offset, int width, LineColor color) {
        return addPathAction(id, x, y, offset, width, lineColorToArgb(color.ordinal()));
    }

    /**
     * Adds a picture from a peer at screen position y; its path is set later, when the end packet
     * or a url arrives. receivedStartY is moved to the picture bottom (y 100 and h 300 give 400)
     * before addReceivedAction stamps it as the timestamp.
     */
    protected PictureAction addPictureAction(int id, float y, int w, int h, int scale) {
        Logger.debug("BaseBoardView", "create pic top 1:" + y + " 2:" + y + " w 1:" + w + " 2:" + w + " h 1:" + h + " 2:" + h + " scale:" + scale);

        if (y + h > receivedStartY) {
            receivedStartY = (int) (y + h);
        }

        PictureAction pa = new PictureAction(id, (int) y, w, h, scale);
        pa.setOverlayBitmap(openPicBitmap);
        addReceivedAction(pa);
        return pa;
    }

    /**
     * ymoved is a scroll top in pixels, converted to board units for both formats; nothing is sent
     * while own data is being replayed.
     */
    protected void sendBoardMove(float ymoved) {
        if (!isReceiving) {
            Logger.debug("BaseBoardView", "sendBoardMove start, scroll 1:" + ymoved + " 2:" + toBoardCoord(ymoved));

            if (getCurrentUsedVersion() != 2) {// 使用旧协议
                WebSocketOnlineData data = getBaseRTWSData();
                data.scrolltop = toBoardCoord(ymoved);
                sendWebSocketData(1, data);
            } else {// 使用新协议
                RTData data = RTDataUtils.createScrollData(toBoardCoord(ymoved)).build();
                sendRTData(1, data);
            }
        }
    }

    /**
     * A single tap first checks the open button drawn at the content origin, using clickY = top +
     * y as the content position. Then each picture is checked, own ones first: a hit on the body
     * of a picture with a listener fires onComplete and the scan continues, while a hit on its
     * overlay opens the picture and ends the call.
     */
    protected void onClick(float x, float y) {
        int top = (!isMaster ? slaveTop : masterTop);

        Logger.debug("BaseBoardView", "onClick x:" + x + " y:" + y + " offset:" + top);
        // if click on button for question pic, open pic detail
        if (openPicBitmap != null && questionBitmap != null) {
            float clickY = top + y;
            if (x > 0 && x < openPicBitmap.getWidth() && clickY > 0 && clickY < openPicBitmap.getHeight()) {
                Logger.debug("BaseBoardView", "click on question picture button");
                openImageDetail(questionPicPath);
                return;
            }
        }

        // check self action first, should check click request too
        Iterator iterator;
        // Iterating a synchronized list requires holding the list's own lock, which add and remove
        // on other threads also take.
        synchronized (selfActions) {
            iterator = selfActions.iterator();
            while (iterator.hasNext()) {
                Action action = (Action) iterator.next();

                if (action instanceof PictureAction) {
                    OnPictureReadyListener listener = ((PictureAction) action).getListener();

                    if (((PictureAction) action).isHit(top, x, y) && listener != null) {
                        listener.onComplete();
                    } else if (((PictureAction) action).isOverlayHit(top, x, y)) {
                        Logger.debug("BaseBoardView", "click on picture button");
                        openPicture((PictureAction) action);
                        return;
                    }

                }
            }
        }

        // then check received ones
        synchronized (receivedActions) {
            iterator = receivedActions.iterator();
            while (iterator.hasNext()) {
                Action action = (Action) iterator.next();
                if (action instanceof PictureAction) {
                    OnPictureReadyListener listener = ((PictureAction) action).getListener();
                    if (((PictureAction) action).isHit(top, x, y) && listener != null) {
                        listener.onComplete();
                    } else if (((PictureAction) action).isOverlayHit(top, x, y)) {
                        Logger.debug("BaseBoardView", "click on picture button");
                        openPicture((PictureAction) action);
                        return;
                    }

                }
            }
        }
        Logger.debug("BaseBoardView", "click on no picture button");
    }

    protected void updateSelfStartY(int y) {
        // Moves the start only downward, adding a 3 px gap: y 500 with a start of 400 gives 503,
        // while y 300 changes nothing.
        if (y > selfStartY) {
            selfStartY = y + 3;
        }
    }

    /**
     * x, y and offset are pixels, with y already including the scroll offset. The old format sends
     * penColor and the fixed width of getCurrentSize; the new one maps penColor to a LineColor.
     */
    protected void sendLinePoint(int id, float x, float y, float offset) {
        // use boardScale to change local coords to map coords
        if (!isReceiving) {
            if (getCurrentUsedVersion() != 2) {
                WebSocketOnlineData.RTPoint point = new WebSocketOnlineData.RTPoint();
                point.offset = toBoardCoord(offset);
                point.x = toBoardCoord(x);
                point.y = toBoardCoord(y);

                WebSocketOnlineData.RTLine line = new WebSocketOnlineData.RTLine();
                line.color = getCurrentColor();
                line.id = id;
                line.width = getCurrentSize();
                line.points = new WebSocketOnlineData.RTPoint[1];
                line.points[0] = point;

                WebSocketOnlineData data = getBaseRTWSData();
                data.lines = new WebSocketOnlineData.RTLine[1];
                data.lines[0] = line;
                sendWebSocketData(1, data);
            } else {
                RTPoint point = RTDataUtils.createPoint(toBoardCoord(x), toBoardCoord(y), toBoardCoord(offset));
                RTOnlineData.RTLine.Builder linedata = RTDataUtils.createLine(id
                        , argbToLineColor(getCurrentColor()), getCurrentSize());
                linedata.addPoints(point);

                RTData data = RTDataUtils.createData().addLines(linedata).build();
                sendRTData(1, data);
            }
        }
    }

    protected void sendPictureUrl(int picId, final String url) {
        if (url == null) {
            // A null url posts message 3 with the picture id to the main handler, even while own
            // data is replayed, and nothing is sent.
            mainHandler.obtainMessage(3, picId, 0).sendToTarget();
            return;
        }

        if (!isReceiving) {
            if (getCurrentUsedVersion() != 2) {
                WebSocketOnlineData.RTImage pic = new WebSocketOnlineData.RTImage();
                pic.id = picId;
                pic.scale = 1.0f;
                pic.picurl = url;

                WebSocketOnlineData data = getBaseRTWSData();
                data.images = new WebSocketOnlineData.RTImage[1];
                data.images[0] = pic;
                sendWebSocketData(1, data);
            } else {
                // The builder returned for the image url is named context here; it shadows the
                // view's context field only inside this block.
                RTOnlineData.RTImage.Builder context = RTDataUtils.createImageUrl(picId, url);

                RTData data = RTDataUtils.createData().addImage(context).build();
                Logger.debug("BaseBoardView", "send picture url " + url + " id:" + picId);
                sendRTData(1, data);
            }
        }
    }

    /**
     * Removes the first action with this id, if any, and marks the layer it was drawn in;
     * needSendRemove is false when the delete comes from replayed own data, which must not be sent
     * again.
     */
    protected void removeSelfAction(int id, boolean needSendRemove) {
        int i;
        for (i = 0; i < selfActions.size(); ++i) {
            if (((Action) selfActions.get(i)).getId() == id) {
                Action action = (Action) selfActions.remove(i);
                if (action instanceof PictureAction) {
                    needRedrawBg = true;
                } else {
                    needRedrawShape = true;
                }

                if (needSendRemove) {
                    sendRemove(id);
                }
                break;
            }
        }
    }

    /**
     * Only clears isResumed; the bundle is not used.
     */
    public void onPause(Bundle load) {
        Logger.debug("BaseBoardView", "on pause, action size:" + selfActions.size());
        isResumed = false;
    }

    /**
     * Stamps the action's timestamp with the current selfStartY, a y position that revokeSelf
     * restores later as the start y.
     */
    protected void addSelfAction(Action action) {
        clearSelfRedo();
        action.timestamp = selfStartY;
        selfActions.add(action);
    }

    /**
     * Extends curDrawAction, not the pa argument. The point is stored relative to the view and
     * sent with the offset added back, so the peer gets a content position.
     */
    protected void updateCurrentPath(PathAction pa, float pointX, float pointY, float offset) {
        if (curDrawAction != null) {
            curDrawAction.addPoint(pointX, pointY);
            // send data
            sendLinePoint(curDrawAction.getId(), pointX, pointY + offset, offset);
        }
    }

    protected void receiveRTData(RTData data) {
        // Data from peers is applied with isSelf false, so it goes to the received list and is
        // never sent on.
        applyRTData(false, data);
    }

    protected void receiveWebSocketData(WebSocketOnlineData data) {
        applyWebSocketData(false, data);
    }

    protected void requestImageDownload(PictureTask task) {
        // Message 2 carries the task to the download thread, so startDownloadThread must have run
        // first.
        downloadHandler.obtainMessage(2, task).sendToTarget();
    }

    /**
     * The start packet carries the picture's top, width and height in board units and its byte
     * length taken from the file. onPictureStarted then gets the same picture in pixels, but only
     * when own data is not being replayed.
     */
    protected void sendPictureStart(String path, int imageId, float top, int width, int height, int scale) {
        if (!isReceiving) {
            File file = new File(path);
            if (getCurrentUsedVersion() != 2) {
                WebSocketOnlineData.RTImage pic = new WebSocketOnlineData.RTImage();
                pic.id = imageId;
                pic.top = (int) toBoardCoord(top);
                pic.width = toBoardInt(width);
                pic.height = toBoardInt(height);
                pic.length = (int) (file.length());
                pic.scale = 1.0f;

                WebSocketOnlineData data = getBaseRTWSData();
                data.images = new WebSocketOnlineData.RTImage[1];
                data.images[0] = pic;
                sendWebSocketData(1, data);
            } else {
                RTOnlineData.RTImage.Builder context = RTDataUtils.createImageStart(imageId, (int) toBoardCoord(top)
                        , toBoardInt(width), toBoardInt(height), (int) (file.length()), 1);

                RTData data = RTDataUtils.createData().addImage(context).build();
                Logger.debug("BaseBoardView", "send picture id:" + imageId);
                sendRTData(1, data);
            }

            CachedImage img = new CachedImage();
            img.file = file;
            img.id = imageId;
            img.width = width;
            img.height = height;
            img.scale = scale;
            onPictureStarted(img);
        }
    }

    /**
     * Applies one packet. isSelf true replays own data: actions go to the self list through the
     * same add methods, and isReceiving keeps them from being sent again. Each line uses only its
     * first point; each image packet is a start, a binary chunk, a url or an end; then scroll,
     * revoke, redo and delete fields are acted on.
     */
    protected void applyRTData(boolean isSelf, RTData data) {
        isReceiving = isSelf;
        List lines = data.getLinesList();
        if (lines != null && lines.size() > 0) {
            for (Iterator iter = lines.iterator(); iter.hasNext(); ) {
                RTLine line = (RTLine) iter.next();
                // A line without points ends the loop, so the remaining lines of this packet are
                // skipped.
                if (line.getPointsCount() == 0) {
                    Logger.error("BaseBoardView", "line.point is null");
                    break;
                }
                //暂时默认只有一个点
                RTPoint point = line.getPoints(0);
                if (pathActionById.containsKey(line.getId())) {
                    Action action = (Action) pathActionById.get(line.getId());

                    if (!(action instanceof PathAction)) {
                        Logger.error("BaseBoardView", "id:" + line.getId() + " action is not path action");
                        continue;
                    }

                    PathAction pa = (PathAction) action;
                    // x == -100 && y == -100 marks the end of a line
                    if (point.getX() == -100 && point.getY() == -100) {
                        pathActionById.remove(line.getId());
                        // line ended, clear the current action
                        setNeedRedrawShape(true);
                        if (isSelf) {
                            setCurDrawAction(null);
                        } else {
                            setCurRecevAction(null);
                        }
                    } else if (point.getX() < 0 || point.getY() < 0) {
                        Logger.error("BaseBoardView", "get invalid point x<0 or y<0");
                    } else {
                        // draw not end, draw line to position
                        float offset = toBoardInt(getMasterTop());
                        if (point.hasOffset()) {
                            offset = point.getOffset();
                        }

                        // Board units become pixels: on a 1280 px board a y of 400,000 with offset
                        // 100,000 gives pointY 512 and pointOffset 128; own strokes then get the
                        // view-relative y 384.
                        float pointX = toScreenCoord(point.getX());
                        float pointY = toScreenCoord(point.getY());
                        float pointOffset = toScreenCoord(offset);

                        if (isSelf) {
                            updateCurrentPath(pa, pointX, pointY - pointOffset, pointOffset);
                        } else {
                            updateReceivedPath(pa, pointX, pointY, pointOffset);
                        }
                    }
                } else {
                    float offset = toBoardInt(getMasterTop());
                    if (point.hasOffset()) {
                        offset = point.getOffset();
                    }

                    float pointX = toScreenCoord(point.getX());
                    float pointY = toScreenCoord(point.getY());
                    float pointOffset = toScreenCoord(offset);

                    if (isSelf) {
                        // An unknown id begins a new stroke: own strokes get the offset subtracted
                        // here, received ones in beginReceivedLine, and both are registered so
                        // later points extend them.
                        PathAction item = addPathAction(line.getId(), pointX, pointY - pointOffset,
                                pointOffset, line.getWidth(), line.getColor());
                        pathActionById.put(line.getId(), item);
                        setCurDrawAction(item);
                    } else {
                        PathAction item = beginReceivedLine(line.getId(), pointX, pointY, pointOffset,
                                line.getWidth(), line.getColor());
                        pathActionById.put(line.getId(), item);
                        setCurRecevAction(item);
                    }
                }
            }
        }

        List images = data.getImageList();
        if (images != null && images.size() > 0) {
            for (Iterator iter = images.iterator(); iter.hasNext(); ) {
                RTImage image = (RTImage) iter.next();

                if (pictureActionById.containsKey(image.getId()) && pictureFileById.containsKey(image.getId())) {
                    Action action = (Action) pictureActionById.get(image.getId());
                    if (!(action instanceof PictureAction)) {
                        Logger.error("BaseBoardView", "id:" + image.getId() + " action is not picture action");
                        continue;
                    }
                    PictureAction pa = (PictureAction) action;

                    // End packet: the temp file holding the appended chunks becomes the picture
                    // path and the id is forgotten, so a later packet with this id starts a new
                    // picture.
                    if (image.getEnd()) {
                        Logger.debug("BaseBoardView", "receive image end packet, add picture to draw list");
                        pa.setPath(((File) pictureFileById.get(image.getId())).getPath());
                        pictureFileById.remove(image.getId());
                        pictureActionById.remove(image.getId());
                    } else if (!TextUtils.isEmpty(image.getPicurl())) {
                        // got url, start download picture
                        PictureTask task = new PictureTask();
                        task.index = image.getId();
                        task.url = image.getPicurl();
                        task.action = pa;
                        task.filePath = BaseApp.getBoardImagePath(image.getPicurl());

                        Logger.debug("BaseBoardView", "receive image url" + task.url + ", path:" + task.filePath);
                        requestImageDownload(task);
                        pa.setPath(task.filePath);
                        pictureFileById.remove(image.getId());
                        pictureActionById.remove(image.getId());

                    } else {
                        if (image.getBinary() == null) {
                            Logger.error("BaseBoardView", "image id:" + image.getId() + " data is null");
                            continue;
                        }

                        File imageFile = (File) pictureFileById.get(image.getId());
                        BufferedOutputStream bos = null;
                        try {
                            // Append mode adds each chunk after the earlier ones, so the chunks
                            // must arrive in order.
                            bos = new BufferedOutputStream(new FileOutputStream(imageFile, true));
                            com.google.protobuf.ByteString bs = image.getBinary();
                            bos.write(bs.toByteArray());
                            Logger.debug("BaseBoardView", "write image data to " + imageFile.getPath() + " len:" + bs.toByteArray().length);
                            bos.close();
                        } catch (final FileNotFoundException e) {
                            Logger.error("BaseBoardView", "catch exception when write data to file:" + imageFile.getPath());
                        } catch (final IOException e) {
                            Logger.error("BaseBoardView", "catch exception when write data to file:" + imageFile.getPath());
                        } finally {
                            closeQuietly(bos);
                        }
                    }
                } else {
                    // Start packets with a non-positive size are dropped, and the picture is never
                    // registered.
                    if (image.getWidth() <= 0 || image.getHeight() <= 0) {
                        Logger.error("BaseBoardView", "receive image start error w:" + image.getWidth()
                                + " h:" + image.getHeight() + " id:" + image.getId() + " path:" + image.getPicurl());
                        continue;
                    }

                    Logger.debug("BaseBoardView", "receive image start w:" + image.getWidth() + " h:" + image.getHeight() + " id:" + image.getId());

                    // Each picture gets its own temp file named with the current millis, filled by
                    // later binary chunks.
                    String path = getBoardImagePath() + "temp" + System.currentTimeMillis();
                    File imageFile = new File(path);
                    float top = toScreenCoord(image.getTop());
                    int width = toScreenInt(image.getWidth());
                    int height = toScreenInt(image.getHeight());

                    PictureAction action;
                    // Own pictures are added with a null path, which the end packet or a url sets
                    // later.
                    if (isSelf) {
                        action = addPictureWithPath(image.getId(), top, width, height, (int) image.getScale(), null);
                    } else {
                        action = addPictureAction(image.getId(), top, width, height, (int) image.getScale());
                    }

                    pictureFileById.put(image.getId(), imageFile);
                    pictureActionById.put(image.getId(), action);
                    Logger.debug("BaseBoardView", "receive image add id:" + image.getId());
                }
            }
        }

        // scroll board to the received position
        float scroll = data.getScrolltop();
        // A scroll top of 0 or more is applied: own data moves masterTop directly, peer data goes
        // through syncMasterTop, which applies only on a slave.
        if (scroll >= 0) {
            Logger.debug("BaseBoardView", "receive scroll to " + scroll);
            float top = toScreenCoord(scroll);
            if (isSelf) {
                setMasterTop((int) top);
            } else {
                syncMasterTop((int) top);
            }
        }

        int revokeId = data.getRevokeid();
        if (revokeId > 0) {
            Logger.debug("BaseBoardView", "receive recevRevoke id:" + revokeId);
            if (isSelf) {
                // Replayed own revoke and redo act on the last own action and do not check the id.
                revokeSelf();
            } else {
                applyRevoke(revokeId);
            }
        }

        int redoId = data.getRedoid();
        if (redoId > 0) {
            Logger.debug("BaseBoardView", "receive recevRedo id:" + redoId);
            if (isSelf) {
                redoSelf();
            } else {
                applyRedo(redoId);
            }
        }

        // delete one action by id
        int deleteId = data.getDeleteid();
        // Any delete id of 0 or more removes the matching action, without sending a remove for
        // replayed own data.
        if (deleteId >= 0) {
            Logger.debug("BaseBoardView", "receive delete id:" + deleteId);
            if (isSelf) {
                removeSelfAction(deleteId, false);
            } else {
                removeReceivedAction(deleteId);
            }
        }
        // Reset at the end so later local changes are sent again.
        isReceiving = false;
    }

    /**
     * Same steps as applyRTData for the older object format, with two differences: an offset
     * counts as present only when it is greater than 0, so an offset of 0 falls back to the master
     * scroll top, and binary chunks are byte arrays.
     */
    protected void applyWebSocketData(boolean isSelf, WebSocketOnlineData data) {
        isReceiving = isSelf;

        if (data.lines != null && data.lines.length > 0) {
            for (int i = 0; i < data.lines.length; ++i) {
                WebSocketOnlineData.RTLine line = data.lines[i];

                if (line.points == null || line.points.length == 0) {
                    Logger.error("BaseBoardView", "line.point is null");
                    break;
                }
                //暂时默认只有一个点
                WebSocketOnlineData.RTPoint point = line.points[0];
                if (pathActionById.containsKey(line.id)) {
                    Action action = (Action) pathActionById.get(line.id);

                    if (!(action instanceof PathAction)) {
                        Logger.error("BaseBoardView", "id:" + line.id + " action is not path action");
                        continue;
                    }

                    PathAction pa = (PathAction) action;
                    // x == -100 && y == -100 marks the end of a line
                    if (point.x == -100 && point.y == -100) {
                        pathActionById.remove(line.id);
                        // line ended, clear the current action
                        setNeedRedrawShape(true);
                        if (isSelf) {
                            setCurDrawAction(null);
                        } else {
                            setCurRecevAction(null);
                        }
                    } else if (point.x < 0 || point.y < 0) {
                        Logger.error("BaseBoardView", "get invalid point x<0 or y<0");
                    } else {
                        // draw not end, draw line to position
                        float offset = toBoardInt(getMasterTop());
                        if (point.offset > 0) {
                            offset = point.offset;
                        }

                        float pointX = toScreenCoord(point.x);
                        float pointY = toScreenCoord(point.y);
                        float pointOffset = toScreenCoord(offset);

                        if (isSelf) {
                            updateCurrentPath(pa, pointX, pointY - pointOffset, pointOffset);
                        } else {
                            updateReceivedPath(pa, pointX, pointY, pointOffset);
                        }
                    }
                } else {
                    float offset = toBoardInt(getMasterTop());
                    if (point.offset > 0) {
                        offset = point.offset;
                    }

                    float pointX = toScreenCoord(point.x);
                    float pointY = toScreenCoord(point.y);
                    float pointOffset = toScreenCoord(offset);

                    if (isSelf) {
                        PathAction item = addPathAction(line.id, pointX, pointY - pointOffset,
                                pointOffset, line.width, line.color);
                        pathActionById.put(line.id, item);
                        setCurDrawAction(item);
                    } else {
                        PathAction item = beginReceivedLine(line.id, pointX, pointY, pointOffset,
                                line.width, line.color);
                        pathActionById.put(line.id, item);
                        setCurRecevAction(item);
                    }
                }
            }
        }

        if (data.images != null && data.images.length > 0) {
            for (int i = 0; i < data.images.length; ++i) {
                WebSocketOnlineData.RTImage image = data.images[i];

                if (pictureActionById.containsKey(image.id) && pictureFileById.containsKey(image.id)) {

                    Action action = (Action) pictureActionById.get(image.id);
                    if (!(action instanceof PictureAction)) {
                        Logger.error("BaseBoardView", "id:" + image.id + " action is not picture action");
                        continue;
                    }
                    PictureAction pa = (PictureAction) action;

                    if (image.end) {
                        Logger.debug("BaseBoardView", "receive image end packet, add picture to draw list");
                        pa.setPath(((File) pictureFileById.get(image.id)).getPath());
                        pictureFileById.remove(image.id);
                        pictureActionById.remove(image.id);
                    } else if (!TextUtils.isEmpty(image.picurl)) {
                        // got url, start download picture
                        PictureTask task = new PictureTask();
                        task.index = image.id;
                        task.url = image.picurl;
                        task.action = pa;
                        task.filePath = BaseApp.getBoardImagePath(image.picurl);

                        Logger.debug("BaseBoardView", "receive image url" + task.url + ", path:" + task.filePath);
                        requestImageDownload(task);
                        pa.setPath(task.filePath);
                        pictureFileById.remove(image.id);
                        pictureActionById.remove(image.id);
                    } else {
                        if (image.binary == null) {
                            Logger.error("BaseBoardView", "image id:" + image.id + " data is null");
                            continue;
                        }
                        File imageFile = (File) pictureFileById.get(image.id);
                        BufferedOutputStream bos = null;
                        try {
                            bos = new BufferedOutputStream(new FileOutputStream(imageFile, true));
                            bos.write(image.binary);
                            Logger.debug("BaseBoardView", "write image data to " + imageFile.getPath() + " len:" + image.binary.length);
                            bos.close();
                        } catch (final FileNotFoundException e) {
                            Logger.error("BaseBoardView", "catch exception when write data to file:" + imageFile.getPath());
                        } catch (final IOException e) {
                            Logger.error("BaseBoardView", "catch exception when write data to file:" + imageFile.getPath());
                        } finally {
                            closeQuietly(bos);
                        }
                    }
                } else {
                    if (image.width <= 0 || image.height <= 0) {
                        Logger.error("BaseBoardView", "receive image start error w:" + image.width
                                + " h:" + image.height + " id:" + image.id + " path:" + image.picurl);
                        continue;
                    }
                    Logger.debug("BaseBoardView", "receive image start w:" + image.width + " h:" + image.height + " id:" + image.id);

                    String path = getBoardImagePath() + "temp" + System.currentTimeMillis();
                    File imageFile = new File(path);
                    float top = toScreenCoord(image.top);
                    int width = toScreenInt(image.width);
                    int height = toScreenInt(image.height);

                    PictureAction action;
                    if (isSelf) {
                        action = addPictureWithPath(image.id, top, width, height, (int) image.scale, null);
                    } else {
                        action = addPictureAction(image.id, top, width, height, (int) image.scale);
                    }

                    pictureFileById.put(image.id, imageFile);
                    pictureActionById.put(image.id, action);
                    Logger.debug("BaseBoardView", "receive image add id:" + image.id);
                }
            }
        }

        // scroll board to the received position
        float scroll = data.scrolltop;
        if (scroll >= 0) {
            Logger.debug("BaseBoardView", "receive scroll to " + scroll);
            float top = toScreenCoord(scroll);
            if (isSelf) {
                setMasterTop((int) top);
            } else {
                syncMasterTop((int) top);
            }
        }

        int revokeId = data.revokeid;
        if (revokeId > 0) {
            Logger.debug("BaseBoardView", "receive recevRevoke id:" + revokeId);
            if (isSelf) {
                revokeSelf();
            } else {
                applyRevoke(revokeId);
            }
        }

        int redoId = data.redoid;
        if (redoId > 0) {
            Logger.debug("BaseBoardView", "receive recevRedo id:" + redoId);
            if (isSelf) {
                redoSelf();
            } else {
                applyRedo(redoId);
            }
        }

        // delete one action by id
        int deleteId = data.deleteid;
        if (deleteId >= 0) {
            Logger.debug("BaseBoardView", "receive delete id:" + deleteId);
            if (isSelf) {
                removeSelfAction(deleteId, false);
            } else {
                removeReceivedAction(deleteId);
            }
        }

        isReceiving = false;
    }

    /**
     * y is the content position in pixels, so receivedStartY tracks the lowest received point,
     * while the stroke stores y minus the offset.
     */
    protected PathAction beginReceivedLine(int id, float x, float y, float offset, int width, int color) {
        Logger.debug("BaseBoardView", "receive line begin x:" + x + " y:" + y);

        if (y > receivedStartY) {
            receivedStartY = y;
        }

        PathAction action = new PathAction(id, offset, x, y - offset, width, color);
        addReceivedAction(action);
        return action;
    }

    protected PathAction beginReceivedLine(int id, float x, float y, float offset, int width, LineColor color) {
        return beginReceivedLine(id, x, y, offset, width, lineColorToArgb(color.ordinal()));
    }

    protected LineColor argbToLineColor(int color) {
        // Only exact black, red and blue map to their LineColor; any other color, such as a custom
        // ARGB, is sent as black.
        switch (color) {
            case Color.BLACK:
                return LineColor.BLACK;
            case Color.RED:
                return LineColor.RED;
            case Color.BLUE:
                return LineColor.BLUE;
            default:
                return LineColor.BLACK;
        }
    }

    /**
     * Starts the download thread with its handler and creates the main handler; startBoard calls
     * it before posting to that handler.
     */
    public void startDownloadThread() {
        downloadThread = new HandlerThread("download_pic_thread");
        downloadThread.start();
        downloadHandler = new DownloadMessageHandler(this, downloadThread.getLooper());

        mainHandler = new MainMessageHandler(this);
    }

    private HandlerThread downloadThread;
    Handler downloadHandler;

    protected void handleDoubleClick(float x, float y) {
        // Delegates to onDoubleClick, which subclasses can override.
        onDoubleClick(x, y);
    }

    public void onResume(Bundle bundle) {
        isResumed = true;
        Logger.debug("BaseBoardView", "on resume, action size:" + selfActions.size());
    }

    protected void addReceivedAction(Action item) {
        // A received action also clears the received redo stack and is stamped with
        // receivedStartY; shapes are marked for redraw, and pictures draw once their path is set
        // and the background is rebuilt.
        clearReceivedRedo();
        item.timestamp = receivedStartY;
        receivedActions.add(item);
        needRedrawShape = true;
    }

    /**
     * Uses the stroke passed in, unlike updateCurrentPath; the point is stored relative to the
     * offset after receivedStartY is moved down to it.
     */
    protected void updateReceivedPath(PathAction curRecevAction, float pointX, float pointY, float offset) {
        if (curRecevAction != null) {
            if (pointY > receivedStartY) {
                receivedStartY = pointY;
            }
            curRecevAction.addPoint(pointX, pointY - offset);
        }
    }

    protected int lineColorToArgb(int color) {
        // The int is read as a LineColor number; the three known colors map to their ARGB values
        // and any other constant stays black.
        LineColor lColor = LineColor.valueOf(color);
        int argbColor = Color.BLACK;

        switch (lColor) {
            case BLACK:
                argbColor = Color.BLACK;
                break;
            case RED:
                argbColor = Color.RED;
                break;
            case BLUE:
                argbColor = Color.BLUE;
                break;
        }

        return argbColor;
    }

    /**
     * Places a local picture below all content: width is capped at two thirds of the board and
     * height follows the aspect ratio. On a 1280 px board a 2000x1500 image becomes 853x639 with
     * scale round(2000 / 853) = 2; the id is the uptime in millis cast to int.
     */
    public void addLocalPicture(final String path) {
        int w = getMaxPicWidth();
        float y;
        if (selfStartY > receivedStartY)
            y = selfStartY;
        else
            y = receivedStartY;

        // calculate w, h, scale
        IntPair size = BitmapUtils.getImageSize(path);
        int imgWidth = Math.min(w, size.first);
        int imgHeight = (int) (size.second * (imgWidth * 1.0 / size.first));

        int scale = 1;
        if (size.first > w) {
            scale = Math.round((float) size.first / w);
        }
        int top = (int) y;

        Logger.debug("BaseBoardView", "will add picture at:" + y + " outw:" + size.first + " outh:" + size.second
                + " w:" + imgWidth + " h:" + imgHeight + " scale:" + scale + " thread id:" + Thread.currentThread().getId());
        int id = (int) SystemClock.uptimeMillis();
        PictureAction pa = addPictureWithPath(id, top, imgWidth, imgHeight, scale, path);
        pa.setOverlayBitmap(openPicBitmap);

        sendPictureStart(path, pa.getId(), y, imgWidth, imgHeight, scale);
    }

    /**
     * A double tap opens the question picture when it lands anywhere on it, not just the button,
     * and otherwise opens the first own, then received, picture whose body is hit.
     */
    protected void onDoubleClick(float x, float y) {
        int top = (!isMaster ? slaveTop : masterTop);

        Logger.debug("BaseBoardView", "onDoubleClick x:" + x + " y:" + y + " offset:" + top);
        // if click on question pic, open pic detail
        if (questionBitmap != null) {
            float clickY = top + y;
            if (x > 0 && x < questionBitmap.getWidth() && clickY > 0 && clickY < questionBitmap.getHeight()) {
                Logger.debug("BaseBoardView", "double click on question picture");
                openImageDetail(questionPicPath);
                return;
            }
        }

        // check self action first
        Iterator iterator;
        synchronized (selfActions) {
            iterator = selfActions.iterator();
            while (iterator.hasNext()) {
                Action action = (Action) iterator.next();
                if (action instanceof PictureAction) {
                    if (((PictureAction) action).isHit(top, x, y)) {
                        Logger.debug("BaseBoardView", "double click on picture");
                        openPicture((PictureAction) action);
                        return;
                    }
                }
            }
        }

        // then check received ones
        synchronized (receivedActions) {
            iterator = receivedActions.iterator();
            while (iterator.hasNext()) {
                Action action = (Action) iterator.next();
                if (action instanceof PictureAction) {
                    if (((PictureAction) action).isHit(top, x, y)) {
                        Logger.debug("BaseBoardView", "double click on picture");
                        openPicture((PictureAction) action);
                        return;
                    }
                }
            }
        }

        Logger.debug("BaseBoardView", "double click on no picture");
    }

    /**
     * Coordinates are pixels with the offset already included. The old format sends the fixed
     * width of getCurrentSize, the new one the width argument; both send penColor.
     */
    protected void sendLineBegin(int id, float x, float y, float offset, int width, int color) {
        // use boardScale to change local coords to map coords
        if (!isReceiving) {
            Logger.debug("BaseBoardView", "sendLineBegin start x:" + x + " y:" + y + " after x:"
                    + toBoardCoord(x) + " y:" + toBoardCoord(y));

            if (getCurrentUsedVersion() != 2) {
                WebSocketOnlineData.RTPoint point = new WebSocketOnlineData.RTPoint();
                point.offset = toBoardCoord(offset);
                point.x = toBoardCoord(x);
                point.y = toBoardCoord(y);

                WebSocketOnlineData.RTLine line = new WebSocketOnlineData.RTLine();
                line.color = getCurrentColor();
                line.id = id;
                line.width = getCurrentSize();
                line.points = new WebSocketOnlineData.RTPoint[1];
                line.points[0] = point;

                WebSocketOnlineData data = getBaseRTWSData();
                data.lines = new WebSocketOnlineData.RTLine[1];
                data.lines[0] = line;
                sendWebSocketData(1, data);
            } else {
                RTPoint point = RTDataUtils.createPoint(toBoardCoord(x), toBoardCoord(y), toBoardCoord(offset));
                RTOnlineData.RTLine.Builder linedata = RTDataUtils.createLine(id
                        , argbToLineColor(getCurrentColor()), width);
                linedata.addPoints(point);

                RTData data = RTDataUtils.createData().addLines(linedata).build();
                sendRTData(1, data);
            }
        }
    }

    protected void setMasterTop(int top) {
        // Clamped to 0..maxOffset: with maxOffset 5120 a top of 6000 becomes 5120 and -20 becomes
        // 0.
        masterTop = top;
        if (masterTop < 0) {
            Logger.warn("BaseBoardView", "ymoved < 0, y:" + masterTop);
            masterTop = 0;
        } else if (masterTop > maxOffset) {
            Logger.warn("BaseBoardView", "ymoved > max, y:" + masterTop + " max:" + maxOffset);
            masterTop = maxOffset;
        }
        needRedrawAll = true;
    }

    protected boolean startBoard() {
        // Version 3 selects the object format because only 2 selects RTData. The download thread
        // must start first, since it creates mainHandler, which receives message 5.
        needRedrawAll = true;
        version = 3;
        startDownloadThread();
        startDrawThread();
        mainHandler.obtainMessage(5).sendToTarget();
        return true;
    }

    /**
     * The draw thread is quit while holding surfaceHolder, the lock drawFrame holds while drawing,
     * so the quit is not issued mid-frame. Bitmaps are recycled only after both threads are
     * stopped. Positions and lists are reset, so a later start begins at the top of an empty
     * board; isResumed follows the surface and the screen, so that start draws again.
     */
    protected void releaseResources() {
        if (drawHandler != null) {
            // Pending draw messages are dropped first so no new frame is queued while the thread
            // quits.
            drawHandler.removeCallbacksAndMessages(null);
            synchronized (surfaceHolder) {
                drawThread.quit();
            }
            drawHandler = null;
            drawThread = null;

        }

        if (downloadHandler != null) {
            downloadHandler.removeCallbacksAndMessages(null);
            downloadThread.quit();
            downloadHandler = null;
            downloadThread = null;
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (shapeBitmap != null) {
            shapeBitmap.recycle();
            shapeBitmap = null;
        }
        if (questionBitmap != null) {
            questionBitmap.recycle();
            questionBitmap = null;
        }

        // The lists are emptied after the threads are stopped, so no frame copies them while they
        // are cleared.
        receivedActions.clear();
        receivedRedoStack.clear();
        selfActions.clear();
        selfRedoStack.clear();

        masterTop = 0;
        slaveTop = 0;
        selfStartY = 0;
        receivedStartY = 0;
        questionPicPath = null;
        questionPicUrl = null;
    }

    /**
     * scroll by human action
     *
     * @param size y size moved
     */
    protected void scrollBySelf(int size) {
        // Clamps the move to stay within 0..maxOffset: with top 5000, maxOffset 5120 and size 300,
        // the move becomes 120. A size of 0, or a move past a limit already reached, is logged and
        // ignored; only the master sends the new top to peers.
        int top = (isMaster ? masterTop : slaveTop);
        if ((size > 0 && top < maxOffset)) {
            if (top + size > maxOffset) {
                size = maxOffset - top;
            }
        } else if ((size < 0 && top > 0)) {
            if (top + size < 0) {
                size = -top;
            }
        } else {
            Logger.error("BaseBoardView", "scroll by self size error, size:" + size + " master:"
                    + masterTop + " slave:" + slaveTop);
            return;
        }

        if (isMaster) {
            masterTop += size;
            if (masterTop < 0) {
                masterTop = 0;
            } else if (masterTop > maxOffset) {
                masterTop = maxOffset;
            }
            sendBoardMove(masterTop);
        } else {
            slaveTop += size;
            if (slaveTop < 0) {
                slaveTop = 0;
            } else if (slaveTop > maxOffset) {
                slaveTop = maxOffset;
            }
        }

        needRedrawAll = true;
    }

    /**
     * Removes the first received action with this id, if any, and marks the layer it was drawn in;
     * nothing is sent.
     */
    protected void removeReceivedAction(int id) {
        int i;
        for (i = 0; i < receivedActions.size(); ++i) {
            if (((Action) receivedActions.get(i)).getId() == id) {
                Action action = (Action) receivedActions.remove(i);
                if (action instanceof PictureAction) {
                    needRedrawBg = true;
                } else {
                    needRedrawShape = true;
                }

                break;
            }
        }
    }

    protected boolean isMaster() {
        return isMaster;
    }

    /**
     * Undoes the last own action: it moves to the redo stack, selfStartY returns to the timestamp
     * of the new last action or 0, and the revoke is sent with the removed id.
     */
    public void revokeSelf() {
        if (selfActions.size() > 0) {
            Action action = (Action) selfActions.remove(selfActions.size() - 1);
            selfRedoStack.add(action);
            Logger.debug("BaseBoardView", "revoke action id:" + action.getId() + " size:"
                    + selfActions.size() + " backup size:" + selfRedoStack.size());

            if (selfActions.size() > 0) {
                selfStartY = ((Action) selfActions.get(selfActions.size() - 1)).timestamp;
            } else {
                selfStartY = 0;
            }
            if (action instanceof PictureAction) {
                needRedrawBg = true;
            } else {
                needRedrawShape = true;
            }
            sendRevoke(action.getId());
            Logger.debug("BaseBoardView", "update starty:" + selfStartY);
        }
    }

    /**
     * only for slave, sync master location to slave
     *
     * @param top received top param
     */
    protected void syncMasterTop(int top) {
        // The master position is clamped like setMasterTop, but the slave view follows it only
        // while the user is neither scrolling nor drawing.
        if (!isMaster) {
            masterTop = top;
            if (masterTop < 0) {
                Logger.warn("BaseBoardView", "ymoved < 0, y:" + masterTop);
                masterTop = 0;
            } else if (masterTop > maxOffset) {
                Logger.warn("BaseBoardView", "ymoved > max, y:" + masterTop + " max:" + maxOffset);
                masterTop = maxOffset;
            }

            if (!isMaster && !isScrolling && !isDrawing) {
                slaveTop = masterTop;
                needRedrawAll = true;
            }
        }
    }

    protected WebSocketOnlineData getBaseRTWSData() {
        // Base packet for the object format, filled with room, user and master flag; callers set
        // one field on it.
        return WebSocketOnlineData.getBaseRTWSData(getRoomId(), getUserId(), isMaster());
    }

    protected int getBoardWidth() {
        return boardWidth;
    }

    protected int getCurrentColor() {
        return penColor;
    }

    // line width, no need to expose to user
    protected int getCurrentRealSize() {
        return realSize;
    }

    /**
     * Fixed width sent on the wire, separate from realSize, which is in pixels.
     */
    protected int getCurrentSize() {
        return 2;
    }

    /**
     * self start y for current user
     */
    private float selfStartY = 0;

    protected int getCurrentUsedVersion() {
        return version;
    }

    protected int getMasterTop() {
        return masterTop;
    }

    protected int getSlaveTop() {
        return slaveTop;
    }

    /**
     * revoke one action by id
     *
     * @param id action id
     */
    protected void applyRevoke(int id) {
        Logger.debug("BaseBoardView", "recevRevoke id:" + id);
        Action action = null;
        if (receivedActions.size() > 0) {
            action = (Action) receivedActions.get(receivedActions.size() - 1);
        }

        if (action == null) {
            Logger.error("BaseBoardView", "recevRevoke action is null");
        } else if (action.getId() != id) {
            Logger.error("BaseBoardView", "recevRevoke action is not the last one, will look up in list");

            int i;
            for (i = receivedActions.size() - 1; i >= 0; --i) {
                if (((Action) receivedActions.get(i)).getId() >= id) {
                    Logger.debug("BaseBoardView", "find revoke id in list");
                    action = (Action) receivedActions.remove(i);
                    receivedRedoStack.add(action);
                    // receivedStartY falls back to the timestamp of the action now last, or to 0
                    // for an empty list.
                    if (i > 0) {
                        receivedStartY = ((Action) receivedActions.get(i - 1)).timestamp;
                    } else {
                        receivedStartY = 0;
                    }
                    if (action instanceof PictureAction) {
                        needRedrawBg = true;
                    } else {
                        needRedrawShape = true;
                    }
                } else {
                    break;
                }
            }
        } else {
            Logger.debug("BaseBoardView", "recevRevoke action success");
            action = (Action) this.receivedActions.remove(this.receivedActions.size() - 1);
            receivedRedoStack.add(action);
            if (this.receivedActions.size() > 0) {
                receivedStartY = ((Action) this.receivedActions.get(this.receivedActions.size() - 1)).timestamp;
            } else {
                receivedStartY = 0;
            }
            if (action instanceof PictureAction) {
                needRedrawBg = true;
            } else {
                needRedrawShape = true;
            }
        }
    }

    /**
     * Redo puts the action back on top and moves selfStartY only downward to its timestamp, then
     * sends the redo with its id.
     */
    public void redoSelf() {
        if (selfRedoStack.size() > 0) {
            Action action = (Action) selfRedoStack.remove(selfRedoStack.size() - 1);
            selfActions.add(action);
            Logger.debug("BaseBoardView", "redo action id:" + action.getId() + " size:"
                    + selfActions.size() + " backup size:" + selfRedoStack.size());
            if (action.timestamp > selfStartY) {
                selfStartY = action.timestamp;
            }
            if (action instanceof PictureAction) {
                needRedrawBg = true;
            } else {
                needRedrawShape = true;
            }
            sendRedo(action.getId());
            Logger.debug("BaseBoardView", "update starty:" + selfStartY);
        }
    }

    /**
     * redo one action by id
     *
     * @param id action id
     */
    protected void applyRedo(int id) {
        Logger.debug("BaseBoardView", "recevRedo id:" + id);
        Action action = null;
        if (receivedRedoStack.size() > 0) {
            action = (Action) receivedRedoStack.get(receivedRedoStack.size() - 1);
        }

        if (action == null) {
            Logger.error("BaseBoardView", "recevRedo action is null");
        } else if (action.getId() != id) {
            Logger.error("BaseBoardView", "recevRedo action is not the last delete one, will look up in list");

            int i;
            for (i = receivedRedoStack.size() - 1; i >= 0; --i) {
                if (((Action) receivedRedoStack.get(i)).getId() <= id) {
                    Logger.debug("BaseBoardView", "find redo id in list");
                    action = (Action) receivedRedoStack.remove(i);
                    receivedActions.add(action);
                    if (action.timestamp > receivedStartY) {
                        receivedStartY = action.timestamp;
                    }
                    if (action instanceof PictureAction) {
                        needRedrawBg = true;
                    } else {
                        needRedrawShape = true;
                    }
                } else {
                    break;
                }
            }
        } else {
            Logger.debug("BaseBoardView", "recevRedo action success");
            action = (Action) receivedRedoStack.remove(receivedRedoStack.size() - 1);
            this.receivedActions.add(action);
            if (action.timestamp > receivedStartY) {
                receivedStartY = action.timestamp;
            }
            if (action instanceof PictureAction) {
                needRedrawBg = true;
            } else {
                needRedrawShape = true;
            }
        }
    }

    // a point at (-100, -100) tells the other side that the line has ended
    protected void sendLineEnd(int id) {
        if (!isReceiving) {
            Logger.debug("BaseBoardView", "sendLineEnd id:" + id);
            if (getCurrentUsedVersion() != 2) {
                WebSocketOnlineData.RTPoint point = new WebSocketOnlineData.RTPoint();
                point.x = -100f;
                point.y = -100f;

                WebSocketOnlineData.RTLine line = new WebSocketOnlineData.RTLine();
                line.color = getCurrentColor();
                line.id = id;
                line.width = getCurrentSize();
                line.points = new WebSocketOnlineData.RTPoint[1];
                line.points[0] = point;

                WebSocketOnlineData data = getBaseRTWSData();
                data.lines = new WebSocketOnlineData.RTLine[1];
                data.lines[0] = line;
                sendWebSocketData(1, data);
            } else {
                // The new format sends the end marker with only the id, without offset, color or
                // width.
                RTPoint point = RTDataUtils.createPoint(-100f, -100f);
                RTOnlineData.RTLine.Builder linedata = RTDataUtils.createLine(id);
                linedata.addPoints(point);

                RTData data = RTDataUtils.createData().addLines(linedata).build();
                sendRTData(1, data);
            }
        }
    }

    protected void sendRemove(int deleteId) {
        if (!isReceiving) {
            Logger.debug("BaseBoardView", "sendDataRemove start id:" + deleteId);
            if (getCurrentUsedVersion() != 2) {
                WebSocketOnlineData data = getBaseRTWSData();
                data.deleteid = deleteId;
                sendWebSocketData(1, data);
            } else {
                // Delete requests carry the action id so peers can remove it with
                // removeReceivedAction.
                sendRTData(1, RTDataUtils.createRemoveData(deleteId).build());
            }
        }
    }

    protected void sendRevoke(int revokeId) {
        if (!isReceiving) {
            Logger.debug("BaseBoardView", "send recevRevoke action id:" + revokeId);
            if (getCurrentUsedVersion() != 2) {
                WebSocketOnlineData data = getBaseRTWSData();
                data.revokeid = revokeId;
                sendWebSocketData(1, data);
            } else {
                // -1 fills the redo slot; the apply methods act on revoke and redo ids only when
                // they are greater than 0, so it is ignored there.
                sendRTData(1, RTDataUtils.createRevokeRedoData(revokeId, -1).build());
            }
        }
    }

    protected void sendRedo(int redoId) {
        if (!isReceiving) {
            Logger.debug("BaseBoardView", "send recevRedo action id:" + redoId);
            if (getCurrentUsedVersion() != 2) {
                WebSocketOnlineData data = getBaseRTWSData();
                data.redoid = redoId;
                sendWebSocketData(1, data);
            } else {
                // -1 fills the revoke slot and is ignored by the apply methods for the same reason
                // as in sendRevoke.
                sendRTData(1, RTDataUtils.createRevokeRedoData(-1, redoId).build());
            }
        }
    }

    /**
     * Strokes still being drawn, guarded by drawLock and receiveLock; drawActions paints them each
     * frame apart from the cached shape layer.
     */
    private Action curDrawAction = null;
    private Action curRecevAction = null;

    private float scale = 1;
    /**
     * Lowest y, in content pixels, reached by received content; it is stamped into received
     * actions and used by addLocalPicture to place new pictures.
     */
    private float receivedStartY = 0;
    private Bitmap backgroundBitmap = null;

    private Bitmap shapeBitmap = null;
    // question picture bitmap
    private Bitmap questionBitmap = null;
    // open picture button
    private Bitmap openPicBitmap = null;

    boolean isResumed = false;

    // line control
    private int penColor = Color.BLACK;

    /**
     * True at start so the first frame builds the background layer.
     */
    boolean needRedrawBg = true;
    // judge scrolling state from outside
    private boolean isScrolling = false;
    private boolean isDrawing = false;

    /**
     * Synchronized wrappers make single calls from several threads consistent; iteration still
     * needs the list's lock, as in onClick.
     */
    private List receivedActions = Collections.synchronizedList(new ArrayList());
    private int masterTop = 0;
    private int slaveTop = 0;
    private List receivedRedoStack = Collections.synchronizedList(new ArrayList());
    private List selfActions = Collections.synchronizedList(new ArrayList());
    private List selfRedoStack = Collections.synchronizedList(new ArrayList());
    /**
     * Separate locks let the own and received strokes be replaced without waiting on each other.
     */
    private final Object drawLock = new Object();
    private final Object receiveLock = new Object();
    private String questionPicPath;
    // question pic
    private String questionPicUrl;

    protected void setCurDrawAction(Action action) {
        synchronized (drawLock) {
            curDrawAction = action;
        }
    }

    protected void setCurRecevAction(Action action) {
        synchronized (receiveLock) {
            curRecevAction = action;
        }
    }

    protected void setIsDrawing(boolean isDrawing) {
        this.isDrawing = isDrawing;
    }

    public void setIsMaster(boolean isMaster) {
        this.isMaster = isMaster;
    }

    protected void setIsScrolling(boolean isScrolling) {
        this.isScrolling = isScrolling;
    }

    protected void setNeedRedrawAll(boolean bNeedRedraw) {
        needRedrawAll = bNeedRedraw;
    }

    protected void setNeedRedrawBg(boolean needBgRedraw) {
        this.needRedrawBg = needBgRedraw;
    }

    protected void setNeedRedrawShape(boolean needShapeBgRedraw) {
        this.needRedrawShape = needShapeBgRedraw;
    }

    public void setPenColor(int color) {
        this.penColor = color;
    }

    /**
     * The local path is derived from the url, and the background is marked so the next frame loads
     * and draws the picture.
     */
    public void setQuestionPic(final String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.debug("BaseBoardView", "question pic url is empty");
            return;
        }

        questionPicPath = BaseApp.getQuestionImagePath(url);
        // only support one picture now
        questionPicUrl = url;
        needRedrawBg = true;
    }

    protected void setScale(float x) {
        scale = x;
    }

    public void setVersion(int v) {
        version = v;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Portrait sizes are ignored, so the board keeps its earlier size and scales until a
        // landscape change arrives.
        if (width < height) {
            Logger.debug("BaseBoardView", "surfaceChanged, width:" + width + " height:" + height + " will change value");
            return;
        }

        boardWidth = width;
        maxOffset = boardWidth * 4;
        boardHeight = height;
        // Board units are one millionth of the width: for 1280 px the scales are 781.25 and
        // 0.00128, and maxOffset becomes 5120.
        toBoardScale = (float) (1000000.0 / ((float) boardWidth));
        toScreenScale = (float) (boardWidth * 1.0 / 1000000);

        isResumed = true;
        Logger.debug("BaseBoardView", "surfaceChanged, new width:" + width + " height:" + height + " board scale:" + toBoardScale);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        Logger.debug("BaseBoardView", "surfaceCreated");
        // Starts the draw thread or, if it exists, queues a fresh draw message.
        startDrawThread();
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        Logger.debug("BaseBoardView", "surfaceDestroyed");
        isResumed = false;
        // Pending draw messages are dropped, but the thread keeps running so a new surface can
        // reuse it.
        if (drawHandler != null) {
            drawHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        Logger.debug("BaseBoardView", "onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.debug("BaseBoardView", "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    public void startDrawThread() {
        // Both startBoard and surfaceCreated call this; a second call reuses the thread. Either
        // way pending messages are cleared and a single message 1 is queued.
        if (drawThread == null || drawHandler == null) {
            drawThread = new HandlerThread("draw_thread");
            drawThread.start();
            drawHandler = new DrawMessageHandler(this, drawThread.getLooper());
            drawHandler.removeCallbacksAndMessages(null);
            drawHandler.sendEmptyMessage(1);
            return;
        }
        Logger.debug("BaseBoardView", "draw handler thread is not null, will not create again");
        drawHandler.removeCallbacksAndMessages(null);
        drawHandler.sendEmptyMessage(1);
    }


}
