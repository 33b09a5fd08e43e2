package com.lanvavik.weishi.common.exception;

/**
 * Checked exception that only hands its message text to Exception.
 */
public class MessageException extends Exception {
    public MessageException(String message) {
        super(message);
    }

}
