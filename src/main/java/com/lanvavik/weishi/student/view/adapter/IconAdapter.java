/*
 * Supplies a grid or list with one row per MenuItem, each showing the item's icon and title. Rows
 * are inflated from item_icon only when no recycled view is passed in, and each bind finds the two
 * views again. The list is taken as given, and every element must be a MenuItem or getItemId and
 * getView throw ClassCastException.
 */
package com.lanvavik.weishi.student.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.student.view.model.MenuItem;

import java.util.List;

@SuppressWarnings("rawtypes")
public class IconAdapter extends BaseAdapter {
	private List items;
	private Context context;

	public IconAdapter(Context context, List list) {
		super();
		this.context = context;
		this.items = list;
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
		// The id comes from the MenuItem rather than the position, so it stays with the item if
		// the list is reordered.
		return ((MenuItem) items.get(index)).getId();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation happens only for a fresh row, and a recycled convertView is rebound in place.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_icon, null);
		}

		ImageView iconView = (ImageView) convertView.findViewById(R.id.icon_item_image);
		TextView labelView = (TextView) convertView.findViewById(R.id.icon_item_label);
		// If the inflated layout lacks either view, the row is returned unbound rather than
		// throwing.
		if (iconView != null && labelView != null) {
			iconView.setImageResource((((MenuItem) items.get(position)).getIconResId()));
			labelView.setText(((MenuItem) items.get(position)).getTitle());
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
}
