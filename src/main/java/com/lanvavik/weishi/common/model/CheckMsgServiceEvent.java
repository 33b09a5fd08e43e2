package com.lanvavik.weishi.common.model;

/**
 * 检查消息服务的事件
 */
public class CheckMsgServiceEvent {
}
