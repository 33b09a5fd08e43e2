/*
 * Backs a list of question rows from a LinkedList of QuestionDetailEntity objects. The entries are
 * filled and changed through the synchronized add, clear, claim and update methods. getView binds
 * each entry into a recycled row whose views are cached in a QuestionItemHolder tag. It sets
 * status text and icons, button colours and enabled states, the answerer's online state,
 * attachment icons and tags. Button clicks go to the QuestionActionListener given to setListener.
 * After an answer click, the shared Handler re-enables that holder's answer button 500 ms later.
 */
package com.lanvavik.weishi.student.view.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;
import com.lanvavik.weishi.common.util.TimeUtils;
import com.lanvavik.weishi.student.R;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class QuestionAdapter extends BaseAdapter {

	Context context;
	QuestionActionListener listener;
	List items;
	// resolves <img src> values as drawable resource ids
	Html.ImageGetter imageGetter = new Html.ImageGetter() {

		// The source must be a decimal resource id, or parseInt throws NumberFormatException.
		// Bounds are set from the intrinsic size because a drawable with empty bounds draws
		// nothing inside the text.
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			Drawable d = context.getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};

	/**
	 * Enables the answerButton of the QuestionItemHolder carried as msg.obj; it is posted by the
	 * answer click with a 500 ms delay.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			QuestionItemHolder holder = (QuestionItemHolder) msg.obj;
			holder.answerButton.setEnabled(true);
		}
	};

	public QuestionAdapter(Context context) {
		super();
		this.context = context;
		items = new LinkedList();
	}

	/**
	 * Scans in list order for an entry with this questionId whose status is 0, sets that entry's
	 * status to 1, and returns its index. It returns -1 for a null id or when no matching entry
	 * has status 0. A match with another status is skipped and the scan goes on, so two entries
	 * with the same id and statuses 1 then 0 give 1. An entry with a null questionId throws
	 * NullPointerException, and observers are not notified.
	 */
	public synchronized int claimQuestion(String questionId) {
		if (questionId == null) return -1;

		int pos = 0;
		for (QuestionDetailEntity poll : (List<QuestionDetailEntity>) items) {
			if (poll.questionId.equals(questionId)) {
				if (poll.status == 0) {
					poll.status = 1;
					return pos;
				}
			}
			pos++;
		}
		return -1;
	}

	public synchronized void clear() {
		items.clear();
	}

	public synchronized void markEvaluated(int position) {
		// Positions outside 0 to size-1 are ignored; with 3 items, both -1 and 3 return at once.
		if (position < 0 || position > items.size() - 1) return;
		QuestionDetailEntity entity = (QuestionDetailEntity) items.get(position);
		if (entity != null) {
			entity.evalType = 1;
		}
	}

	/**
	 * Updates every entry whose answerer has this userId, not just the first, skipping entries
	 * with no answer or answerer. It calls notifyDataSetChanged once, and only if some value
	 * actually changed.
	 */
	public synchronized void updateAnswererOnline(int userId, int online) {
		boolean changed = false;
		for (QuestionDetailEntity poll : (List<QuestionDetailEntity>) items) {
			if (poll.answer != null) {
				if (poll.answer.answerer != null && poll.answer.answerer.userId == userId) {
					if (poll.answer.answerer.online != online) {
						poll.answer.answerer.online = online;
						changed = true;
					}
				}
			}
		}

		if (changed) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Null questions are ignored, and nothing is notified, so callers call notifyDataSetChanged
	 * after adding.
	 */
	public synchronized void addQuestion(QuestionDetailEntity question) {
		if (question != null) {
			items.add(question);
		}
	}

	/**
	 * The index must lie between 0 and size inclusive, or List.add throws
	 * IndexOutOfBoundsException. Later entries shift up by one, and so do their position-based
	 * ids.
	 */
	public synchronized void addQuestionAt(QuestionDetailEntity question, int index) {
		if (question != null) {
			items.add(index, question);
		}
	}

	public void setListener(QuestionActionListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is just the position.
		return index;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final QuestionItemHolder holder;
		// Only views this method inflated carry a QuestionItemHolder tag, so any other convertView
		// is replaced.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question, null);

			holder = new QuestionItemHolder(this);
			holder.subjectView = (TextView) convertView.findViewById(R.id.item_question_subject);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.item_question_description);
			holder.statusText = (TextView) convertView.findViewById(R.id.item_question_status_text);
			holder.statusIconView = (TextView) convertView.findViewById(R.id.item_question_status_icon);
			holder.tagsView = (TextView) convertView.findViewById(R.id.item_question_tag);
			holder.timeView = (TextView) convertView.findViewById(R.id.item_question_time);
			holder.tagsContainer = convertView.findViewById(R.id.item_question_tag_container);
			holder.evaluatedView = (TextView) convertView.findViewById(R.id.item_question_evaluated_sign);
			holder.answererNameView = (TextView) convertView.findViewById(R.id.item_question_answerer_name);
			holder.onlineStatusView = (TextView) convertView.findViewById(R.id.item_question_online_status);
			holder.dividerView = convertView.findViewById(R.id.item_question_divider);
			holder.itemButton = (TextView) convertView.findViewById(R.id.item_question_button);
			holder.answerButton = (TextView) convertView.findViewById(R.id.item_question_answer_button);
			holder.mediaButton = (TextView) convertView.findViewById(R.id.item_question_media_button);
			holder.answererContainer = convertView.findViewById(R.id.item_question_answerer_container);
			holder.answerContainer = convertView.findViewById(R.id.item_question_answer_container);

			convertView.setTag(holder);
		} else {
			holder = (QuestionItemHolder) convertView.getTag();
		}

		final QuestionDetailEntity entity = (QuestionDetailEntity) items.get(position);
		holder.subjectView.setText(entity.subjectName);
		holder.descriptionView.setText(entity.description);
		// Both containers are reset to visible because a recycled row may have been hidden by the
		// no-answerer branch for an earlier entry.
		holder.answererContainer.setVisibility(View.VISIBLE);
		holder.answerContainer.setVisibility(View.VISIBLE);
		// The media button is enabled for a non-empty photo or hasVideo == 1. When both hold, the
		// video label wins.
		if (!TextUtils.isEmpty(entity.photo) || entity.hasVideo == 1) {
			if (entity.hasVideo == 1) {
				holder.mediaButton.setText(context.getString(R.string.view_video));
			} else {
				holder.mediaButton.setText(context.getString(R.string.view_image));
			}
			holder.mediaButton.setTextColor(context.getResources().getColor(R.color.caption_text_color));
			holder.mediaButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_image_dark, 0, 0, 0);
			holder.mediaButton.setEnabled(true);
		} else {
			holder.mediaButton.setTextColor(context.getResources().getColor(R.color.caption_light_disable));
			holder.mediaButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_image_gray, 0, 0, 0);
			holder.mediaButton.setEnabled(false);
		}

		// Status 0 shows the solving text with the icon on the left and disables both buttons.
		// Status 2 shows the gift icon on top, and status 1 shows no icon; both enable the
		// buttons. Any other value shows the expired text and disables them.
		if (entity.status == 0) {
			holder.statusText.setText(context.getString(R.string.solving));
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_firework);
			if (drawable != null) {
				drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
				holder.statusIconView.setCompoundDrawables(drawable, null, null, null);
			}

			holder.itemButton.setTextColor(context.getResources().getColor(R.color.caption_light_disable));
			holder.itemButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_recall_gray, 0, 0, 0);
			holder.itemButton.setEnabled(false);
			holder.answerButton.setTextColor(context.getResources().getColor(R.color.caption_light_disable));
			holder.answerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_answer_gray, 0, 0, 0);
			holder.answerButton.setEnabled(false);
		} else if (entity.status == 2) {
			holder.statusText.setText(context.getString(R.string.delivered));
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_gift);
			if (drawable != null) {
				drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
				holder.statusIconView.setCompoundDrawables(null, drawable, null, null);
			}
			holder.itemButton.setTextColor(context.getResources().getColor(R.color.caption_text_color));
			holder.itemButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_recall_dark, 0, 0, 0);
			holder.itemButton.setEnabled(true);
			holder.answerButton.setTextColor(context.getResources().getColor(R.color.icon_color_green));
			holder.answerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_answer_green, 0, 0, 0);
			holder.answerButton.setEnabled(true);
		} else if (entity.status == 1) {
			holder.statusText.setText(context.getString(R.string.received));
			holder.statusIconView.setCompoundDrawables(null, null, null, null);
			holder.itemButton.setTextColor(context.getResources().getColor(R.color.caption_text_color));
			holder.itemButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_recall_dark, 0, 0, 0);
			holder.itemButton.setEnabled(true);
			holder.answerButton.setTextColor(context.getResources().getColor(R.color.icon_color_green));
			holder.answerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_answer_green, 0, 0, 0);
			holder.answerButton.setEnabled(true);
		} else {
			holder.statusText.setText(context.getString(R.string.status_expire));
			holder.statusIconView.setCompoundDrawables(null, null, null, null);
			holder.itemButton.setTextColor(context.getResources().getColor(R.color.caption_light_disable));
			holder.itemButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_recall_gray, 0, 0, 0);
			holder.itemButton.setEnabled(false);
			holder.answerButton.setTextColor(context.getResources().getColor(R.color.caption_light_disable));
			holder.answerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_answer_gray, 0, 0, 0);
			holder.answerButton.setEnabled(false);
		}

		// 判断老师是否在线
		if (entity.answer != null && entity.answer.answerer != null) {
			// The name defaults to empty so a null name still clears the text left from a recycled
			// row.
			String name = "";
			if (entity.answer.answerer.name != null) name = entity.answer.answerer.name;
			// This runs after the status block and overrides it, so an offline answerer disables
			// the answer button even for status 1 or 2. Moving this before the status block would
			// let those statuses re-enable the button.
			if (entity.answer.answerer.online == 1) {
				holder.onlineStatusView.setText(context.getString(R.string.online_status));
				holder.onlineStatusView.setTextColor(context.getResources().getColor(R.color.icon_color_green_dark));
			} else {
				holder.onlineStatusView.setText(context.getString(R.string.outline_status));
				holder.onlineStatusView.setTextColor(context.getResources().getColor(R.color.caption_light_disable));
				holder.answerButton.setTextColor(context.getResources().getColor(R.color.caption_light_disable));
				holder.answerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_answer_gray, 0, 0, 0);
				holder.answerButton.setEnabled(false);
			}
			holder.answererNameView.setText(name);
		} else {
			holder.answererContainer.setVisibility(View.GONE);
			holder.answerContainer.setVisibility(View.GONE);
		}
		// Icons are appended after the setText of the description above, so they do not pile up
		// across rebinds. The src value is the resource id as decimal text, which imageGetter
		// turns back into a drawable.
		if (entity.photo != null) holder.descriptionView.append(Html.fromHtml("<img src=\"" + R.drawable.icon_attachment_image_dark + "\"", imageGetter, null));
		if (entity.audio != null) holder.descriptionView.append(Html.fromHtml("<img src=\"" + R.drawable.icon_attachment_audio_dark + "\"", imageGetter, null));
		if (!TextUtils.isEmpty(entity.tags)) {
			holder.tagsContainer.setVisibility(View.VISIBLE);
			StringBuilder tagList = new StringBuilder();
			// Comma-separated tags are joined with spaces, so "a,b" becomes "a b " with a trailing
			// space.
			String[] tags = entity.tags.split(",");
			if (tags.length > 0) {
				for (String tag : tags) {
					tagList.append(tag).append(" ");
				}
			}
			holder.tagsView.setText(tagList.toString());
		} else {
			holder.tagsContainer.setVisibility(View.GONE);
		}
		holder.timeView.setText(TimeUtils.formatRelativeTime(entity.created));
		holder.dividerView.setVisibility(View.GONE);

		// Listeners are reattached on every bind so the captured entity and position match the row
		// currently shown.
		holder.itemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onItemClick(entity, position);
			}
		});

		holder.answerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAnswer(entity);
					// The holder travels as msg.obj so the handler knows which button to enable;
					// the what value of 1 is not checked.
					Message msg = handler.obtainMessage(1, holder);
					handler.sendMessageDelayed(msg, 500);
				}
			}
		});

		holder.mediaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onMediaClick(entity);
			}
		});

		return convertView;
	}

	/**
	 * One row type, matching the 0 returned by getItemViewType.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

}
