package com.lanvavik.weishi.student.view.adapter;

import android.view.View;
import android.widget.TextView;

/**
 * Child views of one question row, stored as the row's tag so recycled rows skip findViewById.
 */
public class QuestionItemHolder {

	public TextView subjectView;
	public TextView descriptionView;
	public TextView statusText;
	public TextView statusIconView;
	public TextView tagsView;
	public TextView timeView;
	public View tagsContainer;
	public TextView evaluatedView;
	public TextView answererNameView;
	public TextView onlineStatusView;
	public View dividerView;
	public TextView itemButton;
	public TextView answerButton;
	public TextView mediaButton;
	public View answererContainer;
	public View answerContainer;

	QuestionItemHolder(QuestionAdapter adapter) {
	}
}
