/*
 * Thin client over a WsConnection that forwards socket events to one WebSocketListener. connect
 * builds the URL from an IP and port through AppConfig. It registers a handler that logs each
 * event and passes it on, checking for a null listener every time. A WsException thrown while
 * connecting is logged and not rethrown, so a caller learns that the connection succeeded only
 * through onOpen. Text and binary payloads take different listener methods, but raw text and
 * binary frames share one.
 */
package com.lanvavik.weishi.whiteboard.websocketclient;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.websocket.WsConnection;
import com.lanvavik.weishi.common.websocket.WsException;
import com.lanvavik.weishi.common.websocket.WsHandler;

public class WebSocketClient
{
    /**
     * Package-private and may be null; each handler callback checks it before use.
     */
    WebSocketListener listener;
    private final WsConnection socket;

    public WebSocketClient(WebSocketListener webSocketListener)
    {
        socket = new WsConnection();
        listener = webSocketListener;
    }

    public void disconnect()
    {
        socket.disconnect();
    }

    public void connect(String ip, int port)
    {
        String URL = AppConfig.buildSocketUrl(ip, port);
        try
        {
            socket.connect(URL, new WsHandler() {

                @Override
                public void onOpen()
                {
                    Logger.debug("WebSocketClient", "onOpen" );
                    if (listener != null)
                        listener.onOpen();
                }

                @Override
                public void onClose(int i, String s)
                {
                    // The close code and reason are logged only; the listener's onClose receives
                    // neither.
                    Logger.debug("WebSocketClient", "onClose" + " reason=" + s );
                    if (listener != null)
                        listener.onClose();
                }

                @Override
                public void onTextMessage(String s)
                {
                    Logger.debug("WebSocketClient", "onTextMessage" + s );
                    if (listener != null)
                        listener.onTextMessage(s);
                }

                @Override
                public void onRawTextMessage(byte payload[])
                {
                    // Raw text and binary frames both reach onRawMessage, so the listener cannot
                    // tell them apart.
                    Logger.debug("WebSocketClient", "onRawTextMessage" + " size=" + payload.length );
                    if (listener != null)
                        listener.onRawMessage(payload);
                }

                @Override
                public void onBinaryMessage(byte payload[])
                {
                    Logger.debug("WebSocketClient", "onBinaryMessage" + " size=" + payload.length );
                    if (listener != null)
                        listener.onRawMessage(payload);
                }
            });
        }
        catch (WsException ie)
        {
            Logger.debug("WebSocketClient", ie.toString() );
        }
    }

    public boolean sendText(String text)
    {
        // A null text is skipped silently; true is returned either way, so the result says nothing
        // about delivery.
        if (text != null)
            socket.sendText(text);
        return true;
    }

    public boolean close()
    {
        // Always returns true after delegating to the connection.
        socket.close();
        return true;
    }

}
