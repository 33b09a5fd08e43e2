package com.lanvavik.weishi.common.exception;

/**
 * Checked exception without state, thrown by the DAOs for entities failing validation.
 */
public class InvalidDataException extends Exception {
}
