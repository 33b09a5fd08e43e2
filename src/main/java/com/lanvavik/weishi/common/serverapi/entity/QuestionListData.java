/*
 * Response wrapper nesting a page of question details together with their total count.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class QuestionListData extends ServerData {
	public Questions data;

	public static class Questions {
		public QuestionDetailEntity[] data;
		public int totalCount;
	}
}
