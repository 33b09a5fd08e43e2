/*
 * Base activity for whiteboard call screens. While it is alive it binds DrawService, puts audio
 * into call mode with focus on the music stream and a raised volume, keeps the screen on, and runs
 * a ConnectionManager between onStart and onStop. Subclass state moves between pause and resume in
 * one Bundle: onPause hands it, with a cached notification, to the service's foreground run and
 * lets the subclass fill it, and onResume takes it back from stopForegroundRun and passes it to
 * restoreState. onDuration formats each reported duration and passes the text to showTime, and
 * onDestroy releases the audio, timer, connection, service and receiver setup.
 */
package com.lanvavik.weishi.whiteboard.activity;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.model.FlagHolder;
import com.lanvavik.weishi.common.util.AppUtils;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.util.TimeUtils;
import com.lanvavik.weishi.service.DrawService;
import com.lanvavik.weishi.service.DrawServiceBinder;
import com.lanvavik.weishi.ui.activity.BaseFragmentActivity;
import com.lanvavik.weishi.whiteboard.utils.AudioCallback;
import com.lanvavik.weishi.whiteboard.utils.CallTimer;
import com.lanvavik.weishi.whiteboard.utils.ConnectionManager;
import com.lanvavik.weishi.whiteboard.utils.DurationListener;

public abstract class BaseBoardActivity extends BaseFragmentActivity implements AudioCallback, DurationListener {

    private static final String TAG = "BaseBoardActivity";

    /**
     * Broadcast action used only by the API 19 notification path; backToFrontReceiver listens for
     * it.
     */
    private static final String ACTION_BACK_TO_FRONT = "com.lanvavik.weishi.backtofront";

    private AudioManager audioManager;
    /**
     * Set by serviceConnection once binding completes and cleared on disconnect; every use is
     * null-checked because bindService delivers the binder asynchronously.
     */
    DrawService drawService;

    private CallTimer callTimer;
    private ConnectionManager connectionManager;

    /**
     * True from startTimer until resetTimerState or onDestroy; it stops the CallTimer from being
     * started twice and makes pauseTimer and resumeTimer do nothing before the first start.
     */
    private boolean timing;

    /**
     * Passed between onPause and onResume through DrawService; never null once onResume has run.
     */
    private Bundle savedState;

    private Notification notification;

