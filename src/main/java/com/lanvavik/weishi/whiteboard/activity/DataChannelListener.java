/*
 * Receives data-channel traffic for the call activity: each message is turned into a byte array
 * and passed to handleBinaryData, and the channel reaching OPEN marks the local side ready before
 * checkReadyAndConnect runs.
 */
package com.lanvavik.weishi.whiteboard.activity;

import com.lanvavik.weishi.common.util.Logger;

import org.webrtc.DataChannel;

 class DataChannelListener implements DataChannel.Observer {
     final CallActivityBase callActivity;

    DataChannelListener(CallActivityBase callActivity){
        this.callActivity = callActivity;
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        try {
            byte[] bytes;
            try {
                // array() only works when the buffer is backed by an accessible array; otherwise
                // the fallback below copies the bytes out.
                bytes = buffer.data.array();
            } catch (UnsupportedOperationException e) {
                Logger.debug("AppRTCCallActivity", "data array unsupported");
                if (buffer.data.remaining() > this.callActivity.receiveBuffer.length) {
                    Logger.debug("AppRTCCallActivity", "create new data bytes for " + buffer.data.remaining());
                    // Grows the shared receive array with 512 spare bytes, e.g. a 2000-byte
                    // message over a 1024-byte array gives 2512; the array is reused across
                    // messages, so it can be longer than the message just received.
                    this.callActivity.receiveBuffer = new byte[buffer.data.remaining() + 512];
                }

                bytes = this.callActivity.receiveBuffer;
                // Copying through slice() leaves the original buffer's position untouched.
                buffer.data.slice().get(bytes, 0, buffer.data.remaining());
            }

            this.callActivity.handleBinaryData(bytes);
        } catch (Exception e) {
            Logger.errorWithException("AppRTCCallActivity", "unpack data error,", e);
        }

    }

    @Override
    public void onStateChange() {
        Logger.debug("AppRTCCallActivity", "DataObserver onStateChange:" + this.callActivity.dataChannel.state().toString());
        if (this.callActivity.dataChannel.state().equals(DataChannel.State.OPEN)) {
            Logger.debug("AppRTCCallActivity", "data channel open");
            this.callActivity.localReady = true;
            this.callActivity.checkReadyAndConnect();
        }
    }
}
