/*
 * Keeps one XMPP connection logged in as a background Android service and turns incoming call,
 * question, notify, presence and offline packets into abstract callbacks or listener calls for
 * subclasses. onCreate sets everything up: a wake lock, a sound pool, three broadcast receivers, a
 * repeating ping alarm, the shared connection with its packet listeners, a background handler
 * thread for login, logout, call timeouts and sends, and a presence handler on the creating
 * thread. Logins are queued through updateAccount, and outgoing packets pass through sendPacket,
 * which checks the login state and then hands the packet to the handler thread. Threads share
 * pendingCalls (a concurrent map), callListeners (a copy-on-write list) and busy, which is guarded
 * by busyLock. onDestroy undoes the setup and delays super.onDestroy by one second when a logout
 * is still queued.
 */
package com.lanvavik.weishi.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.SystemClock;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.common.model.CheckXmppConnEvent;
import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.model.ExistAppEvent;
import com.lanvavik.weishi.common.model.FlagHolder;
import com.lanvavik.weishi.common.model.LogoutEvent;
import com.lanvavik.weishi.common.model.TripleInt;
import com.lanvavik.weishi.common.util.AppUtils;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.xmpp.CallExtension;
import com.lanvavik.weishi.common.xmpp.ConfirmQueryIQ;
import com.lanvavik.weishi.common.xmpp.CostQueryIQ;
import com.lanvavik.weishi.common.xmpp.NotifyExtension;
import com.lanvavik.weishi.common.xmpp.OfflineExtension;
import com.lanvavik.weishi.common.xmpp.PresenceExtension;
import com.lanvavik.weishi.common.xmpp.QuestionExtension;
import com.lanvavik.weishi.common.xmpp.XmppConnectionManager;
import com.lanvavik.weishi.receiver.CheckServiceReceiver;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class MessageService extends Service
{
	private static final String TAG="MsgService";

	/**
	 * Sent as the decimal XMPP username and used to build the sender tag; 0 means no account has
	 * been given yet, which updateAccount treats as no earlier credentials.
	 */
	int accountId;
	String password;
	/**
	 * Full user id that the connection reports after a successful login.
	 */
	private String loginUser;

	private XmppConnectionManager connector;
	/**
	 * Taken from the connection manager in onCreate; logout sets it to null, and from then on
	 * isLoggedIn is false and login fails.
	 */
	XMPPConnection connection;

	/**
	 * Once true, isLoggedIn stops calling onBusyChanged.
	 */
	boolean destroyed = false;
	private final Object connectionLock = new Object();

	private ConnectionListener connectionListener;
	private PacketListener callPacketListener;
	private PacketListener questionListener;
	private PacketListener notifyListener;
	private PacketListener offlineListener;
	private PacketListener presenceListener;
	/**
	 * Copy-on-write so the packet thread can loop over listeners while others are added or
	 * removed.
	 */
	List<CallEventListener> callListeners;

	AlarmManager alarmManager;
	PendingIntent alarmIntent;
	private PowerManager.WakeLock wakeLock;

	private HandlerThread handlerThread;
	Handler handler;
	Handler presenceHandler;

	/**
	 * Maps sessionId to an unanswered call_init; an entry leaves through call_terminate,
	 * removePendingCall or the 50-second timeout, and only a call still present when the timeout
	 * fires reaches onCallTimeout.
	 */
	Map pendingCalls = new ConcurrentHashMap<String, CallExtension>();

	private static boolean running = false;
	/**
	 * Snapshot read under busyLock when a call arrives and passed to onCallInit.
	 */
	boolean busy = false;

	protected SoundPool soundPool;

	final Object busyLock = new Object();
	/**
	 * Read once in onCreate and kept as floats so that a ratio such as 7/15 gives about 0.47
	 * rather than 0 from integer division.
	 */
	protected float streamVolume;
	protected float maxStreamVolume;

	/**
	 * Sends an XMPP Ping when logged in, otherwise calls reconnect, and then re-arms the one-shot
	 * alarm.
	 */
	protected BroadcastReceiver heartbeatReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if("com.lanvavik.weishi.call.PING".equals(intent.getAction()))
			{
				Logger.debug(TAG, "Heartbeat");
				if(isLoggedIn())
				{
					Ping ping = new Ping();
					connection.sendPacket(ping);
					Logger.debug(TAG, "send ping packet " + ping.toXML());
				}
				else
				{
					reconnect();
				}
			}
			// Re-arms 540000 ms (9 minutes) ahead whatever the action was; without this the
			// heartbeat would fire only once.
			long triggerAtTime = SystemClock.elapsedRealtime() + 540000L;
			// From KitKat on, set() may be batched and delayed, so setExact keeps the 9-minute
			// spacing.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
				alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, alarmIntent);
			}else {
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, alarmIntent);
			}
		}
	};

	/**
	 * Static, so getCurrentCall works without a reference to the service instance.
	 */
	private static CallExtension currentCall;

	protected BroadcastReceiver endCallReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			CallExtension call = intent.getParcelableExtra("call");
			// -1 when the sender left out the notification id.
			int id = intent.getIntExtra("notify_id", -1);
			if(call != null)
			{
				onEndCall(call, id);
				Logger.debug(TAG, "end call from receiver:" + call.peerId);
			}
			else
				Logger.error(TAG, "arg call is null");
		}
	};

	protected BroadcastReceiver incomingCallReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Logger.debug(TAG, "receive call in broadcast");
			CallExtension ext = intent.getParcelableExtra("call");
			// Defaults to not busy when the extra is missing.
			boolean isBusy = intent.getBooleanExtra("isBusy", false);
			onCallInit(ext, isBusy);
		}
	};

	protected abstract void onEndCall(CallExtension call, int id);

	protected abstract void onDelayedCallInit(CallExtension call, Date time);

	protected abstract void onCallInit(CallExtension callExtension, boolean isBusy);

	protected abstract void onNotify(NotifyExtension ext);

	/**
	 * Does nothing by default; subclasses override it to handle offline messages.
	 */
	protected void onOfflineMessage(OfflineExtension offlineExt){

	}

	protected abstract void onNewQuestion(QuestionExtension qext);

	protected abstract void onQuestionProcessed(QuestionExtension qext);

	/**
	 * Returns true if already logged in or if connect and login both succeed; returns false if the
	 * connection is null or anything throws. The connection listener is attached only after a
	 * fresh connect, and the username is accountId as a decimal string with the configured
	 * resource.
	 */
	final boolean login(int id, String pwd)
	{
		boolean result = true;
		try
		{
			if(isLoggedIn()) {
				Logger.debug(TAG, "xmpp already logged in");
				if (loginUser==null) {
					loginUser = connection.getUser();
				}
			}else if(connection == null) {
				Logger.error(TAG, "xmpp connection is null");
				result = false;
			}else {
				if(!connection.isConnected()) {
					connection.connect();
					connection.addConnectionListener(connectionListener);
				}
				if(!connection.isAuthenticated()) {
					connection.login(String.valueOf(id), pwd, AppConfig.getResource());
				}
				loginUser = connection.getUser();
				Logger.debug(TAG, "login finished, user:\"" + loginUser + "\"");
			}
		}catch (XMPPException e){
			Logger.errorWithException(TAG, "connect to xmpp error,server:" + AppConfig.getServer() + " port:" + AppConfig.getPort() + " xmpp e:", e);
			result = false;
		}catch (IllegalStateException e){
			Logger.errorWithException(TAG, "connect to xmpp error, " + AppConfig.getServer() + " port:" + AppConfig.getPort() + " state e:", e);
			result = false;
		}catch (Exception e){
			Logger.errorWithException(TAG, "connect to xmpp error, " + AppConfig.getServer() + " port:" + AppConfig.getPort() + " e:", e);
			result = false;
		}
		return result;
	}

	public static boolean isRunning() {
		return running;
	}

	protected static void clearCurrentCall() {
		MessageService.currentCall = null;
	}

	protected static void setCurrentCall(CallExtension call) {
		MessageService.currentCall = call;
	}

	public static CallExtension getCurrentCall() {
		return MessageService.currentCall;
	}

	protected abstract void onCallTimeout(CallExtension callExtension);

	protected abstract void onCallTerminated(CallExtension callExtension);

	/**
	 * When true, onCreate schedules one CheckServiceReceiver alarm 60000 ms (one minute) after
	 * creation.
	 */
	protected abstract boolean shouldCheckService();

	private void reconnect()
	{
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		EventCenter.register(this);
		Logger.debug(TAG, "onCreate");

		accountId = 0;
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// The partial lock keeps the CPU running with the screen off; it is held from here until
		// onDestroy releases it.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
		wakeLock.acquire();

		//a new SoundPool and initialize it
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Registered here and unregistered in onDestroy; the ping receiver must exist before the
		// alarm below first fires.
		registerReceiver(heartbeatReceiver, new IntentFilter("com.lanvavik.weishi.call.PING"));
		registerReceiver(endCallReceiver, new IntentFilter("com.lanvavik.weishi.call.DELETE"));
		registerReceiver(incomingCallReceiver, new IntentFilter("com.lanvavik.weishi.call.NOTIFY"));

		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The same action, request code 100 and FLAG_UPDATE_CURRENT give one shared PendingIntent,
		// so the re-arm in heartbeatReceiver and the cancel in onDestroy act on the same alarm.
		PendingIntent pi = PendingIntent.getBroadcast(this, 100, new Intent("com.lanvavik.weishi.call.PING"), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmIntent = pi;
		long triggerAtTime = SystemClock.elapsedRealtime() + 540000L;
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,triggerAtTime,alarmIntent);
		}else {
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,triggerAtTime,alarmIntent);
		}

		if(shouldCheckService())
		{
			long checkTriggerAtTime = SystemClock.elapsedRealtime() + 60000L;
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
				alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,checkTriggerAtTime, CheckServiceReceiver.getPendingIntent(this));
			}else {
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,checkTriggerAtTime, CheckServiceReceiver.getPendingIntent(this));
			}
		}

		callListeners = new CopyOnWriteArrayList<>();
		try {
			XmlPullParserFactory.newInstance().setNamespaceAware(true);
		}catch(org.xmlpull.v1.XmlPullParserException e){
			Logger.errorWithException(TAG,"XmlPullParserException ",e);
		}

		// The connection has to exist before the listeners below are added to it.
		connector = XmppConnectionManager.getInstance();
		connector.connect(AppConfig.getServer(), AppConfig.getPort());
		connection = connector.getConnection();
		Logger.debug(TAG,"create xmpp connection for service:"+AppConfig.getServer()+" port:"+AppConfig.getPort());

		PacketTypeFilter pingFilter = new PacketTypeFilter(Ping.class);
		// Answers a server ping with its result IQ through sendPacket, so the reply goes out only
		// while logged in.
		PacketListener pingListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				Logger.debug(TAG, "get ping packet, pakcet:"+packet.toXML());
				sendPacket(Ping.createResultIQ((IQ) packet));
			}
		};
		connection.addPacketListener(pingListener, pingFilter);

		PacketExtensionFilter questionFilter = new PacketExtensionFilter(QuestionExtension.elementName, QuestionExtension.namespace);
		// The last question id and time live in this listener object across packets. Example: id
		// q1 at t=5000 passes, q1 again at t=5400 is dropped (400 < 1000), and q1 at t=6200
		// passes. Because lastQuestionTime starts at 0, the first packet is never dropped. Other
		// types are only logged.
		questionListener = new PacketListener(){
			String lastQuestionId = "";
			long lastQuestionTime = 0;
			public void processPacket(Packet packet){
				QuestionExtension qe = (QuestionExtension)packet.getExtension(QuestionExtension.namespace);
				String type = qe.type;
				if (type.equals("NewQuestion")){
					Logger.debug(TAG, "get new question message, lqid:"+lastQuestionId + " qid:" + qe.questionId+" ltime:"+lastQuestionTime+" time:"+SystemClock.elapsedRealtime());
					// drop the same question repeated within one second
					if (qe.questionId.equals(lastQuestionId) && lastQuestionTime > 0 && SystemClock.elapsedRealtime() - lastQuestionTime < 1000){
						return ;
					}
					lastQuestionId = qe.questionId;
					lastQuestionTime = SystemClock.elapsedRealtime();
					onNewQuestion(qe);
				}else if (type.equals("ProcessedQuestion")){
					Logger.debug(TAG, "get processed question message");
					onQuestionProcessed(qe);
				}
				Logger.debug(TAG, "questionId:"+qe.questionId+" type:"+qe.type);
			}
		};
		connection.addPacketListener(questionListener, questionFilter);

		PacketExtensionFilter notifyFilter = new PacketExtensionFilter("notify", NotifyExtension.NAMESPACE);
		notifyListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				NotifyExtension ne = (NotifyExtension)packet.getExtension(NotifyExtension.NAMESPACE);
				onNotify(ne);
			}
		};
		connection.addPacketListener(notifyListener, notifyFilter);

		PacketExtensionFilter presenceFilter = new PacketExtensionFilter("presence", PresenceExtension.NAMESPACE);
		// Packs userId, status and busy into a TripleInt and hands it to presenceHandler as
		// message 9, which posts it to EventCenter on that handler's thread.
		presenceListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				PresenceExtension pe = (PresenceExtension)packet.getExtension(PresenceExtension.NAMESPACE);
				TripleInt t = new TripleInt();
				t.first = pe.userId;
				t.second = pe.status;
				t.third = pe.busy;
				presenceHandler.obtainMessage(9, 0, 0, t).sendToTarget();
			}
		};
		connection.addPacketListener(presenceListener, presenceFilter);
		PacketExtensionFilter offlineFilter = new PacketExtensionFilter("msg", OfflineExtension.NAMESPACE);
		offlineListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				Logger.debug(TAG, "receive offline msg from " + packet.getFrom()+" str:"+packet.toXML());
				OfflineExtension oe = (OfflineExtension)packet.getExtension(OfflineExtension.NAMESPACE);
				onOfflineMessage(oe);
			}
		};
		connection.addPacketListener(offlineListener, offlineFilter);

		PacketExtensionFilter callFilter = new PacketExtensionFilter("call", CallExtension.NAMESPACE);
		// Fills in the sender id and the local user's head picture and name before dispatch. A
		// packet with a jabber:x:delay extension was stored and delivered later: only its
		// call_init reaches onDelayedCallInit with the stamp. An exception while reading the delay
		// extension counts as not delayed.
		callPacketListener = new PacketListener()
		{
			@Override
			public void processPacket(Packet packet)
			{
				Logger.debug(TAG, "receive call msg from " + packet.getFrom()+" str:"+packet.toXML());
				CallExtension ce = (CallExtension) packet.getExtension(CallExtension.NAMESPACE);
				ce.peerId = packet.getFrom();
				ce.userHead = BaseApp.getUserHeadPic();
				ce.userName = BaseApp.getUsername();
				DelayInformation di = null;
				boolean isDelay = false;
				try{
					di = (DelayInformation)packet.getExtension("x", "jabber:x:delay");
					if(di!=null)
					{
						isDelay = true;
					}
				}catch(Exception e){
				}
				if (!isDelay) {
					if (ce.action.equals("call_init")) {
						// Records the call as pending, schedules its timeout for 50 seconds,
						// confirms receipt by packet id, and then reports it with the current busy
						// flag.
						pendingCalls.put(ce.sessionId, ce);
						android.os.Message message = handler.obtainMessage(7);
						message.obj = ce;
						handler.sendMessageDelayed(message, 50 * 1000);
						sendConfirmQuery(packet.getPacketID());
						boolean isBusy;
						synchronized (busyLock) {
							isBusy = busy;
						}
						onCallInit(ce, isBusy);
					} else if (ce.action.equals("call_incompatible")) {
						for (CallEventListener l : callListeners) {
							l.onCallIncompatible(ce);
						}
					} else if (ce.action.equals("call_accept")) {
						for (CallEventListener l : callListeners) {
							l.onCallAccepted(ce);
						}
					} else if (ce.action.equals("call_busy")) {
						for (CallEventListener l : callListeners) {
							l.onCallBusy(ce);
						}
					} else if (ce.action.equals("call_reject")) {
						for (CallEventListener l : callListeners) {
							l.onCallRejected(ce);
						}
					} else if (ce.action.equals("call_mute")) {
						for (CallEventListener l : callListeners) {
							l.onCallMute(ce);
						}
					} else if (ce.action.equals("call_unmute")) {
						for (CallEventListener l : callListeners) {
							l.onCallUnmute(ce);
						}
					} else if (ce.action.equals("call_terminate")) {
						// Removing the entry turns the queued timeout into a no-op, because
						// message 7 checks containsKey first.
						pendingCalls.remove(ce.sessionId);
						onCallTerminated(ce);
						for (CallEventListener l : callListeners) {
							l.onCallTerminate(ce);
						}
					} else if (ce.action.equals("negotiation")) {
						for (CallEventListener l : callListeners) {
							Message m = (Message) packet;
							String body = m.getBody();
							// Strips the CDATA wrapper: 9 is the length of the opening marker and
							// 3 the length of the closing one, so "<![CDATA[x]]>" becomes "x".
							if (body.startsWith("<![CDATA[") && body.endsWith("]]>")) {
								body = body.substring(9, body.length() - 3);
								l.onWebRTCMessage(ce, body);
							} else {
								l.onWebRTCMessage(ce, body);
							}
						}
					} else {
						Logger.error(TAG, "receive unknown action " + ce.action);
					}
				}else {
					if (ce.action.equals("call_init")) {
						onDelayedCallInit(ce, di.getStamp());
					} else {
						Logger.debug(TAG, "receive no applicationInit delay call msg, will do nothing");
					}
				}
			}
		};
		connection.addPacketListener(callPacketListener, callFilter);
		// login attaches this listener after a connect, so it has to exist before any queued login
		// runs.
		connectionListener = new MsgConnectionListener(this);

		// Login, logout, timeouts and packet sends run one at a time on this thread, off the main
		// thread.
		handlerThread = new HandlerThread("msg_service");
		handlerThread.start();

		// 1: login, 2: logout, 7: call init timeout, 8: send packet
		handler = new Handler(handlerThread.getLooper())
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				switch(msg.what)
				{
					case 1:
						// A failed login is retried once at once; after a second failure it is
						// only logged.
						boolean success = login(accountId, password);
						if(!success)
						{
							if(!login(accountId, password))
							{
								Logger.debug(TAG, "login two times failed");
							}
						}
						break;
					case 2:
						logout();
						break;
					case 7:
						CallExtension call = (CallExtension) msg.obj;
						if((call != null) && pendingCalls.containsKey(call.sessionId))
						{
							pendingCalls.remove(call.sessionId);
							onCallTimeout(call);
						}
						break;
					case 8:
						// A message without a packet is ignored.
						if(msg.obj != null)
						{
							Packet p = (Packet) msg.obj;
							connection.sendPacket(p);
						}
						break;
					default:
						break;
				}
			}
		};
		// With no Looper argument this handler binds to the thread running onCreate; updateAccount
		// and onDestroy also use it for their one-second delays.
		presenceHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg)
			{
				switch(msg.what)
				{
					case 9:
						EventCenter.post(msg.obj);
						break;
					default:
						break;
				}
			}
		};
		MessageService.running = true;
		destroyed = false;
	}

	/**
	 * Clears queued logins first. If stored credentials exist and differ, it queues a logout and
	 * then a login one second later; otherwise it queues a login at once. Example: stored 12/"a"
	 * with new 12/"b" gives logout and then login after 1000 ms, and a first call with accountId 0
	 * logs in straight away. The queued login reads the fields when it runs.
	 */
	public void updateAccount(int id, String pwd)
	{
		handler.removeMessages(1);
		if((this.accountId > 0) && (this.password != null) && ((this.accountId != id) || !this.password.equals(pwd))) {
			handler.obtainMessage(2).sendToTarget();
			presenceHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.obtainMessage(1).sendToTarget();
				}
			}, 1000);
		}else {
			handler.obtainMessage(1).sendToTarget();
		}
		this.accountId = id;
		this.password = pwd;
	}

	public void onLoginIntent(Intent intent)
	{
		if(intent != null)
		{
			// The account id comes from the int extra "username", defaulting to 0, and the
			// password from "passwd".
			updateAccount(intent.getIntExtra("username", 0), intent.getStringExtra("passwd"));
		}
	}

	/**
	 * Dropping the entry stops the pending 50-second timeout from calling onCallTimeout.
	 */
	public void removePendingCall(CallExtension call)
	{
		pendingCalls.remove(call.sessionId);
	}

	public void addCallListener(CallEventListener l)
	{
		if(l != null)
			callListeners.add(l);
	}

	public void setBusy(boolean f)
	{
		synchronized(busyLock)
		{
			busy = f;
		}
	}

	/**
	 * Requires connected and authenticated. Each call also reports the result to onBusyChanged
	 * unless destroyed, so sendPacket, the heartbeat and login all trigger that callback.
	 */
	public boolean isLoggedIn()
	{
		Logger.debug(TAG, "connection!=null:"+(connection!=null)+" is connected:"+(connection!=null && connection.isConnected())+" is authenticated:"+(connection!=null && connection.isAuthenticated()));
		boolean r = ((connection != null) && connection.isConnected() && connection.isAuthenticated());
		if(!destroyed) onBusyChanged(r);
		return r;
	}

	/**
	 * Same check as isLoggedIn, including authentication.
	 */
	public boolean isConnected()
	{
		return isLoggedIn();
	}

	protected abstract void onBusyChanged(boolean loggedIn);

	/**
	 * Clears queued logins, sends unavailable presence while disconnecting, tells the manager to
	 * disconnect and drops the connection. The LogoutEvent is posted even if the connection was
	 * already null. Returns false only when an exception is thrown.
	 */
	public boolean logout()
	{
		boolean success = true;
		Logger.debug(TAG, "logout");
		try
		{
			handler.removeMessages(1);
			synchronized(connectionLock)
			{
				if(connection != null)
				{
					Logger.debug(TAG, "disconnect mXmppConnection");
					connection.disconnect(new Presence(Presence.Type.unavailable));
					connector.disconnect();
					connection=null;
				}
			}
			LogoutEvent tc=new LogoutEvent();
			tc.flag=true;
			EventCenter.post(tc);
		}catch(Exception e){
			success = false;
			Logger.error(TAG, "logout xmpp error, e:" + e.getMessage());
		}
		return success;
	}

	/**
	 * Wraps the text in a headline message with a copy of the call set to the negotiation action
	 * and addressed to the call's peer. Returns true even if sendPacket refused the packet.
	 */
	public boolean sendCallMessage(CallExtension callExt, String str)
	{
		Logger.debug(TAG, "sendWebRTCMessage " + str);
		Message m = new Message();
		m.setType(Message.Type.headline);
		m.setBody(str);
		if(accountId > 0)
		{
			m.setFrom(AppUtils.buildTag(accountId));
		}
		CallExtension ce = new CallExtension();
		ce.copyWithAction(callExt, "negotiation");
		m.setTo(ce.peerId);
		m.addExtension(ce);
		sendPacket(m);
		return true;
	}

	/**
	 * When logged in, the logout is queued on the handler thread, and the thread quit and
	 * super.onDestroy run one second later so the logout can finish first. running and destroyed
	 * are set right away in both branches.
	 */
	@Override
	public void onDestroy()
	{
		Logger.debug(TAG, "onDestroy");
		EventCenter.unregister(this);
		if (wakeLock!=null){
			wakeLock.release();
			wakeLock=null;
		}

		alarmManager.cancel(alarmIntent);
		if(heartbeatReceiver != null) {
			unregisterReceiver(heartbeatReceiver);
		}

		if(endCallReceiver != null) {
			unregisterReceiver(endCallReceiver);
		}
		if(incomingCallReceiver != null) {
			unregisterReceiver(incomingCallReceiver);
		}
		if(soundPool != null) {
			soundPool.release();
		}

		if(isLoggedIn()) {
			handler.obtainMessage(2).sendToTarget();
			presenceHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Logger.debug(TAG, "call super.onDestroy");
					if(handlerThread != null) {
						handlerThread.quit();
					}
					MessageService.super.onDestroy();
				}
			}, 1000);
		}else {
			Logger.debug(TAG, "call super.onDestroy");
			if(handlerThread != null) {
				handlerThread.quit();
			}
			super.onDestroy();
		}
		MessageService.running = false;
		destroyed = true;
	}

	public void onEventBackgroundThread(CheckXmppConnEvent event){
		Logger.debug(TAG,"receive CheckXmppConnEvent");
		// Calls login directly instead of queuing message 1.
		login(accountId,password);
	}

	public void onEventBackgroundThread(FlagHolder holder){
		Logger.debug(TAG,"set is busy:"+holder.flag);
		setBusy(holder.flag);
	}

	public void onEventMainThread(ExistAppEvent event){
		Logger.debug(TAG,"receive ExistAppEvent");
		// Setting destroyed stops further onBusyChanged calls from isLoggedIn.
		stopSelf();
		destroyed = true;
	}

	/**
	 * Sends the call extension unchanged to its peer, with a fixed body and the given message
	 * type.
	 */
	private boolean sendCallMessage(final CallExtension in_call, final Message.Type in_type)
	{
		final Message msg = new Message();
		msg.setType(in_type);
		msg.setBody("[null]");
		if (accountId > 0) {
			msg.setFrom(AppUtils.buildTag(accountId));
		}
		msg.setTo(in_call.peerId);
		msg.addExtension(in_call);
		sendPacket(msg);
		return true;
	}

	public boolean sendCallChat(final CallExtension call)
	{
		// Calls are started as chat messages, while responses and rejects go as headlines.
		return sendCallMessage(call, Message.Type.chat);
	}

	public boolean sendCallHeadline(final CallExtension call)
	{
		return sendCallMessage(call, Message.Type.headline);
	}

	public boolean sendInitMessage(final CallExtension call)
	{
		return sendCallChat(call);
	}

	public boolean sendResponse(final CallExtension call)
	{
		return sendCallHeadline(call);
	}

	public boolean sendReject(final CallExtension call)
	{
		return sendCallHeadline(call);
	}

	/**
	 * Returns false and drops the packet when not logged in; otherwise queues it as message 8, so
	 * true means queued, not delivered.
	 */
	public boolean sendPacket(final Packet p)
	{
		Logger.debug(TAG, "send xmpp message, p:" + p.toXML());
		boolean success = true;
		if(!isLoggedIn())
		{
			Logger.error(TAG, "xmpp is not connected");
			success = false;
		}
		else
		{
			android.os.Message msg = handler.obtainMessage(8);
			msg.obj = p;
			handler.sendMessage(msg);
		}
		return success;
	}

	public void removeCallListener(CallEventListener l)
	{
		if(l != null)
		{
			callListeners.remove(l);
		}
	}

	public boolean sendAliveMessage(String sessionId, String queryId, String studentId, String teacherId, String answerType)
	{
		// Sends a cost query whose sign is "live" here and "end" in sendCallEnd.
		return sendCostQuery(sessionId, queryId, studentId, teacherId, answerType, "live");
	}

	public boolean sendCallEnd(String sessionId, String queryId, String studentId, String teacherId, String answerType)
	{
		return sendCostQuery(sessionId, queryId, studentId, teacherId, answerType, "end");
	}

	/**
	 * Sends the id of the received call_init packet back in a SET IQ to confirm it.
	 */
	private boolean sendConfirmQuery(String pid)
	{
		ConfirmQueryIQ q = new ConfirmQueryIQ();
		q.packetId = pid;
		q.setType(IQ.Type.SET);
		return sendPacket(q);
	}

	private boolean sendCostQuery(String sessionId, String queryId, String studentId, String teacherId, String answerType, String sign)
	{
		CostQueryIQ q = new CostQueryIQ();
		q.sessionId = sessionId;
		q.queryId = queryId;
		q.studentId = studentId;
		q.teacherId = teacherId;
		q.answerType = answerType;
		q.sign = sign;
		q.setType(IQ.Type.SET);
		return sendPacket(q);
	}
}
