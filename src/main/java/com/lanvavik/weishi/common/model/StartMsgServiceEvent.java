package com.lanvavik.weishi.common.model;

/**
 * 启动消息服务的事件
 */
public class StartMsgServiceEvent {
}
