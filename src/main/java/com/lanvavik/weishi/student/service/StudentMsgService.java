/*
 * Turns the call and notice events that MessageService dispatches into notifications, sounds and
 * screens for the student. onCreate prepares the builders, the ring sound and the notification
 * manager that every handler uses. A ringing call is tracked by session id in activeCallJid and
 * shown as notification 103. A missed call is tracked in delayedCallJid and shown as notification
 * 102, and busy, timeout and termination all reach it through onDelayedCallInit. stopCall and
 * cancelNotification clear this state, while reconnect and stopForegroundService add and remove
 * the foreground notification 101.
 */
package com.lanvavik.weishi.student.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.lanvavik.weishi.common.model.EmptyModel;
import com.lanvavik.weishi.common.model.TextHolder;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.util.TimeUtils;
import com.lanvavik.weishi.common.xmpp.CallExtension;
import com.lanvavik.weishi.common.xmpp.NotifyExtension;
import com.lanvavik.weishi.common.xmpp.OfflineExtension;
import com.lanvavik.weishi.common.xmpp.QuestionExtension;
import com.lanvavik.weishi.service.MessageService;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.student.view.MainActivity;
import com.lanvavik.weishi.student.view.OnlineBoardActivity;
import com.lanvavik.weishi.student.view.SystemNofitiesActivity;
import com.lanvavik.weishi.ui.activity.CallIncomeActivity;
import com.lanvavik.weishi.ui.activity.CheckQuestionActivity;

import java.util.Date;

public class StudentMsgService extends MessageService
{
	private final IBinder binder = new LocalBinder(this);

	NotificationCompat.Builder foregroundBuilder;
	private NotificationCompat.Builder callBuilder;
	private NotificationCompat.Builder missedBuilder;
	private NotificationCompat.Builder notifyBuilder;
	private NotificationCompat.Builder offlineBuilder;

	private int soundId;
	private NotificationManager notificationManager;
	
	/**
	 * Session id of the call that is ringing now; null when none is.
	 */
	private String activeCallJid;
	/**
	 * Session id of the call shown in the missed-call notification 102.
	 */
	private String delayedCallJid;

	/**
	 * Opens CallIncomeActivity directly instead of posting a notification. Its extras carry the
	 * text, an intent for OnlineBoardActivity with auto_accept set, and a DELETE broadcast intent
	 * for the same call. FLAG_ACTIVITY_NEW_TASK is needed because onCallInit passes the
	 * application context, not an activity.
	 */
	public static void showIncomingCall(Context context, CallExtension call)
	{
		Intent notificationIntent = new Intent(context, OnlineBoardActivity.class);
		notificationIntent.putExtra("call", call);
		notificationIntent.putExtra("auto_accept", true);

		Intent deleteDialingIntent = new Intent("com.lanvavik.weishi.call.DELETE");
		deleteDialingIntent.putExtra("call", call);

		Intent dialingIntent = new Intent(context, CallIncomeActivity.class);
		dialingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dialingIntent.putExtra("content_text", String.format(context.getString(R.string.call_from), call.userNameAttr));
		dialingIntent.putExtra("content_intent", notificationIntent);
		dialingIntent.putExtra("delete_intent", deleteDialingIntent);
		context.startActivity(dialingIntent);
	}

	public static CallExtension getPendingCall()
	{
		return getCurrentCall();
	}

