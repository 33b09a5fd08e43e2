/*
 * Detail of one knowledge point: category and subject ids, text for content, solution, analysis
 * and review, options and optionstr, related topics, teacher, id and an integer vip value.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class KnowledgeDetailEntity {
	public int cateId;
	public String cateName;
	public int subjectId;
	/**
	 * 考点内容
	 */
	public String content;
	/**
	 * 解答
	 */
	public String method;
	/**
	 * 分析
	 */
	public String analyse;
	/**
	 * 点评
	 */
	public String discuss;
	/**
	 * 选项
	 */
	public String options;
	public String optionstr;

	public String teacher;
	/**
	 * 相关的考点列表
	 */
	public String topics;
	public String id;
	public int vip;
}
