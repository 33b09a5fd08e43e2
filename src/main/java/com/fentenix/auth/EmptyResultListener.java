/*
 * Base ResultListener whose onResult ignores every result, for subclasses to extend.
 */
package com.fentenix.auth;

public class EmptyResultListener implements ResultListener
{
  @Override
  public void onResult(int code, String message, String token) {}
}
