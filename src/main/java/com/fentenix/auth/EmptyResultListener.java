package com.fentenix.auth;

public class EmptyResultListener implements ResultListener
{
  @Override
  public void onResult(int paramInt, String paramString1, String paramString2) {}
}
