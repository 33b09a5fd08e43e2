/*
 * Unchecked exception carrying an integer code and a message. The no-argument form sets code -1
 * and message "", but passes nothing to super, so Throwable.getMessage() stays null.
 */
package com.lanvavik.weishi.common.exception;

public class ApiException extends RuntimeException {
    private int code;
    private String message;

    public ApiException() {
        this.code = -1;
        this.message = "";
    }

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public String getErrorMessage() {
        return this.message;
    }

    public int getErrorCode() {
        return this.code;
    }
}
