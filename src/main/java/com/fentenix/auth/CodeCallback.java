/*
 * Callback contract that hands one integer code to its implementer.
 */
package com.fentenix.auth;

public interface CodeCallback
{
  abstract void onCode(int code);
}
