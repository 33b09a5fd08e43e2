package com.lanvavik.weishi.common.model;

/**
 * 消息服务需要重新初始化的事件
 */
public class MsgServiceInitEvent {
}
