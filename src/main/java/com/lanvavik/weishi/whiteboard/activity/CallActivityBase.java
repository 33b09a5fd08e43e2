/*
 * Base activity for a one-to-one call, driving setup, signaling, media and teardown, with a
 * concrete subclass supplying the UI, service binding, capture and queue hooks. onCreate starts
 * two handler threads and the voice client, onStart builds the data sinks and queues,
 * processIntentData decides the call direction and user roles, and initCallTransport opens either
 * a WebRTC peer connection (transportMode 2) or a WebSocket plus voice engine link before starting
 * the sender thread. Incoming payloads are parsed and put on the RT or online queue, while state
 * changes become numbered messages to mainHandler, workerHandler or aliveHandler. Pause, mute and
 * resume requests from lifecycle and audio focus events pass through muteAudio and resumeCall.
 * releaseCall tears everything down in a fixed order, and the finishing flag keeps the error and
 * normal finish paths from running twice.
 */
package com.lanvavik.weishi.whiteboard.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.common.model.BaseModel;
import com.lanvavik.weishi.common.model.DerivedModel;
import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.model.ToggleC;
import com.lanvavik.weishi.common.serverapi.handler.CloseRoomHandler;
import com.lanvavik.weishi.common.util.AppUtils;
import com.lanvavik.weishi.common.util.ImageCache;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.util.NetworkUtils;
import com.lanvavik.weishi.common.util.PriorityTaskQueue;
import com.lanvavik.weishi.common.xmpp.CallExtension;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.service.CallEventListener;
import com.lanvavik.weishi.service.MessageService;
import com.lanvavik.weishi.ui.dialog.DialogBuilder;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.LoadingState;
import com.lanvavik.weishi.ui.util.ToastUtils;
import com.lanvavik.weishi.whiteboard.rtc.RtcConfig;
import com.lanvavik.weishi.whiteboard.rtdata.GsonHelper;
import com.lanvavik.weishi.whiteboard.rtdata.RTDataUtils;
import com.lanvavik.weishi.whiteboard.rtdata.RTOnlineData.RTData;
import com.lanvavik.weishi.whiteboard.rtdata.WebSocketBaseData;
import com.lanvavik.weishi.whiteboard.rtdata.WebSocketOnlineData;
import com.lanvavik.weishi.whiteboard.rtdata.WebSocketPresenceData;
import com.lanvavik.weishi.whiteboard.rtdata.WebSocketResultData;
import com.lanvavik.weishi.whiteboard.websocketclient.VoiceEngineClient;
import com.lanvavik.weishi.whiteboard.websocketclient.WebSocketClient;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

public abstract class CallActivityBase extends BaseBoardActivity {
	/**
	 * Both threads are created in onCreate; workerThread is quit in onDestroy, while aliveThread
	 * is quit in releaseCall.
	 */
	private HandlerThread workerThread, aliveThread;
	Handler workerHandler, aliveHandler;
	String sourceUserId;
	String targetUserId;

	private int sourceUid;

	private int peerUserId; // target user id which need start a session with
	private String questionId;
	private String questionPic;

    String sessionId;

	/**
	 * Set to 3 in onCreate and narrowed by negotiateMode; a value of 2 selects the WebRTC peer
	 * connection, and any other value selects the WebSocket and voice engine path.
	 */
	int transportMode;
	private boolean webRtcInitialized; // ensure the local media stream is added only once
	boolean autoAccept;

	private PeerConnectionFactory peerConnectionFactory;
	PeerConnection peerConnection; // manage web rtc transport
	DataChannel dataChannel;
	RtcConfig webRtcHelper;
	MediaConstraints offerConstraints;

	WebSocketClient webSocketClient;
	VoiceEngineClient voiceClient;
	CallExtension callExtension; // hold call extra informations.
	MessageService messageService;
	private CallEventListener messageServiceListener;
	private AudioTrack localAudioTrack;
    String serverHost;
    int serverPort;
    int voiceChannel;

	// below fields for per call/session use
	boolean isStarted;
	boolean incoming = false;
	boolean finishing = false;
	boolean ready = false;
	boolean callInitSent = false;
	boolean callAccepted = false;
	private boolean suspended = false;
	boolean oldVersionPeer = false;
	boolean selfPaused = false;
	boolean peerPaused = false;
	boolean socketStarted = false;
	boolean localReady = false;
	boolean remoteAnswered = false;
	boolean connected = false;
	boolean peerOnline = false;
	boolean offlineMode = false;
	/**
	 * Each mute or connection loss increments its counter and tags its delayed handler message
	 * with the new value.
	 */
	int muteCounter = 0;
	int unwritableCounter = 0;
	/**
	 * Wait before message 38 is posted after sending the call init; processIntentData shortens it
	 * to 500 ms for offline calls.
	 */
	private int timeoutMs = 30000;
	private boolean isOffline = false;

