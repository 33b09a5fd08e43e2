/*
 * Receives the result of QqLogin.login; every argument is null when the login gives nothing
 * usable.
 */
package com.lanvavik.weishi.student.login;

public abstract interface LoginCallback
{
	public abstract void onLoginResult(String openId, String token, String loginCode, String name, String figureurl_qq_2);
}
