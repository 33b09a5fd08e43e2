/*
 * Student-side screen for a live whiteboard call, built on CallActivityBase hooks. onCreate
 * requires user info, wires the buttons, configures the WhiteBoardView and processes the launch
 * intent. It then calls sendCallInit directly, or only after the help dialog when "board_help" is
 * not yet set. sendCallInit starts the service connection; connectToService binds
 * StudentMsgService, and bindMessageService keeps the service and asks it to confirm the session
 * and reconnect. The whiteboard supplies the receive queues and takes the send queues through the
 * overridden hooks. Image picking and image viewing leave the call suspended until their results
 * come back through onNewIntent.
 */
package com.lanvavik.weishi.student.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.util.PriorityTaskQueue;
import com.lanvavik.weishi.common.util.TimeUtils;
import com.lanvavik.weishi.service.MessageService;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.student.service.LocalBinder;
import com.lanvavik.weishi.student.service.StudentMsgService;
import com.lanvavik.weishi.student.view.widget.WhiteBoardView;
import com.lanvavik.weishi.ui.activity.ImageDetailActivity;
import com.lanvavik.weishi.ui.activity.ImageSelectActivity;
import com.lanvavik.weishi.ui.dialog.DialogBuilder;
import com.lanvavik.weishi.ui.util.ToastUtils;
import com.lanvavik.weishi.whiteboard.activity.CallActivityBase;
import com.lanvavik.weishi.whiteboard.rtdata.WebSocketOnlineData;

import java.util.concurrent.LinkedBlockingQueue;

public class OnlineBoardActivity extends CallActivityBase implements View.OnClickListener {
    private ImageView pictureView;
    private TextView titleView;
    private WhiteBoardView whiteBoard;

    private View tipView;
    private View waitView;
    private View loadingView;
    private StudentMsgService msgService;

    @Override
    protected ImageView getUserHeadView() {
        return pictureView;
    }

    @Override
    protected MessageService bindMessageService(ComponentName name, IBinder service) {
        // The binder is cast to LocalBinder, so this works only with the local StudentMsgService
        // bound in connectToService.
        msgService = ((LocalBinder) service).getService();
        if (msgService != null) {
            // Confirms the current call session with the service, then asks it to reconnect.
            msgService.sendConfirmQuery(getCallSessionId());
            msgService.reconnect();
        }

        return msgService;
    }

    @Override
    protected void onModeChanged(int mode) {
        // The mode value is passed straight through as the whiteboard's version.
        whiteBoard.setVersion(mode);
    }

    @Override
    protected void disconnectService(ComponentName name) {
        if (msgService != null) {
            msgService.stopForegroundService();
            msgService = null;
        }
    }