	/**
	 * Allocated at 10240 bytes only on the WebRTC path.
	 */
	byte[] receiveBuffer;
	LoadingDialog uiController = LoadingDialog.getInstance();
	private ActionCallbackAdapter statusCallback = new ActionCallbackAdapter(this);
	LoadingState statusMonitor = new LoadingState(statusCallback);
	/**
	 * Loop condition for the sender thread, set just before it starts and cleared in releaseCall.
	 */
	boolean sessionActive = false;
	final DataChannelListener dataChannelObserver = new DataChannelListener(this);
	private final PeerConnectionListener peerObserver = new PeerConnectionListener(this);
	final SdpListener signalObserver = new SdpListener(this);
	final SignalingListener messageDispatcher = new GaeSignalingHandler(this);
	final Object lock = new Object();
	PriorityTaskQueue eventSinkA;
	PriorityTaskQueue eventSinkB;
	List pendingList = new LinkedList();
	final Boolean[] releasedFlag = new Boolean[]{false}; // for avoid release webrtc components twice
	/**
	 * Filled by handleBinaryData and created by the subclass in onStart, so binary data is queued
	 * only after onStart has run.
	 */
	private LinkedBlockingQueue rtDataQueue; // used by web rtc
	private LinkedBlockingQueue onlineDataQueue;
	private ServiceConnection messageServiceConnection = new CallServiceConnection(this);
	Handler mainHandler = new CallStateHandler(this);
	/**
	 * Started once by initCallTransport and interrupted by releaseCall.
	 */
	Thread sendThread = new DataSenderThread(this);

	abstract protected ImageView getUserHeadView();

	abstract protected MessageService bindMessageService(ComponentName classname, IBinder service);

	abstract protected void onModeChanged(int mode);

	abstract protected void disconnectService(ComponentName classname);

	abstract protected void connectToService(ServiceConnection conn);

	abstract protected void addDataSink(PriorityTaskQueue receiver);

	abstract protected void notifyCallEnd(String questionId, String sessionId);

	abstract protected void setMuted(boolean muted);

	abstract protected void startCapture();

	abstract protected void stopCapture();

	/**
	 * Both queue factories are called from onStart only while the matching field is still null, so
	 * each queue is built at most once per activity.
	 */
	abstract protected LinkedBlockingQueue createRtDataQueue();

	abstract protected LinkedBlockingQueue createOnlineDataQueue();

	abstract protected void onStartMedia();

	abstract protected void onStopMedia();

	abstract protected void onMediaReady();

	abstract protected void onMediaError();

	@Override
	protected String getTAG() {
		return "AppRTCCallActivity";
	}

	protected String getRoleName() {
		return "Student"; // default as student
	}

	/**
	 * Returns false and posts message 17 when the intent carries neither a "call" extra nor a
	 * "user_id" extra; otherwise fills the call identifiers and returns true.
	 */
	protected boolean processIntentData(Intent intent) {
		Logger.debug("AppRTCCallActivity", "processIntentData");
		callExtension = intent.getParcelableExtra("call");
		if (callExtension != null) {
			incoming = true;
			questionPic = callExtension.questionPicUrl;
			questionId = callExtension.queryId;
			sessionId = callExtension.sessionId;
			Logger.debug("AppRTCCallActivity", "receive session id:" + sessionId);
			// A Teacher is always the source and the peer the target; any other role swaps them,
			// so sourceUserId always names the teacher side.
			if(getRoleName().equals("Teacher")) {
				sourceUserId = String.valueOf(BaseApp.getUserInfoOrDefault().userId);
				targetUserId = String.valueOf(AppUtils.parseLeadingInt(callExtension.peerId));
			}
			else
			{
				targetUserId = String.valueOf(BaseApp.getUserInfoOrDefault().userId);
				sourceUserId = String.valueOf(AppUtils.parseLeadingInt(callExtension.peerId));
			}
		} else {
			incoming = false;
			peerUserId = getIntent().getIntExtra("user_id", -1);
			questionId = getIntent().getStringExtra("question_id");
			questionPic = getIntent().getStringExtra("question_pic");
			if(getRoleName().equals("Teacher")) {
				sourceUserId = String.valueOf(BaseApp.getUserInfoOrDefault().userId);
				targetUserId = String.valueOf(peerUserId);
			}
			else
			{
				targetUserId = String.valueOf(BaseApp.getUserInfoOrDefault().userId);
				sourceUserId = String.valueOf(peerUserId);
			}
		}

		// peerUserId keeps its default of 0 on the incoming branch, so only an outgoing intent
		// without "user_id" (read as -1) reaches this exit.
		if (callExtension == null && peerUserId == -1) {
			Logger.error("AppRTCCallActivity", "neither incoming nor calling, will finish");
			mainHandler.obtainMessage(17).sendToTarget();
			return false;
		}

		if (questionId == null) {
			questionId = "";
		}
		if (questionPic == null) {
			questionPic = "";
		}

		// Offline calls skip sending the init message in sendCallInit and use a 500 ms timeout
		// instead of 30000 ms.
		if (getIntent().getBooleanExtra("is_offline", false)) {
			timeoutMs = 500;
			isOffline = true;
		}
		// Integer.parseInt throws NumberFormatException if sourceUserId is not a plain integer.
		sourceUid = Integer.parseInt(sourceUserId);
		autoAccept = getIntent().getBooleanExtra("auto_accept", false);

		ImageView notifyContract = getUserHeadView();
		if (notifyContract != null) {
			notifyContract.setOnClickListener(new HideImageClickListener(this, notifyContract));
		}
		return true;
	}

