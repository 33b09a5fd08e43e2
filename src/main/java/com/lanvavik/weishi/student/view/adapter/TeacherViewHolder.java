/*
 * Holds the views of one inflated teacher row, so OnlineTeacherAdapter finds them once and reuses
 * them when the row is recycled.
 */
package com.lanvavik.weishi.student.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class TeacherViewHolder {
	final OnlineTeacherAdapter owner;
	public ImageView avatar;
	public TextView nameText;
	public TextView subjectText;
	public TextView praiseText;
	public TextView actionButton;
	public TextView profileButton;
	public View divider;

	public TeacherViewHolder(OnlineTeacherAdapter owner) {
		this.owner = owner;
	}
}
