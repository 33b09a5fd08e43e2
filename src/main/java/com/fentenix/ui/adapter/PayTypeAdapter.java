package com.fentenix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentenix.pay.mobile.protocol.bean.PayType;
import com.fentenix.ui.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the pay types shown in the hub; a click on a row reports its type to the listener.
 * In compact mode the rows are lower.
 */
public class PayTypeAdapter extends BaseAdapter {
    private final Context context;
    private final boolean compact;
    private final List<PayType> types = new ArrayList<PayType>();
    private PayTypeListener listener;

    public PayTypeAdapter(Context context, boolean compact) {
        this.context = context;
        this.compact = compact;
    }

    /** Shows a copy of the list; showType tells how it was built and is not needed for drawing. */
    public void update(List<PayType> list, int showType, PayTypeListener listener) {
        this.listener = listener;
        types.clear();
        types.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = UiUtil.dip2px(compact ? 6 : 12, context);
        row.setPadding(pad, pad, pad, pad);
        final PayType type = types.get(position);
        row.setText(type.name);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPayTypeSelected(type);
                }
            }
        });
        return row;
    }
}
