/*
 * Supplies list rows for the FAQ entries held by a ServiceCenterView, reading both the entries and
 * their per-position expanded flags from that page. Each row is inflated once, its four child
 * views are cached in a holder stored as the row's tag, and recycled rows reuse that holder. The
 * answer area is shown or hidden from the flag, and clicks on the question area go to a
 * ChargeValueToggleListener built from this adapter, the holder and the position.
 */
package com.fentenix.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.pay.mobile.model.data.FaqItem;
import com.fentenix.ui.util.ResourceUtil;

final class FaqAdapter extends BaseAdapter {
    final ServiceCenterView page;

    FaqAdapter(ServiceCenterView serviceCenterView) {
        page = serviceCenterView;
    }

    @Override
    public final int getCount() {
        return page.faqItems.size();
    }

    @Override
    public final Object getItem(int pos) {
        return page.faqItems.get(pos);
    }

    @Override
    public final long getItemId(int pos) {
        // The position doubles as the row id.
        return pos;
    }

    @Override
    public final View getView(final int pos, View convertView, ViewGroup parent) {
        // Recycled rows already carry their holder as a tag, so the view lookups run only on first
        // inflation.
        FaqViewHolder holder = null;
        if (convertView == null) {
            // The layout and view ids are resolved from their names at run time through
            // ResourceUtil.
            convertView = LayoutInflater.from(page.context).inflate(
                    ResourceUtil.getLayoutId(page.getContext(), "aipay_service_center_layout_item"), null);
            holder = new FaqViewHolder();
            holder.question = (TextView) convertView.findViewById(ResourceUtil.getViewId(page.getContext(), "faq_question"));
            holder.answer = (TextView) convertView.findViewById(ResourceUtil.getViewId(page.getContext(), "faq_answer"));
            holder.answerLayout = (LinearLayout) convertView.findViewById(ResourceUtil.getViewId(page.getContext(),
                    "faq_answer_linear"));
            holder.questionLayout = (LinearLayout) convertView.findViewById(ResourceUtil.getViewId(page.getContext(),
                    "faq_question_linear"));
            convertView.setTag(holder);
        } else {
            holder = (FaqViewHolder) convertView.getTag();
        }
        FaqItem faq = (FaqItem) page.faqItems.get(pos);
        holder.question.setText(faq.question);
        holder.answer.setText(faq.answer);
        // Answer is shown only for expanded entries
        if (page.expandedFlags.get(pos)) {
            holder.answerLayout.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a collapsed row takes no space.
            holder.answerLayout.setVisibility(View.GONE);
        }
        // A fresh listener is set on every bind so that a recycled row toggles its current
        // position, not the one it was first built for.
        holder.questionLayout.setOnClickListener(new ChargeValueToggleListener(this, holder, pos));
        return convertView;
    }
}