	/**
	 * Builds the outgoing init extension from the local user and the call parameters, and stores
	 * it in callExtension for later use by sendJson, the mute headlines and releaseCall.
	 */
	void sendCallInit() {
		CallExtension initCall = new CallExtension();
		initCall.peerId = AppUtils.buildTag(peerUserId);
		initCall.userName = BaseApp.getUsername();
		initCall.userHead = BaseApp.getUserHeadPic();
		initCall.queryId = questionId;
		Logger.debug("AppRTCCallActivity", "send call init session id:" + sessionId);
		initCall.sessionId = sessionId;
		initCall.action = "call_init";
		initCall.questionPicUrl = questionPic;
		initCall.version = transportMode;
        initCall.ip = serverHost;
        initCall.port = serverPort;
        initCall.udpPort = voiceChannel;
		callExtension = initCall; // save call extra, also used by mute and un-mute
		// In offline mode nothing is sent, but the timeout message below is still scheduled.
		if (!isOffline) {
			messageService.sendCallChat(initCall);
		}
		callInitSent = false;
		// Example: online, message 38 arrives after 30000 ms; offline, after 500 ms.
		mainHandler.sendEmptyMessageDelayed(38, timeoutMs);
	}

	/**
	 * Message 1 is queued before the bind is requested, so it reaches mainHandler ahead of any
	 * message posted from the connection callback.
	 */
	protected void startServiceConnection() {
		mainHandler.obtainMessage(1).sendToTarget();
		connectToService(messageServiceConnection);
	}

	protected void sendUserRequest(String senderHeadPic) {
		// Message 28 is posted 30 s later whether or not an avatar URL is present; the avatar is
		// loaded only for a non-empty URL.
		mainHandler.sendEmptyMessageDelayed(28, 30000L);
		if (!TextUtils.isEmpty(senderHeadPic)) {
			ImageCache.getBitmapProcessed(senderHeadPic, BaseApp.getHeadPath(senderHeadPic),
					0, 0, new AvatarLoadCallback(this));
		}
	}

