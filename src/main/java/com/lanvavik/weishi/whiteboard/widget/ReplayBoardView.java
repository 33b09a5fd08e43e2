package com.lanvavik.weishi.whiteboard.widget;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.common.util.AudioPlayer;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.whiteboard.io.MediaInputStream;
import com.lanvavik.weishi.whiteboard.io.QuestionPic;
import com.lanvavik.weishi.whiteboard.io.data.ActionJsonData;
import com.lanvavik.weishi.whiteboard.io.data.AudioData;
import com.lanvavik.weishi.whiteboard.io.data.BaseData;
import com.lanvavik.weishi.whiteboard.rtdata.RTOnlineData.RTData;
import com.lanvavik.weishi.whiteboard.rtdata.WebSocketOnlineData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Board that replays a recorded file. A reader thread pulls packets and writes audio straight to
 * the player. Each action is scheduled on the player thread at its record-relative time.
 */
public class ReplayBoardView extends BaseBoardView {

    private ReplayFinishListener listener;

	// start timestamp of record
	private long recordStartTime = -1;
	// start timestamp of playing
	private long playStartTime = -1;
	// uptime of the current pause, -1 while not paused
	private long pausedAt = -1;
	// whether or not to replay and playing audio data
	boolean playing = false;
	/**
	 * While false, readLoop returns at once and the replay thread polls every 100 ms. playing
	 * stays true, so reading can resume.
	 */
	boolean readEnabled = false;
	// the data file reader
	private MediaInputStream reader;
	private QuestionPic header;
	// read thread
	private Thread replayThread;
	// thread that dispatches the read commands
	private HandlerThread playerThread;
	// audio player
    AudioPlayer audioPlayer;
    // handler that runs each command at its play time
    private Handler playHandler;
    // cmd count in queue
    int pendingCount = 0;
    /**
     * Guards pendingCount, which the reader raises for each action it queues and the player
     * handler lowers for each one it runs.
     */
    final Object pendingLock = new Object();
    // lock the reader waits on while too many cmds are queued
    final Object waitLock = new Object();
    // guards audioPlayer between the replay thread and releaseResources
    private final Object audioLock = new Object();