	/**
	 * Posts an EmptyModel, then stops the ring that onCallInit started; any exception from
	 * stopping is ignored, so callers still clear the call.
	 */
	private void stopSound()
	{
		com.lanvavik.weishi.common.model.Logger.post(new EmptyModel());
		try
		{
			soundPool.stop(soundId);
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Ids of zero or below are ignored. Cancelling 102 or 103 also forgets the call tied to it, so
	 * later checks against delayedCallJid or activeCallJid no longer match.
	 */
	public void cancelNotification(int notificationId)
	{
		if (notificationId > 0)
		{
			notificationManager.cancel(notificationId);
			if (notificationId == 102)
			{
				delayedCallJid = null;
			}
			else if (notificationId == 103)
			{
				activeCallJid = null;
			}
		}
	}

	/**
	 * Removes the call from pending and stops ringing. Only when it was the ringing call is a
	 * call_reject headline sent and its notification cancelled. Otherwise a matching missed-call
	 * id is forgotten, but notification 102 itself stays.
	 */
	@Override
	protected void onEndCall(CallExtension call, int notificationId)
	{
		Logger.debug("StudentMsgService", "onCallDeleted, jid:" + call.peerId);
		removePendingCall(call);
		stopCall(call.sessionId, false);
		if (activeCallJid != null && activeCallJid.equals(call.sessionId))
		{
			activeCallJid = null;

			CallExtension callReject = new CallExtension();
			callReject.copyWithAction(call, "call_reject");
			sendCallHeadline(callReject);

			if (notificationId > 0)
			{
				cancelNotification(notificationId);
			}
		}
		else
		{
			if (delayedCallJid != null && delayedCallJid.equals(call.sessionId))
			{
				delayedCallJid = null;
			}
		}
	}

	/**
	 * Posts notification 102 with the caller and time and records the call's session id. It reuses
	 * the single missedBuilder under a fixed id, so each missed call replaces the previous
	 * notification.
	 */
	@Override
	protected void onDelayedCallInit(CallExtension call, Date when)
	{
		Logger.debug("StudentMsgService", "onDelayCallMsgIncoming, jid:" + call.peerId);

		Intent notificationIntent = new Intent(this, SystemNofitiesActivity.class);
		PendingIntent pendingIntent;
		// On API 19 exactly, a matching PendingIntent is cancelled and remade; on other versions
		// the existing one is kept and its extras updated. The other handlers make the same
		// choice.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
		{
			pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		else
		{
			pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		missedBuilder.setContentIntent(pendingIntent);
		missedBuilder.setContentText(String.format(getString(R.string.missed_call_from), call.userNameAttr, TimeUtils.formatChatTime(when)));

		Notification notification = missedBuilder.build();
		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(102, notification);

		delayedCallJid = call.sessionId;
	}

	/**
	 * Posts the call's queryId in a TextHolder first. A busy student sends call_busy back and gets
	 * a missed-call notification at once. Otherwise the call becomes activeCallJid. If
	 * App.isLoading() is true, the sound plays and the call screen opens directly; otherwise an
	 * insistent notification 103 is posted and the call is stored with setCurrentCall.
	 */
	@Override
	protected void onCallInit(CallExtension call, boolean busy)
	{
		Logger.debug("StudentMsgService", "onCallMsgIncoming, jid:" + call.peerId);
		TextHolder textHolder = new TextHolder();
		textHolder.text = call.queryId;
		com.lanvavik.weishi.common.model.Logger.post(textHolder);

		if (busy)
		{
			Logger.warn("StudentMsgService", "student is busy, will end the call");
			CallExtension callBusy = new CallExtension();
			callBusy.copyWithAction(call, "call_busy");
			sendCallHeadline(callBusy);

			onDelayedCallInit(call, new Date());
		}
		else
		{
			activeCallJid = call.sessionId;
			if (App.isLoading())
			{
				// The volume is the stream volume over its maximum, used for both channels; the
				// loop argument 1 plays the sound one extra time.
				float volume = streamVolume / maxStreamVolume;
				soundPool.play(soundId, volume, volume, 1, 1, 1f);
				showIncomingCall(getApplicationContext(), call);
			}
			else
			{
				Intent notificationIntent = new Intent(this, OnlineBoardActivity.class);
				notificationIntent.putExtra("call", call);

				PendingIntent pendingIntent;
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
				{
					pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				}
				else
				{
					pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}

				Intent deleteDialingIntent = new Intent("com.lanvavik.weishi.call.DELETE");
				deleteDialingIntent.putExtra("call", call);
				// Set as the delete intent, this broadcast is fired when the user dismisses
				// notification 103 and names that id.
				deleteDialingIntent.putExtra("notify_id", 103);

				PendingIntent deleteIntent = PendingIntent.getBroadcast(this, 0, deleteDialingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				callBuilder.setContentIntent(pendingIntent);
				callBuilder.setDeleteIntent(deleteIntent);
				callBuilder.setContentText(String.format(getString(R.string.call_from), call.userNameAttr));

				Notification notification = callBuilder.build();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// FLAG_INSISTENT repeats the notification sound until it is cancelled or the
				// notification window is opened.
				notification.flags |= Notification.FLAG_INSISTENT;
				notificationManager.notify(103, notification);

				setCurrentCall(call);
			}
		}
	}

	/**
	 * Shows a notice as notification 104, which opens SystemNofitiesActivity; a fixed id means a
	 * newer notice replaces the older one.
	 */
	@Override
	protected void onNotify(NotifyExtension notify)
	{
		Intent notificationIntent = new Intent(this, SystemNofitiesActivity.class);
		PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
		{
			pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		else
		{
			pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		notifyBuilder.setContentTitle(notify.title);
		notifyBuilder.setContentText(notify.contentS);
		notifyBuilder.setContentIntent(pendingIntent);

		Notification notification = notifyBuilder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(104, notification);
	}

	/**
	 * Shows an offline message as notification 105, which opens CheckQuestionActivity for its
	 * question id. Extras don't take part in PendingIntent matching, so with request code 0 and
	 * FLAG_UPDATE_CURRENT, an earlier 105 tap intent gets the newer question_id too.
	 */
	@Override
	protected void onOfflineMessage(OfflineExtension offline)
	{
		Intent notificationIntent = new Intent(this, CheckQuestionActivity.class);
		notificationIntent.putExtra("question_id", offline.questionId);
		PendingIntent pendingIntent;

		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
		{
			pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		else
		{
			pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		notifyBuilder.setContentTitle(offline.title);
		notifyBuilder.setContentText(offline.contentS);
		notifyBuilder.setContentIntent(pendingIntent);

		Notification notification = notifyBuilder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(105, notification);
	}

	@Override
	protected void onNewQuestion(QuestionExtension question)
	{

	}

	public void sendConfirmQuery(String jid)
	{
		stopCall(jid, true);
	}

	/**
	 * Every call cancels notification 103, stops the sound and clears the current call.
	 * activeCallJid is cleared only when jid matches it and acceptIt is true. onEndCall passes
	 * false, so its later activeCallJid check still matches.
	 */
	public void stopCall(String jid, boolean acceptIt)
	{
		if (jid != null && jid.equals(activeCallJid))
		{
			if (acceptIt)
			{
				activeCallJid = null;
			}
		}

		notificationManager.cancel(103);
		stopSound();
		clearCurrentCall();
	}

	/**
	 * Puts the service back in the foreground with notification 101 from foregroundBuilder, which
	 * onCreate must already have built.
	 */
	public void reconnect()
	{
		startForeground(101, foregroundBuilder.build());
	}

	@Override
	protected void onQuestionProcessed(QuestionExtension receipt)
	{

	}

	@Override
	protected void onBusyChanged(boolean busy)
	{

	}

	/**
	 * The ringing call's state is dropped whatever its id, and the call is shown as missed.
	 */
	@Override
	protected void onCallTimeout(CallExtension call)
	{
		Logger.debug("StudentMsgService", "onCallMsgTimeout, jid:" + call.peerId);
		activeCallJid = null;
		cancelNotification(103);
		stopSound();
		clearCurrentCall();

		onDelayedCallInit(call, new Date());
	}

	/**
	 * Only a call matching activeCallJid becomes a missed-call notification; the ring and current
	 * call are cleared for any terminated call.
	 */
	@Override
	protected void onCallTerminated(CallExtension call)
	{
		Logger.debug("StudentMsgService", "onCallMsgTerminate, jid:" + call.peerId);
		if (activeCallJid != null)
		{
			if (call.sessionId.equals(activeCallJid))
			{
				cancelNotification(103);
				onDelayedCallInit(call, new Date());
				activeCallJid = null;
			}
		}
		clearCurrentCall();
		stopSound();
	}

	@Override
	protected boolean shouldCheckService()
	{
		return true;
	}

	public void stopForegroundService()
	{
		stopForeground(true);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		Logger.debug("StudentMsgService", "onBind");
		return binder;
	}

	/**
	 * Builds the notification builders and loads the ring sound once; the handlers use these
	 * fields, so they rely on onCreate having run.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();

		Logger.debug("StudentMsgService", "onCreate");
		PendingIntent mainIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
		
		foregroundBuilder = new NotificationCompat.Builder(this);
		foregroundBuilder.setSmallIcon(R.drawable.logo48).setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.app_name_desc)).setContentIntent(mainIntent);

		Uri soundUriCallNormal = Uri.parse("android.resource://com.lanvavik.weishi.student/" + R.raw.notify);
		Uri soundUriMessage = Uri.parse("android.resource://com.lanvavik.weishi.student/" + R.raw.callcard);

		// SoundPool loads asynchronously, so playing soundId before loading completes may make no
		// sound.
		soundId = this.soundPool.load(this, R.raw.notify, 1);

		callBuilder = new NotificationCompat.Builder(this);
		callBuilder.setSmallIcon(R.drawable.logo48).setContentTitle(getString(R.string.call_to_student)).setSound(soundUriCallNormal).setDefaults(4);

		missedBuilder = new NotificationCompat.Builder(this);
		missedBuilder.setSmallIcon(R.drawable.logo48).setContentTitle(getString(R.string.missed_call)).setSound(soundUriMessage).setDefaults(4);

		notifyBuilder = new NotificationCompat.Builder(this);
		notifyBuilder.setSmallIcon(R.drawable.logo48).setSound(soundUriMessage).setDefaults(4);

		offlineBuilder = new NotificationCompat.Builder(this);
		offlineBuilder.setSmallIcon(R.drawable.logo48).setSound(soundUriMessage).setDefaults(4);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy()
	{
		Logger.debug("StudentMsgService", "onDestroy");
		super.onDestroy();
	}

	/**
	 * START_STICKY asks Android to recreate the service after it is killed; each start intent goes
	 * to onLoginIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Logger.debug("StudentMsgService", "on start command");
		onLoginIntent(intent);
		return MessageService.START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		Logger.debug("StudentMsgService", "onUnbind");
		return super.onUnbind(intent);
	}
}
