/*
 * Receives open, close, text and raw byte events relayed by WebSocketClient.
 */
package com.lanvavik.weishi.whiteboard.websocketclient;

public interface WebSocketListener {
    public void onOpen();
    public void onTextMessage(String s);
    public void onRawMessage(byte[] payload);
    public void onClose();
}
