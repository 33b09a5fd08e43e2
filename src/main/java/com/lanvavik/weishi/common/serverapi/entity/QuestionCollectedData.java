/*
 * Response wrapper carrying the array of collected question records.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 收藏列表
 */
public class QuestionCollectedData extends ServerData {
	public QuestionCollectedEntity[] data;
}
