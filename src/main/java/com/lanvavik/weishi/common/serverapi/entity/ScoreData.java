/*
 * Response wrapper whose data holds a score amount.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 评分
 */
public class ScoreData extends ServerData {
	public ScoreEntity data;
}
