/*
 * Backs a list of teacher rows from a LinkedList of OnlineTeacherEntity objects. The entries are
 * filled and changed through the synchronized addTeacher, clear and updateStatus methods. getView
 * binds each entry into a recycled row whose views are cached in a TeacherViewHolder tag. It
 * chooses the avatar image, the name icon and the action button's label, colour and enabled state
 * from the online and busy fields. Button clicks go to the OnlineTeacherActionListener given to
 * setListener. After a chat click, the shared Handler re-enables that holder's action button 500
 * ms later.
 */
package com.lanvavik.weishi.student.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.weishi.common.serverapi.entity.OnlineTeacherEntity;
import com.lanvavik.weishi.common.util.BitmapUtils;
import com.lanvavik.weishi.common.util.ImageCache;
import com.lanvavik.weishi.common.util.ImageTransformer;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class OnlineTeacherAdapter extends BaseAdapter {

	Context context;
	OnlineTeacherActionListener listener;
	List items;
	/**
	 * These placeholder avatars are decoded once by loadBitmaps and shared by every row.
	 */
	Bitmap onlineBitmap;
	Bitmap offlineBitmap;
	boolean hideOffline;

	/**
	 * Enables the actionButton of the TeacherViewHolder carried as msg.obj; it is posted by the
	 * chat click with a 500 ms delay.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TeacherViewHolder holder = (TeacherViewHolder) msg.obj;
			holder.actionButton.setEnabled(true);
		}
	};

	public OnlineTeacherAdapter(Context context) {
		super();
		this.context = context;
		items = new LinkedList();

		loadBitmaps();
	}

	/**
	 * Runs from the constructor, so context must already be set; calling it again replaces both
	 * placeholders.
	 */
	public void loadBitmaps() {
		onlineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.teacher_online);
		offlineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.teacher_offline);
	}

	/**
	 * A value of -1 for online or busy leaves that field untouched. The scan stops at the first
	 * teacher whose fields actually change, and observers are notified only then. For example,
	 * updateStatus(7, 1, -1) sets online to 1 on the first entry with userId 7 whose online
	 * differs, and leaves busy alone.
	 */
	public synchronized void updateStatus(int teacherId, int online, int busy) {
		boolean changed = false;
		for (OnlineTeacherEntity teacher : (List<OnlineTeacherEntity>) items) {
			if (online != -1 && teacher.userId == teacherId && teacher.online != online) {
				teacher.online = online;
				changed = true;
			}
			if (busy != -1 && teacher.userId == teacherId && teacher.busy != busy) {
				teacher.busy = busy;
				changed = true;
			}
			if (changed) {
				break;
			}
		}

		if (changed) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Null teachers are ignored, and nothing is notified, so callers call notifyDataSetChanged
	 * after adding.
	 */
	public synchronized void addTeacher(OnlineTeacherEntity teacher) {
		if (teacher != null) {
			items.add(teacher);
		}
	}

	public void setListener(OnlineTeacherActionListener listener) {
		this.listener = listener;
	}

	public void setHideOffline(boolean hide) {
		hideOffline = hide;
	}

	public synchronized void clear() {
		items.clear();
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
		// The id is just the position, so it shifts when earlier entries are removed.
		return index;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final TeacherViewHolder holder;
		// Only views this method inflated carry a TeacherViewHolder tag, so any other convertView
		// is replaced.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_teacher, null);

			holder = new TeacherViewHolder(this);
			holder.avatar = (ImageView) convertView.findViewById(R.id.item_teacher_avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.item_teacher_name);
			holder.subjectText = (TextView) convertView.findViewById(R.id.item_teacher_subject);
			holder.praiseText = (TextView) convertView.findViewById(R.id.item_teacher_praise);
			holder.actionButton = (TextView) convertView.findViewById(R.id.item_teacher_button);
			holder.profileButton = (TextView) convertView.findViewById(R.id.item_teacher_profile_button);
			holder.divider = convertView.findViewById(R.id.item_teacher_divider);

			convertView.setTag(holder);
		} else {
			holder = (TeacherViewHolder) convertView.getTag();
		}

		holder.divider.setVisibility(View.GONE);
		final OnlineTeacherEntity entity = (OnlineTeacherEntity) items.get(position);
		// With an avatar name, the cached image at App.getHeadPath is shown only for online == 1,
		// falling back to onlineBitmap. Any other online value always shows offlineBitmap.
		if (!TextUtils.isEmpty(entity.avatar)) {
			String path = App.getHeadPath(entity.avatar);
			final String thumbPath = App.getHeadPath(entity.avatar + "_g");
			Logger.debug("OnlineTeacherListAdapter", "will get bitmap for " + path + " url:" + entity.avatar + " holder:" + holder.toString());
			// When invoked, this transformer saves a thumbnail of the bitmap to thumbPath and
			// shows the bitmap in this holder's avatar.
			ImageTransformer transformer = new ImageTransformer() {

				@Override
				public Bitmap transform(Bitmap bitmap) {
					if (bitmap != null) {
						Bitmap avatar = BitmapUtils.createThumbnail(bitmap);
						if (avatar != null) BitmapUtils.saveBitmap(avatar, thumbPath);
					}
					holder.avatar.setImageBitmap(bitmap);

					return bitmap;
				}
			};
			if (entity.online == 1) {
				Bitmap avatar = ImageCache.getBitmap(entity.avatar, path);
				if (avatar != null) {
					holder.avatar.setImageBitmap(avatar);
				} else {
					holder.avatar.setImageBitmap(onlineBitmap);
				}
			} else {
				holder.avatar.setImageBitmap(offlineBitmap);
			}
		} else {
			if (entity.online == 1) {
				holder.avatar.setImageBitmap(onlineBitmap);
			} else {
				holder.avatar.setImageBitmap(offlineBitmap);
			}
		}
		// This produces text such as "A(B)" for name "A" and schoolName "B".
		holder.nameText.setText(entity.name + "(" + entity.schoolName + ")");

		// Only online == 0 counts as offline here. Any other value then checks busy, so the button
		// gets the chat look whenever online is not 0 and busy is not 1.
		if (entity.online == 0) {
			holder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_teacher_offline, 0, 0, 0);
			holder.actionButton.setText(context.getString(R.string.teacher_offline));
			holder.actionButton.setTextColor(context.getResources().getColor(R.color.caption_light_disable));
			holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.actionButton.setEnabled(false);
		} else {
			if (entity.busy == 1) {
				holder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_teacher_busy, 0, 0, 0);
				holder.actionButton.setText(context.getString(R.string.teacher_busy));
				holder.actionButton.setTextColor(context.getResources().getColor(R.color.caption_light_disable));
				holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.actionButton.setEnabled(false);
			} else {
				holder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_teacher_online, 0, 0, 0);
				holder.actionButton.setText(context.getString(R.string.chat));
				holder.actionButton.setTextColor(context.getResources().getColor(R.color.icon_color_green));
				holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_answer_green, 0, 0, 0);
				holder.actionButton.setEnabled(true);
			}
		}
		holder.subjectText.setText(entity.subjectNames + ":" + entity.gradeNames);
		holder.praiseText.setText(String.format(context.getString(R.string.weishi_count), entity.praise));
		// Listeners are reattached on every bind so the captured entity matches the row currently
		// shown. Chat fires only when online is 1 and busy is not 1.
		holder.actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null && entity.busy != 1 && entity.online == 1) {
					listener.onChat(entity);
					// The holder travels as msg.obj so the handler knows which button to enable;
					// the what value of 1 is not checked.
					Message msg = handler.obtainMessage(1, holder);
					handler.sendMessageDelayed(msg, 500);
				}
			}
		});
		holder.profileButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onProfile(entity);
				}
			}
		});

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

}