	public ReplayBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
        Logger.debug("ReplayBoardView", "new ReplayBoardView");
	}


	// get data from media file sequentially, write audio to audio player
	// and put action command to draw thread
	final void readLoop() {
		// Set at end of file or when a read fails with an IOException, so the finish listener is
		// called in both cases.
		boolean end = false;

		// when enabled or not end of file, continue read()
		while (readEnabled && (!end)) {
			try {
				// read one packet
				BaseData packet = reader.readPacket();
				if (packet != null) {
					// message data
					if (packet instanceof ActionJsonData) {
                        // send action data to main handler
                        // block if too many cmds in queue
                        int count = 0;
                        synchronized (pendingLock) {
                            pendingCount++;
                            count = pendingCount;
                        }

                        // Backpressure: with more than 10 actions queued, the reader waits until
                        // the player handler drops below 10.
                        if(count > 10 && !awaitPending(10)){
                            continue;
                        }

						// The first action after a reset anchors the timeline, mapping its record
						// time to now plus a 50 ms lead.
						if (recordStartTime < 0) {
							recordStartTime = packet.timestamp;
							playStartTime = SystemClock.uptimeMillis() + 50;
						}
						// Example: recordStartTime 1000, playStartTime 5050, packet at 3500 gives
						// uptime 7550.
						long tmp = playStartTime + (packet.timestamp - recordStartTime);
						Logger.debug("ReplayBoardView", "record:" + packet.timestamp
								+ " play:"+ tmp
								+ " startTime:"+ playStartTime
								);

                        Message msg = playHandler.obtainMessage(1);
						msg.obj = ((ActionJsonData) packet).data;
						// sendMessageAtTime uses the uptimeMillis clock, which is why
						// playStartTime is taken from SystemClock.uptimeMillis.
						playHandler.sendMessageAtTime(msg, tmp);
					} else if (packet instanceof AudioData) {
                        // play audio by audio player
							byte[] data = ((AudioData) packet).data;
							// Audio is written as soon as it is read, not scheduled. Only actions
							// follow the timestamp schedule.
							synchronized (audioLock) {
								if (audioPlayer != null) {
									audioPlayer.write(data);
								}
							}
					}
				} else {
					end = true;
				}
			} catch (IOException e) {
                Logger.errorWithException("ReplayBoardView", "catch IOException when read data from file", e );
                end = true;
                break;
			}
		}

        // Runs on the replay thread, not the UI thread, once every scheduled action has run and
        // not while paused (the next readLoop after the resume ends again); the thread then
        // stops, so the end is signalled once.
        if (end && awaitPending(0) && readEnabled) {
            playing = false;
            if (listener != null) {
                Logger.debug("ReplayBoardView", "replay finished, call listener");
                listener.onFinished();
            }
        }
    }

    /**
     * Waits until at most max actions are queued. The player handler notifies below 10; the wait
     * also wakes every 100 ms, so a notify sent before it began is not missed.
     */
    private boolean awaitPending(int max) {
        synchronized (waitLock) {
            while (pendingCount > max) {
                try {
                    waitLock.wait(100);
                } catch (InterruptedException e) {
                    Logger.error("ReplayBoardView", "catch InterruptedException when wait for read sync");
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected String getBoardImagePath() {
        return BaseApp.getBoardImageDir();
    }

    @Override
    protected int getRoomId() {
        return 0;
    }

    @Override
    protected int getUserId() {
        return BaseApp.getUserInfoOrDefault().userId;
    }

    @Override
	protected void sendRTData(int protocol, RTData data){};

    @Override
    public void sendWebSocketData(int operation, WebSocketOnlineData msg){};

    @Override
	protected void onPictureStarted(CachedImage img){

	}

	@Override
	protected void openImage(String url) {

	}

	// open one record file to play
	public boolean openImageDetail(String imgDetail) {
		if (!TextUtils.isEmpty(imgDetail)){
            // Reset so a count or timeline left from a previous file cannot block or shift the
            // new reader.
            pendingCount = 0;
            recordStartTime = -1;
            pausedAt = -1;
            boolean success = super.startBoard();
            if (success) {
                File file = new File(imgDetail);
                try {
                    FileInputStream fis = new FileInputStream(file);
                    reader = new MediaInputStream(fis);

                    header = reader.readQuestionPic();
                    String imgUrl = header.getUrl();
                    setQuestionPic(imgUrl);

                    Logger.debug("ReplayBoardView", "read header"
                            + ", version:" + header.getType()
                            + " timestamp:" + header.getTimestamp()
                            + " pic url:" + imgUrl);
                } catch (IOException e) {
                    Logger.error("ReplayBoardView", "io exception when open record file " + e.getMessage());
                    return false;
                } catch (Exception e) {
                    Logger.error("ReplayBoardView", "exception when open record file " + e.getMessage());
                    return false;
                }

                // start thread to read messages
                playerThread = new HandlerThread("player_thread");
                playerThread.start();
                // Handler on its own looper, so scheduled actions run off the UI thread in
                // timestamp order.
                playHandler = new Handler(playerThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // play media data
                        // process in loop

                        // release blocking calling thread
                        synchronized (pendingLock) {
                            pendingCount--;
                        }
                        // Wakes the reader once the queue falls below 10, the counterpart of the
                        // count > 10 wait in readLoop.
                        if(pendingCount < 10){
                            try {
                                synchronized (waitLock) {
                                    waitLock.notify();
                                }
                            } catch (Exception e) {
                            }
                        }

                        if (msg.obj != null){
                            // Action packet data is cast to WebSocketOnlineData. An ismaster value
                            // of 1 is passed as true, anything else as false.
                            WebSocketOnlineData webSocketData = (WebSocketOnlineData)msg.obj;
                            if (webSocketData.ismaster == 1) {
                                applyWebSocketData(true, webSocketData);
                            }else{
                                applyWebSocketData(false, webSocketData);
                            }
                        }
                    }
                };
                // Set only after playHandler exists, since readLoop posts to it.
                readEnabled = true;
                playing = true;

                // message loop to send data to handler
                replayThread = new Thread(){
                    @Override
                    public void run() {
                        // The audio player is created and started on the replay thread before the
                        // first read.
                        AudioPlayer player = new AudioPlayer(getContext(), null);
                        player.initDefault();
                        player.play();
                        synchronized (audioLock) {
                            if (playing) {
                                audioPlayer = player;
                            } else {
                                player.stop();
                            }
                        }

                        // Keeps the thread alive across pause and resume. It ends when
                        // releaseResources clears playing or an interrupt breaks the sleep.
                        while (playing){
                            // playing loop
                            readLoop();

                            if (!readEnabled){
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    Logger.error("ReplayBoardView", "replay thread interrepted");
                                    break;
                                }
                            }
                        }
                    }
                };
                replayThread.start();
            }
            return success;
        }

		return false;
	}

    /**
	 * 暂停读取
	 */
	public void clearSelfRedo(){
		// Pauses reading. Actions already scheduled still run; the timeline is moved on resume.
		readEnabled = false;
		if (pausedAt < 0) {
			pausedAt = SystemClock.uptimeMillis();
		}
	}

	/**
	 * 恢复读取
	 */
	public void clearReceivedRedo(){
		// The paused gap is not replayed: later actions keep their spacing after the resume.
		if (pausedAt >= 0) {
			playStartTime += SystemClock.uptimeMillis() - pausedAt;
			pausedAt = -1;
		}
		readEnabled = true;
	}

    public void setListener(ReplayFinishListener listener) {
        this.listener = listener;
    }

    @Override
	public void releaseResources() {
        Logger.debug("ReplayBoardView", "release");
		// Flags are cleared first so both loops exit. The interrupt then wakes a sleeping or
		// waiting replay thread.
		readEnabled = false;
        playing = false;

        if (replayThread != null){
            replayThread.interrupt();
            replayThread = null;
        }

        synchronized (audioLock) {
            if (audioPlayer != null){
                audioPlayer.stop();
                audioPlayer = null;
            }
        }

        if (playHandler != null){
            // Drops actions already scheduled before the player looper quits.
            playHandler.removeCallbacksAndMessages(null);
        }

        if (playerThread != null){
        	playerThread.quit();
        	playerThread = null;
        }

        if(reader!=null){
            try {
                reader.close();
            } catch (IOException e) {
                Logger.errorWithException("ReplayBoardView", "close media file error", e);
            }
            reader = null;
        }

		super.releaseResources();
	}

    public int getFileLen() {
        // Integer division, e.g. 125400 gives 125; 0 while no header is open.
        return header != null ? header.getExtra()/1000:0;
    }
}
