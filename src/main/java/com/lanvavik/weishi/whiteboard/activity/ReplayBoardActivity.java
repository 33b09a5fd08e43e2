/*
 * Replays a list of recorded board files in order, taking paths and lengths from the "data_url"
 * and "data_time_len" extras as semicolon-separated lists of equal count. onCreate resolves each
 * entry to a local path, downloads files missing from the cache and posts one message to a
 * dedicated draw thread once the first file is ready. That thread runs buildNotification, which
 * walks the files from the first, blocking on downloadLock until a file is cached and on playLock
 * until the board reports it finished. Touches, lifecycle callbacks and audio focus pause or
 * resume the timer and status text.
 */
package com.lanvavik.weishi.whiteboard.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.task.DownloadHandler;
import com.lanvavik.weishi.common.util.FileCache;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.util.TimeUtils;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.ui.util.ToastUtils;
import com.lanvavik.weishi.whiteboard.widget.ReplayBoardView;
import com.lanvavik.weishi.whiteboard.widget.ReplayFinishListener;

import java.io.File;
import java.util.ArrayList;

public class ReplayBoardActivity extends BaseBoardActivity implements View.OnClickListener {
    /**
     * Guards playFinished; the draw thread waits on it and the board's finish listener notifies
     * it.
     */
    final Object playLock = new Object();
    /**
     * Set under playLock when the board reports that the current file has finished.
     */
    boolean playFinished;
    /**
     * The draw thread waits on this while a file is still downloading; each later successful
     * download notifies it.
     */
    final Object downloadLock = new Object();
    private ReplayBoardView boardView;
    TextView statusView;
    TextView timerView;
    private View startView;
    /**
     * Local paths of the files to replay, in intent order; buildNotification walks it and its last
     * entry marks the end of the replay.
     */
    ArrayList videoPaths;
    /**
     * Lengths parsed from "data_time_len", index-aligned with videoPaths, used when the board
     * reports a file length of zero.
     */
    private ArrayList videoDurations;
    private HandlerThread drawThread;
    Handler drawHandler;
    /**
     * Formatted length of the file now playing, shown after the slash by showTime.
     */
    private String totalTimeText;
    /**
     * True until the first playback message has been posted, so the draw thread is started once;
     * it also limits download progress text to the wait before the first file plays.
     */
    boolean pendingFirstPlay;
    private int totalVideos;
    /**
     * Number of files opened so far, which showTime displays as the current file's 1-based
     * position.
     */
    private int playedCount;
    /**
     * Saved and restored under the "pause" key; set by every pause and cleared by every resume.
     */
    private boolean paused = false;

    // Runs on the draw thread: replays each file in order, waiting for downloads and playback to finish
    final void buildNotification() {
        this.playedCount = 0;
        Logger.debug("ReplayBoardActivity", "all video num:" + this.videoPaths.size());
        for (Object item : this.videoPaths) {
            final String videoPath = (String) item;
            Logger.debug("ReplayBoardActivity", "replay for path:" + videoPath);
            File videoFile = new File(videoPath);
            // Checked in a loop because a notify from any file's download wakes this thread, which
            // then waits again if its own file is still missing.
            while (!FileCache.validateCache(videoFile, false)) {
                Logger.debug("ReplayBoardActivity", "waiting download for path:" + videoPath);
                runOnUiThread(new Runnable() {
                    public void run() {
                        ReplayBoardActivity.this.pauseTimer();
                        ReplayBoardActivity.this.statusView.setText(ReplayBoardActivity.this.getString(R.string.replay_data_wait_downloading));
                    }
                });
                synchronized (this.downloadLock) {
                    try {
                        // asked again under the lock: a download that ended since the check above
                        // has already notified, and waiting would miss it
                        if (!FileCache.validateCache(videoFile, false)) {
                            this.downloadLock.wait();
                        }
                    } catch (InterruptedException e) {
                        Logger.error("ReplayBoardActivity", "get interrupted exception when wait download");
                        // The interrupt comes from onDestroy, so the whole replay ends.
                        return;
                    }
                }
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    ReplayBoardActivity.this.startTimer();
                    ReplayBoardActivity.this.statusView.setText(ReplayBoardActivity.this.getString(R.string.replay_data_replaying));
                }
            });

            synchronized (this.playLock) {
                // Reset before the listener is installed and the file is opened, so a finish from
                // the previous file cannot end this one early.
                this.playFinished = false;
            }

