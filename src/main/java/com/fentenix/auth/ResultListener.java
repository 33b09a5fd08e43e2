/*
 * Receives a result code, a message and a token from one auth step.
 */
package com.fentenix.auth;

interface ResultListener
{
  abstract void onResult(int code, String message, String token);
}
