/*
 * Holds a question row's child views, looked up once when the row is inflated and stored as the
 * row's tag and the status icon's tag, so recycled rows and clicks need no further lookups.
 */
package com.lanvavik.weishi.student.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.weishi.ui.widget.RoundProgressBar;

class ViewHolder
{
	public TextView nameView;
	
	public TextView subjectView;
	
	public TextView descriptionView;
	
	public ImageView photo;
	
	public ImageView statusIcon;
	
	public TextView durationView;
	
	public TextView timeView;
	
	public RoundProgressBar progressBar;
	
	public ImageView avatar;
	
	public View audioContainer;
	
	final QuestionListAdapter adapter;
	
	ViewHolder(QuestionListAdapter adapt)
	{
		adapter = adapt;
	}
}
