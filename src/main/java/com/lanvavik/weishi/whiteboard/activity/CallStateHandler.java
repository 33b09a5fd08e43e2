/*
 * Runs on the activity's main looper and turns each numbered message into UI and lifecycle work on
 * the call activity. Most cases set the ready flag, then do one of three things: show the progress
 * dialog through uiController after resetting the status monitor, dismiss the dialog and continue,
 * or show a toast and end the activity. Peer-caused endings (busy, reject, close, version
 * conflict, room closed, pause timeout) go through finishAfterConflict, while local, service and
 * network failures go through finishOnError. The remaining cases are delayed timeout checks that
 * only act when a flag or counter shows the awaited event never came.
 */
package com.lanvavik.weishi.whiteboard.activity;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.xmpp.CallExtension;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.ui.dialog.DialogBuilder;
import com.lanvavik.weishi.ui.util.ToastUtils;

class CallStateHandler extends Handler {

    private static final String TAG = "AppRTCCallActivity";

    final CallActivityBase activity;

    /**
     * The no-argument Handler constructor binds this handler to the looper of the thread that
     * creates it, so the activity must build it on its main thread.
     */
    CallStateHandler(CallActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes are plain ints shared with the other call classes. Any code not listed here,
        // including the worker codes 50, 70, 71 and 73, falls to default and is ignored.
        switch (msg.what) {
            case 1:
                Logger.debug(TAG, "receive msg MSG_CONN_SERVICE");
                // ready is true while a progress dialog is expected to be up;
                // ConnectingRetryListener only reposts message 3 when it is set.
                this.activity.ready = true;
                // Resetting the monitor before each show gives the new dialog a fresh status.
                // Cases 1, 3, 4, 16, 33 and 35 do this; case 25 does not.
                this.activity.statusMonitor.reset();
                this.activity.uiController.show(this.activity.getSupportFragmentManager(), this.activity.getTAG(), this.activity.getString(R.string.online_call_connect_service), this.activity.statusMonitor);
                return;
            case 2:
                Logger.debug(TAG, "receive msg MSG_CONN_SUCCESS");
                // ready is cleared before the dialog is dismissed, so a retry click after success
                // cannot bring back the connecting dialog.
                this.activity.ready = false;
                this.activity.uiController.dismiss();
                this.activity.onConnectSuccess();
                return;
            case 3:
                Logger.debug(TAG, "receive msg MSG_CONN_CONNECTING");
                this.activity.ready = true;
                this.activity.statusMonitor.reset();
                this.activity.uiController.show(this.activity.getSupportFragmentManager(), this.activity.getTAG(), this.activity.getString(R.string.online_call_connecting), this.activity.statusMonitor);
                return;
            case 4:
                Logger.debug(TAG, "receive msg MSG_CONN_PEER_ACCEPTED");
                this.activity.ready = true;
                this.activity.statusMonitor.reset();
                this.activity.uiController.show(this.activity.getSupportFragmentManager(), this.activity.getTAG(), this.activity.getString(R.string.online_call_peer_accept), this.activity.statusMonitor);
                return;
            case 5:
                // Cases 5 to 9 share one shape: clear ready, dismiss the dialog, toast the reason,
                // and finish through the conflict path. The two close cases use a long toast.
                Logger.debug(TAG, "receive msg MSG_CONN_PEER_BUSY");
                this.activity.ready = false;
                this.activity.uiController.dismiss();
                ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_call_peer_busy));
                this.activity.finishAfterConflict();
                return;
            case 6:
                Logger.debug(TAG, "receive msg MSG_CONN_PEER_REJECT");
                this.activity.ready = false;
                this.activity.uiController.dismiss();
                ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_call_peer_reject));
                this.activity.finishAfterConflict();
                return;
            case 7:
                Logger.debug(TAG, "receive msg MSG_CONN_PEER_CLOSE");
                this.activity.ready = false;
                this.activity.uiController.dismiss();
                ToastUtils.showLongToast(this.activity, this.activity.getString(R.string.online_call_peer_close));
                this.activity.finishAfterConflict();
                return;
            case 8:
                Logger.debug(TAG, "receive msg MSG_CONN_SELF_REJECT");
                this.activity.ready = false;
                this.activity.uiController.dismiss();
                ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_call_self_reject));
                this.activity.finishAfterConflict();
                return;
            case 9:
                Logger.debug(TAG, "receive msg MSG_CONN_SELF_CLOSE");
                this.activity.ready = false;
                this.activity.uiController.dismiss();
                ToastUtils.showLongToast(this.activity, this.activity.getString(R.string.online_call_self_close));
                this.activity.finishAfterConflict();
                return;
            case 10:
                Logger.debug(TAG, "receive msg MSG_SERVICE_DISCONNECT");
                // A service disconnect while finishing is expected and stays silent; otherwise it
                // is reported and the activity ends through the error path.
                if (!this.activity.finishing) {
                    this.activity.ready = false;
                    ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_call_service_disconnect));
                    this.activity.finishOnError();
                    return;
                }
                return;
            case 11:
                // Cases 11 to 15 and 17 report setup failures. They clear ready, toast and finish
                // through the error path, and they never dismiss the dialog themselves.
                Logger.debug(TAG, "receive msg MSG_XMPP_NOT_CONNECT");
                this.activity.ready = false;
                ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_call_xmpp_disconnect));
                this.activity.finishOnError();
                return;
            case 12:
                Logger.debug(TAG, "receive msg MSG_CALL_NOT_INIT");
                this.activity.ready = false;
                ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_call_service_not_init));
                this.activity.finishOnError();
                return;
            case 13:
                Logger.debug(TAG, "receive msg MSG_CALL_TIMEOUT");
                this.activity.ready = false;
                ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_call_timeout));
                this.activity.finishOnError();
                return;
            case 14:
                Logger.debug(TAG, "receive msg MSG_CALL_BIND_ERROR");
                this.activity.ready = false;
                ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_toast_bind_service_err));
                this.activity.finishOnError();
                return;
            case 15:
                Logger.debug(TAG, "receive msg MSG_QUESTION_PIC_EMPTY");
                this.activity.ready = false;
                ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_call_question_pic_empty));
                this.activity.finishOnError();
                return;
            case 16:
                Logger.debug(TAG, "receive msg MSG_WAITINT_PEER_CONN");
                this.activity.ready = true;
                this.activity.statusMonitor.reset();
                this.activity.uiController.show(this.activity.getSupportFragmentManager(), this.activity.getTAG(), this.activity.getString(R.string.online_call_wait_peer_conn), this.activity.statusMonitor);
                return;
            case 17:
                Logger.debug(TAG, "receive msg MSG_STATE_ERROR");
                this.activity.ready = false;
                ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_call_state_err));
                this.activity.finishOnError();
                return;
            case 18:
                Logger.debug(TAG, "receive msg MSG_PEER_PAUSE");
                // Peer pause (18) and self pause (20) both call onCallPaused; the boolean tells
                // which side paused, false for the peer.
                this.activity.onCallPaused(false);
                return;
            case 19:
                Logger.debug(TAG, "receive msg MSG_PEER_RESUME");
                // A resume only restarts the call when neither side is still paused. For example,
                // if the peer resumes while selfPaused is true, only the log line runs and the
                // call stays paused.
                if (!this.activity.selfPaused && !this.activity.peerPaused) {
                    this.activity.onCallResumed();
                    return;
                }
                Logger.debug(TAG, "at last one is still pause, self:" + this.activity.selfPaused + " peer:" + this.activity.peerPaused);
                return;
            case 20:
                Logger.debug(TAG, "receive msg MSG_SELF_PAUSE");
                this.activity.onCallPaused(true);
                return;
            case 21:
                Logger.debug(TAG, "receive msg MSG_SELF_RESUME");
                // Same rule as case 19: a self resume waits until the peer has also resumed.
                if (!this.activity.selfPaused && !this.activity.peerPaused) {
                    this.activity.onCallResumed();
                    return;
                }
                Logger.debug(TAG, "at last one is still pause, self:" + this.activity.selfPaused + " peer:" + this.activity.peerPaused);
                return;
            case 22:
                Logger.debug(TAG, "receive msg MSG_AUDIO_LOSS");
                // Cases 22 to 24 pass audio loss and writability changes to the activity and leave
                // ready untouched.
                this.activity.onAudioLoss();
                return;
            case 23:
                Logger.debug(TAG, "receive msg MSG_CALL_CONN_UNWRITABLE");
                this.activity.onConnUnwritable();
                return;
            case 24:
                Logger.debug(TAG, "receive msg MSG_CALL_CONN_UNWRIT_OK");
                this.activity.onConnWritable();
                return;
            case 25:
                // Posted when the message service binds. Unlike case 1, it keeps the monitor's
                // current state and shows the connecting text.
                Logger.debug(TAG, "receive msg MSG_CONN_SERVICE");
                this.activity.ready = true;
                this.activity.uiController.show(this.activity.getSupportFragmentManager(), this.activity.getTAG(), this.activity.getString(R.string.online_call_connecting), this.activity.statusMonitor);
                return;
            case 26:
                Logger.debug(TAG, "receive msg MSG_NEGOTIATE_FINISHED");
                this.activity.ready = true;
                // After negotiation, an outgoing call, or an incoming one with no stored
                // extension, shows the connecting dialog. An incoming call either asks the user
                // first or, with autoAccept set, is accepted at once.
                if (!this.activity.incoming || this.activity.callExtension == null) {
                    this.activity.uiController.show(this.activity.getSupportFragmentManager(), this.activity.getTAG(), this.activity.getString(R.string.online_call_connecting), this.activity.statusMonitor);
                    return;
                } else if (!this.activity.autoAccept) {
                    this.activity.uiController.dismiss();
                    DialogBuilder.showConfirm(this.activity, this.activity.getString(R.string.dialog_incoming_call_title), this.activity.getString(R.string.dialog_incoming_call_message), this.activity.getString(R.string.dialog_incoming_call_yes), this.activity.getString(R.string.dialog_incoming_call_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Accepting passes the stored extension to handleAccept, the same call
                            // the autoAccept branch makes.
                            activity.handleAccept(activity.callExtension);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rejecting builds a call_reject reply from the stored extension with
                            // version 3, removes the call from the service's pending list, sends
                            // the reply, and posts 8 so the self-reject toast and finish run.
                            CallExtension des = new CallExtension();
                            des.copyWithAction(activity.callExtension, "call_reject");
                            des.version = 3;
                            activity.messageService.removePendingCall(activity.callExtension);
                            activity.messageService.sendReject(des);
                            activity.mainHandler.obtainMessage(8).sendToTarget();
                        }
                    }).show();
                    return;
                } else {
                    this.activity.uiController.show(this.activity.getSupportFragmentManager(), this.activity.getTAG(), this.activity.getString(R.string.online_call_connecting), this.activity.statusMonitor);
                    this.activity.handleAccept(this.activity.callExtension);
                    return;
                }
            case 27:
                Logger.debug(TAG, "receive msg MSG_CALL_VERSION_INCOMPATIBLE");
                this.activity.ready = false;
                // arg1 equal to 1 picks the peer-low warning text; any other value picks the
                // self-low text. Both then finish through the conflict path.
                if (msg.arg1 == 1) {
                    ToastUtils.showWarningToast(this.activity, this.activity.getString(R.string.online_call_ver_peer_low));
                } else {
                    ToastUtils.showWarningToast(this.activity, this.activity.getString(R.string.online_call_ver_self_low));
                }
                this.activity.finishAfterConflict();
                return;
            case 28:
                Logger.debug(TAG, "receive msg MSG_DISABLE_USER_HEAD_PIC");
                // The head picture is hidden only if the layout has a head view; a null view is a
                // no-op.
                ImageView imageView = this.activity.getUserHeadView();
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                    return;
                }
                return;
            case 29:
                // Room create, join and offline errors (29 to 31) end through the error path,
                // while a closed room (32) ends through the conflict path.
                Logger.debug(TAG, "receive msg MSG_CREATE_ROOM_ERROR");
                this.activity.ready = false;
                ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_create_chat_room_error));
                this.activity.finishOnError();
                return;
            case 30:
                Logger.debug(TAG, "receive msg MSG_JOIN_ROOM_ERROR");
                this.activity.ready = false;
                ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_join_chat_room_error));
                this.activity.finishOnError();
                return;
            case 31:
                Logger.debug(TAG, "receive msg MSG_OFFLINE_ROOM_ERROR");
                this.activity.ready = false;
                ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_offline_chat_room_error));
                this.activity.finishOnError();
                return;
            case 32:
                Logger.debug(TAG, "receive msg MSG_ROOM_CLOSED");
                this.activity.ready = false;
                ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_room_closed));
                this.activity.finishAfterConflict();
                return;
            case 33:
                Logger.debug(TAG, "receive msg MSG_CLOSE_ROOM");
                // The closing dialog is shown with ready cleared, so a retry click will not
                // replace it with the connecting text.
                this.activity.ready = false;
                this.activity.statusMonitor.reset();
                this.activity.uiController.show(this.activity.getSupportFragmentManager(), this.activity.getTAG(), this.activity.getString(R.string.online_room_closing), this.activity.statusMonitor);
                return;
            case 34:
                // Normal end: dismiss any open dialog and toast which kind of session finished.
                // This case does not finish the activity itself.
                if (this.activity.uiController.isShowing()) {
                    this.activity.uiController.dismiss();
                }
                if (this.activity.offlineMode) {
                    ToastUtils.showLongToast(this.activity, this.activity.getString(R.string.online_offline_finish));
                    return;
                } else {
                    ToastUtils.showLongToast(this.activity, this.activity.getString(R.string.online_normal_finish));
                    return;
                }
            case 35:
                // Release-resource progress is shown with ready cleared and a fresh monitor, like
                // the closing dialog in case 33.
                this.activity.ready = false;
                this.activity.statusMonitor.reset();
                this.activity.uiController.show(this.activity.getSupportFragmentManager(), this.activity.getTAG(), this.activity.getString(R.string.online_release_resource), this.activity.statusMonitor);
                return;
            case 36:
                Logger.debug(TAG, "receive msg MSG_CALL_ERR_NETWORK");
                this.activity.ready = false;
                ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_call_err_network));
                this.activity.finishOnError();
                return;
            case 37:
                Logger.debug(TAG, "receive msg MSG_CHECK_WEBRTC_CALL_CONNECTED_TIMEOUT");
                // Delayed checks 37 and 39 end the call only if their flag (socketStarted,
                // callAccepted) is still false when the delay runs out.
                if (!this.activity.socketStarted) {
                    ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_webrtc_connect_timeout));
                    this.activity.finishOnError();
                    return;
                }
                return;
            case 38:
                Logger.debug(TAG, "receive msg MSG_CHECK_CALL_INIT_TIMEOUT");
                // If any signaling reply has already arrived, the init timeout does nothing.
                // Otherwise a user whose role name is Teacher is asked whether to continue
                // offline; yes sets offlineMode and requests negotiation again. Other roles, or a
                // Teacher who declines, end with the network error.
                if (this.activity.callInitSent) {
                    return;
                }
                if (this.activity.getRoleName().equals("Teacher")) {
                    this.activity.uiController.dismiss();
                    DialogBuilder.showConfirm(this.activity, this.activity.getString(R.string.dialog_offline_title), this.activity.getString(R.string.dialog_offline_message), this.activity.getString(R.string.dialog_offline_yes), this.activity.getString(R.string.dialog_offline_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.offlineMode = true;
                            activity.requestNegotiation();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToastUtils.showToast(activity, activity.getString(R.string.online_call_err_network));
                            activity.finishOnError();
                        }
                    }).show();
                    return;
                }
                ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_call_err_network));
                this.activity.finishOnError();
                return;
            case 39:
                Logger.debug(TAG, "receive msg MSG_CHECK_WEBRTC_CALL_IN_TIMEOUT");
                if (!this.activity.callAccepted) {
                    ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_call_timeout));
                    this.activity.finishOnError();
                    return;
                }
                return;
            case 40:
                Logger.debug(TAG, "receive msg MSG_CHECK_PAUSE_TIMEOUT");
                // arg1 carries the mute counter from when the check was posted; if the counter has
                // moved on since, a newer pause owns the timeout. Example: posted with 3, counter
                // now 4, so nothing happens even while paused.
                int counter = msg.arg1;
                if ((this.activity.selfPaused || this.activity.peerPaused) && this.activity.muteCounter == counter) {
                    ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_pause_timeout));
                    this.activity.finishAfterConflict();
                    return;
                }
                return;
            case 51:
                Logger.debug(TAG, "receive msg MSG_WEBRTC_STATE_ERROR");
                this.activity.ready = false;
                ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_webrtc_state_error));
                this.activity.finishOnError();
                return;
            case 52:
                Logger.debug(TAG, "receive msg MSG_WEBRTC_ERROR");
                this.activity.ready = false;
                ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_webrtc_error));
                this.activity.finishOnError();
                return;
            case 53:
                Logger.debug(TAG, "receive msg MSG_CHECK_CONN_UNWRITABLE_TIMEOUT");
                // Same counter check for the unwritable timeout, but it only acts while
                // remoteAnswered is false.
                int unwritableCounter = msg.arg1;
                if (!this.activity.remoteAnswered && this.activity.unwritableCounter == unwritableCounter) {
                    ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_webrtc_unwritable_timeout));
                    this.activity.finishOnError();
                    return;
                }
                return;
            case 72:
                Logger.debug(TAG, "receive msg MSG_CHECK_PEER_CONNECT");
                // Posted 10000 ms after the socket opens with no peer online. It passes only if
                // the local socket is still ready and the peer is now online; otherwise the call
                // ends.
                this.activity.ready = false;
                if (this.activity.localReady && this.activity.peerOnline) {
                    return;
                }
                ToastUtils.showToast(this.activity, this.activity.getString(R.string.online_peer_connect_error));
                this.activity.finishOnError();
                return;
            case 10000:
                // Code 10000 sends the call init again; CallSignalListener posts it after 3000 ms
                // for a version 2 peer.
                this.activity.sendCallInit();
                return;
            default:
                return;
        }
    }
}