	/**
	 * Must run after onCreate, because the WebRTC branch uses workerHandler through initWebRtc and
	 * the socket branch uses voiceClient.
	 */
	final void initCallTransport() {
		if (transportMode == 2) {
			if (!PeerConnectionFactory.initializeAndroidGlobals(this)) {
				finishOnError();
				return;
			}
			// Cleared so that initWebRtc below adds the local stream to the new peer connection.
			webRtcInitialized = false;
			receiveBuffer = new byte[10240];
			webRtcHelper = new RtcConfig();
			offerConstraints = new MediaConstraints();
			offerConstraints.mandatory.add(
					new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
			offerConstraints.mandatory.add(
					new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
			List iceServers = webRtcHelper.getIceServers();
			peerConnectionFactory = new PeerConnectionFactory();
			peerConnection = peerConnectionFactory.createPeerConnection(iceServers,
					webRtcHelper.getPeerConstraints(), peerObserver);
			initWebRtc();
			// The second initWebRtc call returns at once because the first one set
			// webRtcInitialized. Only the outgoing side creates the ordered data channel, opens
			// signaling and posts message 4.
			if (!incoming) {
				initWebRtc();
				DataChannel.Init init = new DataChannel.Init();
				init.ordered = true;
				// The channel is announced to the peer in-band, so the other side receives it
				// without creating its own. This branch only runs for outgoing calls.
				init.negotiated = false;
				dataChannel = peerConnection.createDataChannel("rtc-data", init);
				dataChannel.registerObserver(dataChannelObserver);
				messageDispatcher.onSignalingOpen();
				mainHandler.obtainMessage(4).sendToTarget();
			}
		} else {
			// start web socket
			webSocketClient = new WebSocketClient(new WebSocketEventListener(this));
			webSocketClient.connect(serverHost, serverPort);
			voiceClient.startCall();
			socketStarted = true;
			Logger.debug("AppRTCCallActivity", "connecting web socket");
		}
		// Set before the sender starts: it runs only while sessionActive holds, and would end at
		// once if it looked first. A Thread can be started only once, so a second call to this
		// method throws IllegalThreadStateException here.
		sessionActive = true;
		sendThread.start();
	}

	final void requestNegotiation() {
		onNegotiatedMode(3);
	}

	/**
	 * Negotiates with local mode 3 and then posts message 70 to the worker thread, so the worker
	 * sees the updated transportMode.
	 */
	void onNegotiatedMode(int peerMode) {
		negotiateMode(3, peerMode);
		workerHandler.obtainMessage(70).sendToTarget();
	}

	/**
	 * Replies to an incoming call with a call_accept headline of version 3 and drops the call from
	 * the service's pending list.
	 */
	void handleAccept(CallExtension ext) {
		CallExtension replies = new CallExtension();
		replies.copyWithAction(ext, "call_accept");
		replies.version = 3;
		messageService.removePendingCall(ext);
		messageService.sendCallHeadline(replies);
		mainHandler.obtainMessage(16).sendToTarget();
		if (transportMode == 2) {
			callAccepted = false;
			mainHandler.sendEmptyMessageDelayed(39, 10000L);
		}
		else {
            // The host, TCP port and UDP port come from the reply, which copyWithAction fills from
            // the incoming extension.
            serverHost = replies.ip;
            serverPort = replies.port;
            voiceChannel = replies.udpPort;
            try {
                voiceClient.connect(this, serverHost, voiceChannel);
            }
            catch (Exception ex) {
                Logger.error("AppRTCCallActivity", "voice client init error");
                // A failed voice connection ends the call through finishOnError and returns before
                // message 70 is posted.
                finishOnError();
                return;
            }
        }
		workerHandler.obtainMessage(70).sendToTarget();
	}

	/**
	 * Marks the call connected, which releaseCall later uses to decide on closing the room, and
	 * starts the alive loop on its thread with message 74.
	 */
	final void onConnected() {
		connected = true;
		mainHandler.obtainMessage(2).sendToTarget();
		aliveHandler.obtainMessage(74).sendToTarget();
		MobclickAgent.onEvent(this, "connect", "ok");
	}

	final void onPeerReady() {
		mainHandler.obtainMessage(10).sendToTarget();
	}

	final void onSendFailed() {
		mainHandler.obtainMessage(52).sendToTarget();
	}

	final void onPeerAnswered()
	{
		remoteAnswered = true;
		mainHandler.obtainMessage(24).sendToTarget();
	}

	/**
	 * Clears remoteAnswered so that a later presence update must mark the peer answered again.
	 */
	final void onConnectionLost(boolean unwritable) {
		if (unwritable) {
			MobclickAgent.onEvent(this, "connect", "unwritable");
		}
		mainHandler.obtainMessage(23).sendToTarget();
		remoteAnswered = false;
		unwritableCounter++;
		// Message 53 fires 10 s later carrying this loss's counter value as arg1.
		mainHandler.sendMessageDelayed(mainHandler.obtainMessage(53, unwritableCounter, 0), 10000L);
	}

	/**
	 * Ignores all input once finishing is set. The JSON is parsed once as the base type to read
	 * its type code, then again into the matching subclass; parse errors and unknown type codes
	 * are logged or dropped.
	 */
	void handleWebSocketMessage(String str) {
		if (!finishing) {
			try {
				WebSocketBaseData wsData = (WebSocketBaseData) GsonHelper.customGson.fromJson(str, WebSocketBaseData.class);
				if (wsData.type == 99) {
					WebSocketOnlineData webSocketOnlineData = (WebSocketOnlineData) GsonHelper.customGson.fromJson(str,
							WebSocketOnlineData.class);
					onlineDataQueue.add(webSocketOnlineData);
				} else if (wsData.type == 11) {
					WebSocketPresenceData data = (WebSocketPresenceData) GsonHelper.customGson.fromJson(str,
							WebSocketPresenceData.class);
					Logger.debug("AppRTCCallActivity", "user " + data.userid + " online state " + data.online);
					// Online presence calls onConnected only when the local side is already ready,
					// then always calls onPeerAnswered; offline presence is reported as a lost
					// connection that is not flagged unwritable.
					if (data.online == 1)
					{
						peerOnline = true;
						if (localReady) {
							onConnected();
						}
						onPeerAnswered();
					} else {
						peerOnline = false;
						onConnectionLost(false);
					}
				} else if (wsData.type == 23) {
					mainHandler.obtainMessage(32).sendToTarget();
				} else if (wsData.type == 21) {
					WebSocketResultData bindResult = (WebSocketResultData) GsonHelper.customGson.fromJson(str,
							WebSocketResultData.class);
					// For both result messages, only a non-zero result posts a message (30 or 31);
					// a zero result is silent.
					if (bindResult.result != 0) {
						mainHandler.obtainMessage(30).sendToTarget();
					}
				} else if (wsData.type == 24) {
					WebSocketResultData initResult = (WebSocketResultData) GsonHelper.customGson.fromJson(str,
							WebSocketResultData.class);
					if (initResult.result != 0) {
						mainHandler.obtainMessage(31).sendToTarget();
					}
				}
			} catch (Exception e) {
				Logger.error("AppRTCCallActivity", "catch exception " + e.getMessage() + " when format msg: " + str);
			}
		}
	}

	/**
	 * Sends through the message service addressed by callExtension, so a call extension must be
	 * set first; a null json is only logged.
	 */
	final void sendJson(JSONObject json) {
		if (json == null) {
			Logger.error("AppRTCCallActivity", "json or to is null");
		} else {
			Logger.debug("AppRTCCallActivity", "send message:" + json.toString() + " to:" + callExtension.peerId);
			messageService.sendCallMessage(callExtension, json.toString());
		}
	}

	/**
	 * A JSONException is logged and reported as a send failure through message 52 instead of being
	 * thrown.
	 */
	final void putJsonField(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			Logger.errorWithException("AppRTCCallActivity", "catch json exceptin when put ", e);
			onSendFailed();
		}
	}

	/**
	 * On the WebRTC path text is turned back into bytes and parsed as RT data, which matches
	 * sendRtData marking its buffers as non-binary.
	 */
	private void handleTextData(String text) {
		if (text != null) {
			if (transportMode == 2) {
				handleBinaryData(text.getBytes());
			} else {
				handleWebSocketMessage(text);
			}
		} else {
			Logger.error("AppRTCCallActivity", "unpack data error, return null");
		}
	}

	void handleRawData(byte[] data) {
		if (data != null) {
			if (transportMode == 2) {
				handleBinaryData(data);
			} else {
				handleWebSocketMessage(new String(data));
			}
		} else {
			Logger.error("AppRTCCallActivity", "unpack data error, return null");
		}
	}

	/**
	 * Each decoded RTData goes to rtDataQueue for a consumer elsewhere; decode errors are logged
	 * with the byte length and the payload is dropped.
	 */
	void handleBinaryData(byte[] data) {
		try {
			RTData rtData = RTDataUtils.readFromBytes(data);
			rtDataQueue.add(rtData);
		} catch (Exception e) {
			Logger.error("AppRTCCallActivity", "catch exception " + e.getMessage() + " when format bytes msg: " + data.length);
		}
	}

	// posts 26 when both values match, otherwise 27 with arg1 = 1 if the second is lower
	boolean checkMatch(int first, int second) {
		boolean matched = true;
		if (first == second) {
			mainHandler.obtainMessage(26).sendToTarget();
		} else if (second < first) {
			mainHandler.obtainMessage(27, 1, 0).sendToTarget();
			matched = false;
		} else {
			mainHandler.obtainMessage(27, 0, 0).sendToTarget();
			matched = false;
		}
		return matched;
	}

	/**
	 * Serializes with writeDelimitedTo, so each message is length-prefixed. Returns false on a
	 * write error, with no data channel, or when the channel refuses the buffer.
	 */
	boolean sendRtData(RTData data) {
		boolean sent = false;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			data.writeDelimitedTo(stream);
		} catch (IOException e) {
			Logger.error("AppRTCCallActivity", "io exception when write rt data to stream");
			return sent;
		}
		ByteBuffer buffer = ByteBuffer.wrap(stream.toByteArray());
		// The false flag sends the buffer as a text message, not a binary one.
		if (dataChannel != null && dataChannel.send(new DataChannel.Buffer(buffer, false))) {
			sent = true;
		}
		return sent;
	}

