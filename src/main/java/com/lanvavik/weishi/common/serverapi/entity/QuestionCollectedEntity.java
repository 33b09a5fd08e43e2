/*
 * One collection record: its own id, the question id and a created time string.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class QuestionCollectedEntity {
	public String created;
	public int id;
	public String questionId;
}
