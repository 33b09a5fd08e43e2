package com.lanvavik.weishi.common.exception;

/**
 * Checked exception adding no fields, constructors or behavior of its own.
 */
public class NetworkException extends Exception {
}