	/**
	 * Registers the call listener only while the service reports connected; otherwise it returns
	 * false and, if notify is set, posts message 11.
	 */
	boolean checkMessageService(boolean notify) {
		Logger.debug("AppRTCCallActivity", "checkMsgService");
		boolean available;
		if (!messageService.isConnected()) {
			if (notify) {
				mainHandler.obtainMessage(11).sendToTarget();
			}
			available = false;
		} else {
			messageService.addCallListener(messageServiceListener);
			available = true;
		}
		return available;
	}

	/**
	 * Takes the lower mode when both are at least 2. Example: local 3 and peer 2 give
	 * transportMode 2, call onModeChanged(2) and return 2. With local 3 and peer 1, transportMode
	 * becomes 2 without calling onModeChanged, and the method still returns 2.
	 */
	final int negotiateMode(int localMode, int peerMode) {
		int result = 2;
		if (localMode >= 2 && peerMode >= 2) {
			transportMode = localMode < peerMode ? localMode : peerMode; // choose lower mode
			onModeChanged(transportMode);
			result = transportMode;
		} else {
			transportMode = 2;
		}
		return result;
	}

	/**
	 * The WebRTC components are released before the service and sockets so that no channel
	 * callbacks run against a service that is already gone.
	 */
	final void releaseCall() {
		Logger.debug("AppRTCCallActivity", "release");
		releaseWebRtc(); // release web rtc first

		// Clears every pending alive message, so the later removal of message 74 finds nothing
		// left.
		aliveHandler.removeCallbacksAndMessages(null);
		// The call-end report reads callExtension, so it must be set whenever socketStarted is
		// true.
		if (socketStarted) // need to end call if socket started
		{
			aliveHandler.removeMessages(74);
			messageService.sendCallEnd(callExtension.sessionId, callExtension.queryId,
					sourceUserId, targetUserId, getRoleName());
		}

		if (callExtension != null && messageService != null) {
			// send call terminate to notify peer user
			CallExtension termMsg = new CallExtension();
			termMsg.copyWithAction(callExtension, "call_terminate");
			messageService.sendCallHeadline(termMsg);
		}

		try {
			disconnectService(null);
		} catch (Exception e) {
			Logger.errorWithException("AppRTCCallActivity", "call msg service disconnected catch e ", e);
		}

		// Clearing the flag and interrupting lets the sender loop exit; the queues are emptied
		// afterwards so that no queued data is sent once teardown has begun.
		sessionActive = false;
		sendThread.interrupt();
		if (rtDataQueue != null) {
			rtDataQueue.clear();
		}
		if (onlineDataQueue != null) {
			onlineDataQueue.clear();
		}
		if (aliveThread.isAlive()) {
			aliveThread.quit();
		}

		if (webSocketClient != null) {
			webSocketClient.close();
			webSocketClient = null;
		}

		// The voice client is released on the UI thread by a separate runnable, so it may not be
		// released yet when this method returns.
		if (voiceClient != null) {
			runOnUiThread(new VoiceClientReleaser(this));
		}

		// Pending main messages are cleared before message 33 or 34 is posted, so those final
		// messages survive.
		mainHandler.removeCallbacksAndMessages(null);
		// Only an outgoing call that reached onConnected asks the server to close the room; every
		// other case finishes at once.
		if (!incoming && connected) {
			// caller request close room if call connected.
			CloseRoomHandler room = new CloseRoomHandler(this, new CloseRoomCallback(this));
			mainHandler.obtainMessage(33).sendToTarget();
			room.closeRoom(sourceUid, peerUserId);
		} else {
			finishWithAck();
		}
	}

