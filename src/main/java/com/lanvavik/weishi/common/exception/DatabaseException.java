package com.lanvavik.weishi.common.exception;

/**
 * Checked exception without state, thrown by the DAOs when no database handle is obtained.
 */
public class DatabaseException extends Exception {
}
