package com.fentenix.auth;

interface ResultListener
{
  abstract void onResult(int paramInt, String paramString1, String paramString2);
}
