/*
 * Response wrapper whose data holds the detail of one question.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 问题详情数据
 */
public class QuestionDetailData extends ServerData {
	public QuestionDetailEntity data;
}
