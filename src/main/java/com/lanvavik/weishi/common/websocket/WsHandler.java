package com.lanvavik.weishi.common.websocket;

/**
 * Events of a WsConnection, delivered on the looper of the thread that called connect.
 */
public interface WsHandler
{
    public void onOpen();

    /**
     * Called once when the connection ends, after a close frame or a network error.
     */
    public void onClose(int code, String reason);

    public void onTextMessage(String payload);

    public void onRawTextMessage(byte[] payload);

    public void onBinaryMessage(byte[] payload);
}