	/**
	 * MSG_CONN_SUCCESS: both sides are connected, so the call timer starts.
	 */
	final void onConnectSuccess() {
		startTimer();
	}

	/**
	 * A pause by self (true) or by the peer (false) shows the paused state; onCallResumed clears it
	 * once neither side is paused.
	 */
	final void onCallPaused(boolean self) {
		setMuted(self);
	}

	final void onCallResumed() {
		stopCapture();
	}

	final void onAudioLoss() {
		startCapture();
	}

	final void onConnUnwritable() {
		onMediaReady();
	}

	final void onConnWritable() {
		onMediaError();
	}

	final void notifyStart() {
		mainHandler.obtainMessage(14).sendToTarget();
	}

	/**
	 * Both the socket and the local side must be ready; if either is missing, nothing happens
	 * until a later call finds both set.
	 */
	final void checkReadyAndConnect() {
		if (socketStarted && localReady) {
			onConnected();
		}
	}

	protected boolean resumeSelf() {
		return resumeCall(true, false);
	}

	/**
	 * Returns true only when audio was turned back on. Example: self and peer both paused;
	 * resumeCall(true, false) clears selfPaused and sends call_unmute, but peerPaused keeps audio
	 * off and false is returned.
	 */
	protected boolean resumeCall(boolean self, boolean peer) {
		if (!self && !peer) {
			Logger.error("AppRTCCallActivity", "resumeCall neither self nor peer");
			return false;
		}
		if (self) {
			selfPaused = false;
			CallExtension headline = new CallExtension();
			headline.copyWithAction(callExtension, "call_unmute");
			messageService.sendCallHeadline(headline);
			mainHandler.obtainMessage(21).sendToTarget();
		} else {
			peerPaused = false;
		}
		if (selfPaused || peerPaused) {
			Logger.debug("AppRTCCallActivity", "at list one is pausing self:" + selfPaused + " peer:" + peerPaused);
			return false;
		}
		// The WebRTC path re-enables the local track, which exists only after initWebRtc; the
		// other path restarts sending on the voice client.
		if (transportMode == 2) {
			enableAudio();
		} else {
			voiceClient.startSending();
		}
		return true;
	}

	/**
	 * A self mute is ignored while suspended; a mute requested for the peer still applies.
	 */
	protected void muteAudio(boolean self) {
		if (self && suspended) {
			return;
		}
		if (self) {
			selfPaused = true;
		} else {
			peerPaused = true;
		}

		if (transportMode == 2) {
			disableAudio();
		} else {
			voiceClient.stopSending();
		}
		// Message 40 carries the new counter value as arg1 and fires after 30 s.
		++muteCounter;
		mainHandler.sendMessageDelayed(mainHandler.obtainMessage(40,
				muteCounter, 0), 30000L);
		// Only a self mute tells the peer with a call_mute headline and posts message 20.
		if (self) {
			CallExtension headline = new CallExtension();
			headline.copyWithAction(callExtension, "call_mute");
			messageService.sendCallHeadline(headline);
			mainHandler.obtainMessage(20).sendToTarget();
		}
	}

