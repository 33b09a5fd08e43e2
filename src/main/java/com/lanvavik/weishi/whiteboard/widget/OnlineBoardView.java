/*
 * Extends BoardView with network input and output. Outgoing data is offered to injected priority
 * send queues, and a background thread drains the incoming queues into the board. On each pass
 * getCurrentUsedVersion chooses the path: version 2 polls recevQueue and hands RTData to
 * receiveRTData, while any other version polls wsRecevQueue and hands WebSocketOnlineData to
 * receiveWebSocketData. setSendQueue and setWSSendQueue must be called before any send. startBoard
 * starts the thread only if the parent start succeeds, and releaseResources clears running and
 * interrupts the thread to stop it.
 */
package com.lanvavik.weishi.whiteboard.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.util.PriorityTaskQueue;
import com.lanvavik.weishi.whiteboard.rtdata.RTOnlineData.RTData;
import com.lanvavik.weishi.whiteboard.rtdata.WebSocketOnlineData;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class OnlineBoardView extends BoardView {
	private PriorityTaskQueue sendQueue;
	private PriorityTaskQueue wsSendQueue;

	boolean running = false;

	/**
	 * Each poll waits at most 1000 ms, so running and the version are rechecked about once a
	 * second. An interrupt during a poll is only logged and the loop goes on, but an interrupt
	 * during the sleep ends the thread.
	 */
	Thread receiveThread = new Thread(){
		public void run() {
			while (running) {
				if (getCurrentUsedVersion() == 2) {
					if (recevQueue != null) {
						RTData data = null;
						try {
							data = (RTData) recevQueue.poll(1000, TimeUnit.MILLISECONDS);
						} catch (InterruptedException e) {
							Logger.error("OnlineBoardView", "receive data catch interrupted exception, e:" + e.getMessage());
						}

						if (data != null) {
							receiveRTData(data);
						}
					}else{
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							break;
						}
					}
				}else{
					if (wsRecevQueue != null) {
						WebSocketOnlineData data = null;
						try {
							data = (WebSocketOnlineData) wsRecevQueue.poll(1000, TimeUnit.MILLISECONDS);
						} catch (InterruptedException e) {
							Logger.error("OnlineBoardView", "receive data catch interrupted exception, e:" + e.getMessage());
						}

						if (data != null) {
							receiveWebSocketData(data);
						}
					}else{
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							break;
						}
					}

				}
			}
		};
	};

	LinkedBlockingQueue recevQueue = new LinkedBlockingQueue();

	LinkedBlockingQueue wsRecevQueue = new LinkedBlockingQueue();

	public OnlineBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Logger.debug("OnlineBoardView", "new OnlineBoardView");
	}

	@Override
	protected void sendRTData(int protocol, RTData data) {
		sendQueue.offer(protocol,data);
	}

	@Override
	public void sendWebSocketData(int operation, WebSocketOnlineData msg) {
		wsSendQueue.offer(operation, msg);
	}

	@Override
	public boolean startBoard() {
		boolean useParent = super.startBoard();
		if (!useParent) {
			return false;
		}

		// start to receive data from server
		running = true;
		// A Thread can be started only once, so a second successful startBoard on the same view
		// would throw IllegalThreadStateException.
		receiveThread.start();

		return true;
	}

	@Override
	public void releaseResources() {
		Logger.debug("OnlineBoardView", "release");
		running = false;
		receiveThread.interrupt();
		super.releaseResources();
	}
	
	/**
	 * 获取收到的协议包列表
	 */
	public LinkedBlockingQueue getRecevQueue() {
		return recevQueue;
	}

	public LinkedBlockingQueue getWSRecevQueue() {
		return wsRecevQueue;
	}

	public void setSendQueue(PriorityTaskQueue sendQueue) {
		this.sendQueue = sendQueue;
	}

	public void setWSSendQueue(PriorityTaskQueue wsSendQueue) {
		this.wsSendQueue = wsSendQueue;
	}
}
