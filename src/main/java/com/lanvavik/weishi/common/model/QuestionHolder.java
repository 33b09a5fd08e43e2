/*
 * Mutable holder of one QuestionDetailEntity reference, null until assigned.
 */
package com.lanvavik.weishi.common.model;

import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;

/**
 * 持有问题详情
 */
public class QuestionHolder {

    public QuestionDetailEntity question;
}