	/**
	 * Runs once: later calls, and later normalFinish calls, see finishing set and return. It
	 * reports the end with null identifiers.
	 */
	protected void finishOnError() {
		Logger.debug("AppRTCCallActivity", "errorFinish");
		if (!finishing) {
			MobclickAgent.onEvent(this, "connect", "error");
			finishing = true;
			notifyCallEnd(null, null);
			sendFinishMessages();
		}
	}

	/**
	 * Posts message 34 before finish, and this runs within releaseCall after mainHandler was
	 * cleared.
	 */
	final void finishWithAck() {
		mainHandler.obtainMessage(34).sendToTarget();
		finish();
	}

	protected void finishAfterConflict() {
		normalFinish(false);
	}

	/**
	 * With confirm set, the dialog decides what happens next, and a failure to build it goes
	 * straight to sendFinishMessages. Without confirm, pending main messages are dropped and the
	 * call end is reported with its identifiers only if the socket started.
	 */
	protected void normalFinish(boolean confirm) {
		Logger.debug("AppRTCCallActivity", "normalFinish, confirm:" + confirm);
		if (confirm) {
			try {
				String title = getString(R.string.dialog_exit_call_title);
				String content_on = getString(R.string.dialog_exit_call_message);
				String confirmText = getString(R.string.dialog_exit_call_yes);
				String cancel = getString(R.string.dialog_exit_call_no);
				if (offlineMode) {
					title = getString(R.string.dialog_exit_offline_title);
					content_on = getString(R.string.dialog_exit_offline_message);
					confirmText = getString(R.string.dialog_exit_offline_yes);
					cancel = getString(R.string.dialog_exit_offline_no);
				}
				DialogBuilder.create(
						this, title, content_on, confirmText,
						cancel, new ExitClickListener(this), new ConnectingRetryListener(this)).show();
			} catch (Exception e)
			{
				sendFinishMessages();
			}
		} else {
			mainHandler.removeCallbacksAndMessages(null);
			if (!finishing) // avoid duplicate finish
			{
				finishing = true;
				if (socketStarted) {
					notifyCallEnd(questionId, sessionId);
				}
				sendFinishMessages();
			}
		}
	}

	@Override
	public void onBackPressed() {
		normalFinish(true);
	}

	protected void setSuspended() {
		suspended = true;
	}

	protected void clearSuspended() {
		suspended = false;
	}

	protected String getCallSessionId() {
		String result = null;
		if (callExtension != null) {
			result = callExtension.sessionId;
		}
		return result;
	}

	protected String getQuestionPic() {
		return questionPic;
	}

	public int getSourceUid() {
		return sourceUid;
	}