    /**
     * Music-stream volume read in onCreate before any raise, written back in onDestroy.
     */
    int originalVolume;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(final int focusChange) {
            // Only full gain and permanent loss reach the subclass hooks; transient loss and
            // ducking codes fall through and are ignored.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Logger.debug(TAG, "AUDIOFOCUS_GAIN");
                    onAudioFocusGained();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    Logger.debug(TAG, "AUDIOFOCUS_LOSS");
                    onAudioFocusLost();
                    break;
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.debug(TAG, "online communicate service on connected, name:" + name);

            drawService = ((DrawServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug(TAG, "online communicate service on disconnected");

            drawService = null;
        }
    };

    protected void startTimer() {
        if (!timing) {
            callTimer.start();
            timing = true;
        }
    }

    protected void resumeTimer() {
        if (timing) {
            callTimer.resume();
        }
    }

    protected void pauseTimer() {
        if (timing) {
            callTimer.pause();
        }
    }

    /**
     * Clears only the flag, not the CallTimer itself, so the next startTimer calls start() again.
     */
    protected void resetTimerState() {
        timing = false;
    }

    @Override
    public void onFinished() {

    }

    /**
     * Subclasses return false to suppress the FlagHolder events posted as true from onCreate and
     * false from onDestroy.
     */
    protected boolean shouldNotifyState() {
        return true;
    }

    @Override
    public void onDuration(long duration) {
        showTime(TimeUtils.formatDuration(duration));
    }

    /**
     * Built once and cached, so the icon, title and text come from the subclass values at the
     * first onPause with a bound service; later changes to them are not picked up.
     */
    private Notification buildNotification() {
        if (notification != null) {
            return notification;
        }

        Intent targetIntent;
        PendingIntent targetPendingIntent;
        // On API 19 a tap sends a broadcast to backToFrontReceiver, which opens the app's launcher
        // activity; other versions open getTargetActivity directly with the from_online_notify
        // extra set to true.
        if (Build.VERSION.SDK_INT == 19) {
            targetIntent = new Intent(ACTION_BACK_TO_FRONT);
            targetPendingIntent = PendingIntent.getBroadcast(this, 0, targetIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            targetIntent = new Intent(this, getTargetActivity());
            targetIntent.putExtra("from_online_notify", true);
            targetPendingIntent =
                    PendingIntent.getActivity(this, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(getSmallIconRes())
                .setContentTitle(getNotificationTitle())
                .setContentText(getNotificationText())
                .setContentIntent(targetPendingIntent);
        notification = builder.build();

        return notification;
   }

    protected abstract void restoreState(Bundle state);

    protected abstract int getSmallIconRes();

    protected abstract void saveState(Bundle state);

    private BroadcastReceiver backToFrontReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Does nothing when AppUtils finds no launcher class.
            if (ACTION_BACK_TO_FRONT.equals(intent.getAction())) {
                Class launcherClass = AppUtils.getLauncherClass(BaseBoardActivity.this);
                if (launcherClass != null) {
                    Intent startIntent = new Intent(BaseBoardActivity.this, launcherClass);
                    startActivity(startIntent);
                }
            }
        }
    };

    protected abstract void showTime(String time);

    protected abstract String getNotificationTitle();

    protected abstract String getNotificationText();

    protected abstract Class getTargetActivity();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(TAG, "onCreate");

        callTimer = new CallTimer(this);
        connectionManager = new ConnectionManager(this, this);
        timing = false;

        // bindService returns before the connection exists, so drawService is usually still null
        // at the first onResume.
        Intent in = new Intent(this, DrawService.class);
        bindService(in, serviceConnection, BIND_AUTO_CREATE);

        // Registered here and unregistered in onDestroy, so the notification broadcast is handled
        // for the activity's whole lifetime.
        registerReceiver(backToFrontReceiver, new IntentFilter(ACTION_BACK_TO_FRONT));

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Call mode and focus on STREAM_MUSIC are both reverted in onDestroy using the same
        // listener instance.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.requestAudioFocus(audioFocusListener,
                                       AudioManager.STREAM_MUSIC,
                                       AudioManager.AUDIOFOCUS_GAIN);

        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Raise the media volume to at least 60% of its maximum; restored in onDestroy
        if (originalVolume < (maxVolume * 0.6)) {
            // With a maximum of 15 the threshold is 9.0, so a volume of 8 becomes 9. With a
            // maximum of 16 the threshold is 9.6, so a volume of 9 passes the check, but the cast
            // truncates to 9 and leaves it unchanged.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * 0.6), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (shouldNotifyState()) {
            FlagHolder flagHolder = new FlagHolder();
            flagHolder.flag = true;
            EventCenter.post(flagHolder);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");

        // Failures while unregistering are swallowed so the audio, timer, connection and service
        // cleanup below still runs.
        try {
            unregisterReceiver(backToFrontReceiver);
        } catch (Exception e) {

        }

        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }

        if (callTimer != null) {
            callTimer.reset();
            timing = false;
        }

        if (connectionManager != null) {
            connectionManager.stop();
        }

        // Unbinds only while connected; if the service has already disconnected, drawService is
        // null and neither refreshService nor unbindService is called.
        if (drawService != null) {
            drawService.refreshService();

            unbindService(serviceConnection);
        }

        EventCenter.unregister(this);

        if (shouldNotifyState()) {
            FlagHolder flagHolder = new FlagHolder();
            flagHolder.flag = false;
            EventCenter.post(flagHolder);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug(TAG, "onKeyDown");

        audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Volume keys adjust STREAM_MUSIC, the stream this activity raised, and are consumed; all
        // other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 1);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 1);
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause");

        // The service is handed the savedState reference before the subclass writes into it
        // through saveState below.
        if (drawService != null) {
            drawService.startForegroundRun(savedState, buildNotification(), getTargetActivity().getName());
        }

        if (savedState != null) {
            saveState(savedState);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.debug(TAG, "onResume");

        // Ends the foreground run started in onPause and takes back the Bundle it held; a null
        // result or an unbound service falls back to an empty Bundle below, so restoreState never
        // receives null.
        if (drawService != null) {
            savedState = drawService.stopForegroundRun();
        }

        if (savedState == null) {
            savedState = new Bundle();
        }

        restoreState(savedState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(TAG, "onStart");

        // Restarts when isStarted reports true, otherwise starts; onStop stops the manager each
        // time the activity leaves view.
        if (connectionManager.isStarted()) {
            connectionManager.restart();
        } else {
            connectionManager.start();
        }
    }

    @Override
    protected void onStop() {
        if (connectionManager != null) {
            connectionManager.stop();
        }

        super.onStop();
    }

    protected abstract void onAudioFocusLost();

    protected abstract void onAudioFocusGained();

}
