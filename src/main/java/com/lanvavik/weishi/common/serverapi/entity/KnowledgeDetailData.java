/*
 * Response wrapper whose data holds the detail of one knowledge point.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 考典详情数据
 */
public class KnowledgeDetailData extends ServerData {
	public KnowledgeDetailEntity data;
}
