package com.lanvavik.weishi.common.websocket;

/**
 * A web socket connection could not be started.
 */
public class WsException extends Exception
{
    public WsException(String message)
    {
        super(message);
    }
}
