/*
 * Three integer counts for praise, general and bad evaluations.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class TeacherEvalEntity {
	/**
	 * 表扬
	 */
	public int praise;
	/**
	 * 一般
	 */
	public int general;
	/**
	 * 批评
	 */
	public int bad;
}
