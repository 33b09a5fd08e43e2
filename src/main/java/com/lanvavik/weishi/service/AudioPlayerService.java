/*
 * Plays one audio file at a time through a single MediaPlayer created in onCreate and released in
 * onDestroy, and reports each outcome as a local broadcast with a state code, the file's id and a
 * progress fraction. Clients bind through AudioPlayerBinder and call play, pausePlayback or
 * stopPlayback. currentId ties those calls, the completion listener and the progress timer to the
 * file last passed to play, so a pause for another id is answered with -1 and a stale timer stops
 * broadcasting.
 */
package com.lanvavik.weishi.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvavik.weishi.common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放器服务 播放器事件使用本地局部广播发送
 * */
public class AudioPlayerService extends Service implements
		MediaPlayer.OnErrorListener {

	MediaPlayer mediaPlayer;
	/**
	 * Id of the file last given to play; stopPlayback keeps it, so a later pause or error still
	 * reports against it.
	 */
	int currentId = 0;
	private Timer progressTimer;
	private final IBinder binder = new AudioPlayerBinder(this);

	final void broadcastState(int state, int id) {
		sendStateBroadcast(state, id, 0.0);
	}

	/**
	 * Every state goes out with action audio_player and extras message, id and progress; only
	 * state 3 from the timer passes a progress other than 0.0.
	 */
	private void sendStateBroadcast(int state, int id, double progress) {
		Logger.debug("AudioPlayerService", "send broadcase state:" + state
				+ " id:" + id + " progress:" + progress);
		Intent intent = new Intent("audio_player");
		intent.putExtra("message", state);
		intent.putExtra("id", id);
		intent.putExtra("progress", progress);

        // 发送本地广播
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                intent);
	}

	/**
	 * 停止播放 ；不修改播放器 currentId
	 * */
	public void stopPlayback() {
		Logger.debug("AudioPlayerService", "stop for " + currentId);
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			broadcastState(2, currentId);
		} else {
			broadcastState(-1, currentId);
		}
	}

	/**
	 * 暂停播放，
	 * */
	public void pausePlayback(int id) {
		Logger.debug("AudioPlayerService", "pause for " + id);
		if (currentId != id) {
			Logger.error("AudioPlayerService", "pause other file");
			broadcastState(-1, id);
			return;
		}

		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				broadcastState(1, id);
			} else {
				broadcastState(2, id);
			}
		} else {
			broadcastState(-1, id);
		}
	}

	/**
	 * 开始播放
	 * */
	public void play(File f, double startPos, final int id) {
		Logger.debug("AudioPlayerService", "play for " + id);
		// A file still playing is stopped and announced with state 1 under its own id before
		// currentId moves to the new one.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			Logger.debug("AudioPlayerService", "last is playing, will stop for "
					+ currentId);
			broadcastState(1, currentId);
		}
		currentId = id;

		if (mediaPlayer == null) {
			Logger.error("AudioPlayerService", "media player is null ");
			broadcastState(-1, id);
			return;
		}

		/* 播放完毕回调监听 **/
		MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.reset();
				broadcastState(2, id);
			}
		};

		mediaPlayer.setOnCompletionListener(listener);
		mediaPlayer.reset();

		try {
			mediaPlayer.setDataSource(f.getPath());
			mediaPlayer.prepare();
		} catch (IOException e) {
			Logger.error("AudioPlayerService", "play audio file:" + f.getPath()
					+ " error, e" + e.getMessage());
			mediaPlayer.reset();
			broadcastState(-1, id);
			return;
		}
		mediaPlayer.start();
		try {

			final int duration = mediaPlayer.getDuration();
			if (startPos > 0) {
				// startPos is a fraction of the length: 0.5 of a 60000 ms file seeks to 30000 ms;
				// zero or negative values leave playback at the start.
				mediaPlayer.seekTo((int) (duration * startPos));
			}
			// Only one timer runs; the previous one is cancelled so its task cannot keep
			// broadcasting.
			if (progressTimer != null) {
				progressTimer.cancel();
			}
			final Timer timer = new Timer();
			progressTimer = timer;
			// Runs on the timer thread after 200 ms and then every 300 ms; for example 15000 ms
			// played of 60000 sends 0.25.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						if (mediaPlayer != null && mediaPlayer.isPlaying()
								&& currentId == id) {
							double currentPosition = mediaPlayer
									.getCurrentPosition();
							double pp = currentPosition / duration;
							sendStateBroadcast(3, id, pp);
						}
					} catch (Exception e) {
						Logger.error("AudioPlayerService",
								"catch exception when update progress, e:"
										+ e.getMessage());
					}
				}
			}, 200, 300);
			broadcastState(0, id);
		} catch (Exception e) {
			broadcastState(-1, id);
			Logger.error("AudioPlayerService",
					"catch exception when update progress, e:" + e.getMessage());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug("AudioPlayerService", "start audio player service");
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setLooping(false);
			mediaPlayer.setOnErrorListener(this);
		}
	}

	@Override
	public void onDestroy() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.error("AudioPlayerService", "get error, what:" + what
				+ ", extra:" + extra);
		broadcastState(2, currentId);
		mediaPlayer.reset();
		// Returning true marks the error handled, so MediaPlayer does not also call the completion
		// listener.
		return true;
	}

}