    @Override
    protected void connectToService(ServiceConnection connection) {
        bindService(new Intent(this, StudentMsgService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        whiteBoard.onResume(savedInstanceState);
    }

    @Override
    protected void addDataSink(PriorityTaskQueue queue) {
        whiteBoard.setSendQueue(queue);
    }

    /**
     * A whiteboard that is not ready ends the activity through finishOnError with an error toast;
     * otherwise the service connection is started. The help dialog's listeners call this as well
     * as onCreate.
     */
    final void sendCallInit() {
        if (!whiteBoard.isReady()) {
            ToastUtils.showToast(this, getString(R.string.error_https));
            this.finishOnError();
        } else {
            this.startServiceConnection();
        }
    }

    /**
     * The call is marked suspended before ImageDetailActivity opens; onNewIntent clears it when an
     * intent with "img_detail_callback" arrives.
     */
    public void handleWebSocketMessage(String pic) {
        setSuspended();

        Intent intent = new Intent(OnlineBoardActivity.this, ImageDetailActivity.class);
        intent.putExtra("exist_pic", pic);
        intent.putExtra("callback_class", OnlineBoardActivity.class.getName());
        startActivity(intent);
    }

    @Override
    protected void notifyCallEnd(String questionId, String sessionId) {

        // Evaluation opens when either id is present; with both empty nothing is shown.
        if (!TextUtils.isEmpty(questionId) || !TextUtils.isEmpty(sessionId)) {
            Intent intent = new Intent(OnlineBoardActivity.this, EvaluateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("question_id", questionId);
            intent.putExtra("session_id", sessionId);
            startActivity(intent);
        }
    }

    /**
     * Loading is hidden and the tip shown either way; the wait view appears only when not muted.
     * The board is then activated.
     */
    @Override
    protected void setMuted(boolean isMuted) {
        loadingView.setVisibility(View.GONE);
        if (!isMuted) {
            waitView.setVisibility(View.VISIBLE);
        }
        tipView.setVisibility(View.VISIBLE);
        whiteBoard.activate();
    }

    @Override
    protected int getSmallIconRes() {
        return R.drawable.tip_small_whiteboard;
    }

    @Override
    protected void saveState(Bundle outState) {
        whiteBoard.onPause(outState);
    }

    @Override
    protected void addSecondarySink(PriorityTaskQueue queue) {
        whiteBoard.setWSSendQueue(queue);
    }

    @Override
    protected void showTime(String time) {
        titleView.setText(time);
    }

    @Override
    protected String getNotificationTitle() {
        return getString(R.string.tip_whiteboard_launch);
    }

    @Override
    protected String getNotificationText() {
        return getString(R.string.tip_whiteboard_mode);
    }

    @Override
    protected Class getTargetActivity() {
        return OnlineBoardActivity.class;
    }

    @Override
    protected void startCapture() {
        tipView.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses startCapture and setMuted: the board is deactivated and the wait and tip views are
     * hidden.
     */
    @Override
    protected void stopCapture() {
        whiteBoard.deactivate();
        waitView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
    }

    @Override
    protected String getTAG() {
        return OnlineBoardActivity.class.getSimpleName();
    }

    @Override
    protected LinkedBlockingQueue createRtDataQueue() {
        return whiteBoard.getRecevQueue();
    }

    @Override
    protected LinkedBlockingQueue createOnlineDataQueue() {
        return whiteBoard.getWSRecevQueue();
    }

    @Override
    protected void onStartMedia() {
        // Once media starts, the whiteboard sends a websocket message built from the remote source
        // uid and the local user's id.
        whiteBoard.sendWebSocketData(1, WebSocketOnlineData.getBaseRTWSData(getSourceUid(), App.getUserInfoOrDefault().userId, 21, false));
    }

    @Override
    protected void onStopMedia() {
    }

    @Override
    protected void onMediaReady() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMediaError() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_finish:
                normalFinish(true);
                break;
            case R.id.restore:
                // The tip view is hidden only when resumeSelf reports success.
                if (resumeSelf()) {
                    tipView.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_rub:
                whiteBoard.revokeSelf();
                break;
            case R.id.btn_resume:
                whiteBoard.redoSelf();
                break;
            case R.id.btn_img:
                // The call is suspended while the picker runs. The crop path gets the current time
                // in milliseconds so each pick writes a new file. The chosen image returns through
                // onNewIntent with "img_select_callback".
                setSuspended();
                Intent intent = new Intent(OnlineBoardActivity.this, ImageSelectActivity.class);
                intent.putExtra("image_path", App.getBoardImageDir());
                intent.putExtra("image_result_path", App.getBoardImageDir() + "temp_crop" + System.currentTimeMillis());
                intent.putExtra("call_class", OnlineBoardActivity.class.getName());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without user info the activity ends before any view is set; onDestroy null-checks
        // whiteBoard for this reason.
        if (!App.hasUserInfo()) {
            ToastUtils.showToast(this, getString(R.string.msg_no_user_info));
            this.finish();
            return;
        }

        setContentView(R.layout.activity_whiteboard);
        ImageButton finishButton = (ImageButton) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.txt_time);
        titleView.setText(TimeUtils.formatDuration(0L));
        pictureView = (ImageView) findViewById(R.id.img_small);

        tipView = findViewById(R.id.restore);
        tipView.setVisibility(View.GONE);
        tipView.setOnClickListener(this);

        waitView = findViewById(R.id.layout_wait);
        waitView.setVisibility(View.GONE);

        loadingView = findViewById(R.id.layout_loading);

        ImageButton imageButton = (ImageButton) findViewById(R.id.btn_img);
        imageButton.setOnClickListener(this);
        ImageButton rubButton = (ImageButton) findViewById(R.id.btn_rub);
        rubButton.setOnClickListener(this);
        ImageButton resumeButton = (ImageButton) findViewById(R.id.btn_resume);
        resumeButton.setOnClickListener(this);

        whiteBoard = (WhiteBoardView) findViewById(R.id.whiteboard);
        // When the intent cannot be processed, setup stops here: no pen settings, no help dialog
        // and no call start.
        if (!processIntentData(getIntent())) {
            return;
        }
        // Passed to sendUserRequest only when present.
        String rtmpUrl = getIntent().getStringExtra("user_head_url");
        if (!TextUtils.isEmpty(rtmpUrl)) {
            sendUserRequest(rtmpUrl);
        }
        whiteBoard.setPenColor(Color.BLUE);
        whiteBoard.setIsMaster(false);
        whiteBoard.setQuestionPic(getQuestionPic());

        // Once the help flag is true, the call starts at once. Otherwise both dialog buttons start
        // it, and only the help button stores the flag.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean helpFlag = settings.getBoolean("board_help", false);
        if (helpFlag) {
            sendCallInit();
        } else {
            DialogBuilder.createDialog(this, getString(R.string.title_use_help), getString(R.string.title_board_help), getString(R.string.label_board_help_open), getString(R.string.label_board_help_close), new BoardHelpClickListener(this, settings), new BoardStartClickListener(this))
                    .show();
        }
        App.requestDeviceUpdate();
    }

    @Override
    protected void onDestroy() {
        // Confirms the session again before teardown if the service is still held.
        if (msgService != null) {
            msgService.sendConfirmQuery(getCallSessionId());
        }
        if (whiteBoard != null) {
            whiteBoard.releaseResources();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Notification intents for an online board are ignored, so the call in progress keeps its
        // current intent.
        if (intent.getBooleanExtra("from_online_notify", false)) {
            // new request of online board ignore
            Logger.debug("OnlineBoardActivity", "onNewIntent from online notify");
            return;
        }
        // Return from ImageDetailActivity: only the suspended state is cleared.
        if (intent.getBooleanExtra("img_detail_callback", false)) {
            clearSuspended();
            Logger.debug("OnlineBoardActivity", "onNewIntent from image detail");
            return;
        }
        // Return from ImageSelectActivity: the picked image's path is added to the board, or an
        // error is shown when the intent has no data.
        if (intent.getBooleanExtra("img_select_callback", false)) {
            clearSuspended();
            Uri image = intent.getData();
            if (image != null) {
                whiteBoard.addLocalPicture(image.getPath());
            } else {
                ToastUtils.showToast(this, getString(R.string.take_photo_error));
                Logger.error("OnlineBoardActivity", "pick or take picture error");
            }
            return;
        }
        // Any other intent replaces the activity's intent and is processed like the launch intent.
        setIntent(intent);
        processIntentData(intent);
    }

}