            this.boardView.setListener(new ReplayFinishListener() {
                public void onFinished() {
                    // Comparing with the last path decides whether this finish ends the whole
                    // replay, in which case the timer is also hidden.
                    if (videoPath.equals(ReplayBoardActivity.this.videoPaths.get(ReplayBoardActivity.this.videoPaths.size() - 1))) {
                        ReplayBoardActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                ReplayBoardActivity.this.resetTimerState();
                                ReplayBoardActivity.this.statusView.setText(ReplayBoardActivity.this.getString(R.string.replay_finished));
                                ReplayBoardActivity.this.timerView.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        ReplayBoardActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                ReplayBoardActivity.this.resetTimerState();
                            }
                        });
                    }
                    synchronized (playLock){
                        playFinished = true;
                        playLock.notify();
                    }
                }
            });

            // If a file cannot be opened the activity finishes and the remaining files are never
            // replayed.
            if (!this.boardView.openImageDetail(videoPath)) {
                Logger.error("ReplayBoardActivity", "init board error when replay for path:" + videoPath);
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.show(ReplayBoardActivity.this, ReplayBoardActivity.this.getString(R.string.replay_init_board_error));
                        ReplayBoardActivity.this.finish();
                    }
                });
                return;
            }

            Logger.debug("ReplayBoardActivity", "init board finished when replay for path:" + videoPath);
            int videoLen = this.boardView.getFileLen();
            // A board length of zero falls back to the intent's duration; e.g. with durations
            // "5000;8000" and a zero length for the second file, playedCount 1 selects 8000 and
            // then becomes 2.
            if(videoLen == 0){
                this.totalTimeText = TimeUtils.formatDuration(((Long) this.videoDurations.get(this.playedCount++)).longValue());
            }else {
                this.totalTimeText = TimeUtils.formatDuration(videoLen);
                this.playedCount++;
            }

            synchronized (this.playLock) {
                try {
                    // The flag is tested before waiting, so a finish that arrived while the file
                    // was being opened is not missed, and a spurious wakeup just waits again.
                    while (!this.playFinished) {
                        this.playLock.wait();
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }

            Logger.debug("ReplayBoardActivity", "video play finished");
            // Board resources are released per file before the next one is opened.
            this.boardView.releaseResources();
        }
    }

    /**
     * Stops the timer, shows the pausing text and the start button, and records the pause so
     * onResume will not restart on its own.
     */
    private void pausePlayback() {
        this.pauseTimer();
        this.statusView.setText(this.getString(R.string.replay_data_pausing));
        this.startView.setVisibility(View.VISIBLE);
        this.boardView.clearSelfRedo();
        this.paused = true;
    }

    /**
     * Reverses pausePlayback: the timer resumes, the start button hides and paused is cleared.
     */
    private void resumePlayback() {
        this.resumeTimer();
        this.statusView.setText(this.getString(R.string.replay_data_replaying));
        this.startView.setVisibility(View.GONE);
        this.boardView.clearReceivedRedo();
        this.paused = false;
    }

    @Override
    protected boolean shouldNotifyState() {
        return false;
    }

    @Override
    protected void restoreState(Bundle state) {
        // Brings back the pause flag written by saveState, defaulting to playing.
        this.paused = state.getBoolean("pause", false);
    }

    @Override
    protected int getSmallIconRes() {
        // Looks the notification icon up by name in the app's own package; getIdentifier returns 0
        // when no such drawable exists.
        String packageName = BaseApp.getContext().getPackageName();
        int id = this.getResources().getIdentifier("icon_notify_s", "drawable", packageName);
        Logger.debug("ReplayBoardActivity", "get package name:" + packageName + " id:" + id);
        return id;
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putBoolean("pause", paused);
    }

    @Override
    public void showTime(String time) {
        // Missing values show as "0"; e.g. time "12", total "30", second of three files gives
        // "12/30  2/3".
        if (time == null) {
            time = "0";
        }

        if (totalTimeText == null) {
            totalTimeText = "0";
        }

        timerView.setText(time + "/" + totalTimeText + "  " + playedCount + "/" + totalVideos);
    }

    @Override
    protected String getNotificationTitle() {
        return this.getString(R.string.replay_board_title);
    }

    @Override
    protected String getNotificationText() {
        return this.getString(R.string.replay_board_content);
    }

    @Override
    protected Class getTargetActivity() {
        return ReplayBoardActivity.class;
    }

    @Override
    protected String getTAG() {
        return "ReplayBoardActivity";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the start button is handled, and it resumes playback.
        if (id == R.id.iv_start) {
            this.resumePlayback();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("ReplayBoardActivity", "onCreate");
        this.setContentView(R.layout.activity_replay_board);
        this.boardView = findViewById(R.id.sf_board);
        this.statusView = findViewById(R.id.tv_status);
        this.statusView.setText(String.format(this.getString(R.string.replay_data_downloading), 0));
        this.timerView = findViewById(R.id.tv_timer);
        this.timerView.setText(TimeUtils.formatDuration(0L));
        this.timerView.setVisibility(View.VISIBLE);
        this.startView = this.findViewById(R.id.iv_start);
        this.startView.setVisibility(View.GONE);
        this.startView.setOnClickListener(this);
        this.boardView.setIsMaster(true);
        String dataPath = this.getIntent().getStringExtra("data_url");
        String dataTime = this.getIntent().getStringExtra("data_time_len");
        // Both extras must be present; otherwise the activity shows an error and finishes.
        if (!TextUtils.isEmpty(dataPath) && !TextUtils.isEmpty(dataTime)) {
            // The draw thread and its handler exist before any download starts, because a
            // completed download posts to drawHandler.
            this.drawThread = new HandlerThread("draw_thread");
            this.drawThread.start();
            this.drawHandler = new Handler(this.drawThread.getLooper()) {
                public void handleMessage(Message msg) {
                    ReplayBoardActivity.this.buildNotification();
                }
            };
            this.videoPaths = new ArrayList();
            this.videoDurations = new ArrayList();
            String[] urls = dataPath.split(";");
            String[] durations = dataTime.split(";");
            // Paths and durations are paired by index, so a count mismatch ends the activity.
            if (urls.length != durations.length) {
                ToastUtils.show(this, this.getString(R.string.replay_data_is_null));
                this.finish();
            } else {
                this.pendingFirstPlay = true;
                this.totalVideos = urls.length;
                this.playedCount = 0;

                for (int index = 0; index < urls.length; ++index) {
                    String path = BaseApp.getOfflinePath(urls[index]);
                    this.videoPaths.add(path);

                    try {
                        // A duration that is not a whole number also ends the activity, and the
                        // return stops before any download is started.
                        this.videoDurations.add(Long.parseLong(durations[index]));
                    } catch (Exception e) {
                        Logger.errorWithException("ReplayBoardActivity", "format video time error", e);
                        ToastUtils.show(this, this.getString(R.string.replay_data_is_null));
                        this.finish();
                        return;
                    }
                }

                // The first ready file, whether already cached or just downloaded, posts the start
                // message and clears pendingFirstPlay; the draw thread still begins with the first
                // path and waits for it if needed.
                for (int index = 0; index < this.videoPaths.size(); ++index) {
                    String path = (String) this.videoPaths.get(index);
                    File file = new File(path);
                    if (!FileCache.isCacheValid(file)) {
                        DownloadHandler downloadHandler = new DownloadHandler(this, new ServerCallback<File>() {
                            @Override
                            public void onProgress(int rate, int total) {
                                if (ReplayBoardActivity.this.pendingFirstPlay) {
                                    // Progress becomes a percentage, e.g. 256 of 1024 gives 25,
                                    // and negative values are not shown.
                                    rate = rate * 100 / total;
                                    if (rate >= 0) {
                                        ReplayBoardActivity.this.statusView.setText(String.format(ReplayBoardActivity.this.getString(R.string.replay_data_downloading), rate));
                                    }
                                }

                            }

                            @Override
                            public void onDownloadResult(File result, ServerErrorEntity e) {
                                // A failed download only shows a toast and logs the error; nothing
                                // is notified.
                                if (result == null) {
                                    ToastUtils.show(ReplayBoardActivity.this, ReplayBoardActivity.this.getString(R.string.replay_download_error));
                                    if (e != null) {
                                        Logger.error("ReplayBoardActivity", "download data error, e:" + (e.msg == null ? "" : e.msg));
                                    } else {
                                        Logger.error("ReplayBoardActivity", "download data error");
                                    }
                                } else if (ReplayBoardActivity.this.pendingFirstPlay) {
                                    ReplayBoardActivity.this.drawHandler.sendEmptyMessage(1);
                                    ReplayBoardActivity.this.pendingFirstPlay = false;
                                } else {
                                    // Later downloads wake the draw thread in case it is waiting
                                    // for exactly this file.
                                    synchronized (ReplayBoardActivity.this.downloadLock) {
                                        ReplayBoardActivity.this.downloadLock.notify();
                                    }
                                }

                            }
                        }, file);
                        downloadHandler.downloadFile(urls[index], 3);
                    } else if (this.pendingFirstPlay) {
                        this.drawHandler.sendEmptyMessage(1);
                        this.pendingFirstPlay = false;
                    }
                }

                this.setVolumeControlStream(3);
                BaseApp.requestDeviceUpdate();
            }
        } else {
            ToastUtils.show(this, this.getString(R.string.replay_data_is_null));
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debug("ReplayBoardActivity", "onDestroy");
        if (this.boardView != null) {
            this.boardView.releaseResources();
        }

        if (this.drawThread != null) {
            // Interrupting first is what ends a buildNotification blocked in wait; quit alone only
            // stops the looper after its current message returns.
            this.drawThread.interrupt();
            this.drawThread.quit();
            this.drawThread = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Every onPause sets paused, so after a pause and return playback stays paused until the
        // start button is tapped.
        this.pausePlayback();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a fresh start or a restored playing state resumes here.
        if (!this.paused) {
            this.resumePlayback();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen entirely ends the replay instead of keeping it in the background.
        this.finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Any touch down pauses a running replay; resuming then needs the start button or
                // regained audio focus.
                if (!paused) {
                    pausePlayback();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAudioFocusLost() {
        pausePlayback();
    }

    @Override
    protected void onAudioFocusGained() {
        // Resumes whether or not the user had paused.
        resumePlayback();
    }
}
