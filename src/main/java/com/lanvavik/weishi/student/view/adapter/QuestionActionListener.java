/*
 * Callbacks that QuestionAdapter fires from a question row's item, answer and media buttons;
 * onItemClick also receives the row position.
 */
package com.lanvavik.weishi.student.view.adapter;

import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;

public interface QuestionActionListener {

	void onItemClick(QuestionDetailEntity poll, int position);

	void onAnswer(QuestionDetailEntity poll);
	
	void onMediaClick(QuestionDetailEntity poll);

}