	/**
	 * Posts message 35 to the main thread and message 73 to the worker thread.
	 */
	private void sendFinishMessages() {
		mainHandler.obtainMessage(35).sendToTarget();
		workerHandler.obtainMessage(73).sendToTarget();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.debug("AppRTCCallActivity", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("AppRTCCallActivity", "onCreate");
		// Leaves before any thread or the voice client is created unless the network type is 2000
		// or 2001.
		int state = NetworkUtils.getNetworkType(this);
		if ((state != 2000) && (state != 2001)) {
            ToastUtils.showToast(this, getString(R.string.online_network_bad));
            finish();
            return;
        }
		messageServiceListener = new CallSignalListener(this);
		// The login-conflict and connection events below reach the activity through the event bus.
		EventCenter.register(this);
		aliveThread = new HandlerThread("send_alive_thread");
		aliveThread.start();
		// aliveHandler and workerHandler each process messages on their own looper, off the main
		// thread.
		aliveHandler = new HeartbeatHandler(this, aliveThread.getLooper());
		workerThread = new HandlerThread("call_worker");
		workerThread.start();
		workerHandler = new CallWorkHandler(this, workerThread.getLooper());
        // Starts from mode 3 so that negotiateMode can only keep it or lower it.
        transportMode = 3;
		isStarted = false;
		voiceClient = new VoiceEngineClient();
		MobclickAgent.onEvent(this, "connect", "click");
	}

	@Override
	protected void onDestroy() {
		Logger.debug("AppRTCCallActivity", "onDestroy");
		// the worker thread is missing when onCreate finished early
		if (workerThread != null) {
			workerHandler.removeCallbacksAndMessages(null);
			workerThread.quit();
		}
		if (messageService != null) {
			if (messageServiceListener != null)
				messageService.removeCallListener(messageServiceListener);
			unbindService(messageServiceConnection);
		}
		super.onDestroy();
	}

	// must declare methods as public, otherwise invoker will report IllegalAccessException in reflection
	public void onEventBackgroundThread(ToggleC event) {
		Logger.debug("AppRTCCallActivity", "XmppLogoutEvent");
		if (event.flag) {
			mainHandler.obtainMessage(11).sendToTarget();
		}
	}

	/**
	 * A DerivedModel event shows the invalid-token toast, and any other BaseModel the
	 * login-conflict toast; both finish without a confirmation dialog.
	 */
	public void onEventMainThread(BaseModel event) {
		if (event instanceof DerivedModel) {
			ToastUtils.showToast(this, getString(R.string.login_token_invalid));
		} else {
			ToastUtils.showToast(this, getString(R.string.login_conflict));
		}
		Logger.debug("AppRTCCallActivity", "receive user login conflict event");
		finishAfterConflict();
	}

	@Override
	public void onPause() {
		Logger.debug("AppRTCCallActivity", "onPause");
		// Pause, save-state and audio-focus loss all lead to pauseCommunication, and resume,
		// restore and focus gain all lead to resumeCommunication.
		pauseCommunication();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug("AppRTCCallActivity", "onResume");
		resumeCommunication();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Logger.debug("AppRTCCallActivity", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		resumeCommunication();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.debug("AppRTCCallActivity", "onSaveInstanceState");
		pauseCommunication();
		// Records in the saved state that the call was paused.
		outState.putBoolean("pause", true);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onAudioFocusLost() {
		pauseCommunication();
	}

	@Override
	protected void onAudioFocusGained() {
		resumeCommunication();
	}

	/**
	 * The flag in releasedFlag makes this one-shot, so releaseCall can reach it more than once
	 * without disposing twice. The data channel is disposed before the peer connection and the
	 * factory.
	 */
	private void releaseWebRtc() {
		synchronized (releasedFlag[0]) {
			if (!releasedFlag[0]) {
				releasedFlag[0] = true;
				if (dataChannel != null) {
					dataChannel.unregisterObserver();
					dataChannel.dispose();
					dataChannel = null;
				}
				if (peerConnection != null) {
					peerConnection.dispose();
					peerConnection = null;
				}
				if (peerConnectionFactory != null)
				{
					peerConnectionFactory.dispose();
					peerConnectionFactory = null;
				}
				if (webRtcHelper != null) {
					webRtcHelper.release();
					webRtcHelper = null;
				}
			}
		}
	}

	/**
	 * Nothing is muted before the socket has started, and a finishing call is left alone.
	 */
	private void pauseCommunication() {
		Logger.debug("AppRTCCallActivity", "pauseCommunicate");
		if (finishing) {
			Logger.debug("AppRTCCallActivity", "is finishing");
		} else if (socketStarted) {
			muteAudio(true);
		}
	}

	/**
	 * Resuming does not check finishing, unlike pausing.
	 */
	private void resumeCommunication() {
		Logger.debug("AppRTCCallActivity", "resumeCommunicate");
		if (socketStarted) {
			resumeCall(true, false);
		}
	}

	private void enableAudio() {
		localAudioTrack.setEnabled(true);
	}

	private void disableAudio() {
		localAudioTrack.setEnabled(false);
	}

	/**
	 * Returns without setting webRtcInitialized when the factory is missing, so a later call can
	 * still try again.
	 */
	private void initWebRtc() {
		if (!webRtcInitialized) {
			Logger.debug("AppRTCCallActivity", "init initWebRTC");
			if (peerConnectionFactory == null) {
				Logger.error("AppRTCCallActivity", "factory is null");
				return;
			}
			// Message 50 reaches the worker thread 30 s after the media stream is set up.
			workerHandler.sendEmptyMessageDelayed(50, 30000L);
			// Creates a MediaStream labeled "ARDAMS" and add the tracks.
			MediaStream mediaStream = peerConnectionFactory.createLocalMediaStream("ARDAMS");
			localAudioTrack = peerConnectionFactory.createAudioTrack("ARDAMSa0",
					peerConnectionFactory.createAudioSource(webRtcHelper.getAudioConstraints()));
			mediaStream.addTrack(localAudioTrack);
			MediaConstraints pcConstraints = new MediaConstraints();
			peerConnection.addStream(mediaStream, pcConstraints);
			webRtcInitialized = true;
		}
	}

	/**
	 * onStart runs again after every onStop, so the null checks keep the sinks and queues that
	 * already exist.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Logger.debug("AppRTCCallActivity", "onStart");
		if (eventSinkA == null) {
			eventSinkA = new PriorityTaskQueue();
			addDataSink(eventSinkA);
		}
		if (eventSinkB == null) {
			eventSinkB = new PriorityTaskQueue();
			addSecondarySink(eventSinkB);
		}
		if (rtDataQueue == null) {
			rtDataQueue = createRtDataQueue();
		}
        if (onlineDataQueue == null) {
            onlineDataQueue = createOnlineDataQueue();
        }
	}

	@Override
	protected void onStop() {
		Logger.debug("AppRTCCallActivity", "onStop");
		super.onStop();
	}

	/**
	 * Called from onStart once, with the second sink.
	 */
	abstract protected void addSecondarySink(PriorityTaskQueue receiver);
}
