package com.lanvavik.weishi.common.model;

/**
 * 检查XMPP连接的事件
 */
public class CheckXmppConnEvent {
}
