/*
 * Caches the four child views of one FAQ row for reuse.
 */
package com.fentenix.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

final class FaqViewHolder {
    public LinearLayout answerLayout;
    public TextView question;
    public TextView answer;
    public LinearLayout questionLayout;
    
}
