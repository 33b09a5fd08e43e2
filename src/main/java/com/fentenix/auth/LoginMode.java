package com.fentenix.auth;

public enum LoginMode {
	APP,		//APP内的登录
	PREFETCH,	//后台预先登录
	START_PAY,	//使用购买功能时的登录
	IN_PAY_HUB; //进入IAppPayHub时的登录
}
