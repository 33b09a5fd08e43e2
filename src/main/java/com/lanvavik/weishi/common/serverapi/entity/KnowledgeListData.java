/*
 * Response wrapper nesting a page of knowledge entries together with the total count.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 获取考点列表
 */
public class KnowledgeListData extends ServerData {
	public Knowledges data;

	public static class Knowledges {
		public KnowledgeDetailEntity[] data;
		public int totalCount;
	}
}
