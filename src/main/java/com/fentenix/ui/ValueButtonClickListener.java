package com.fentenix.ui;

import android.view.View;
import android.widget.Button;

/**
 * A preset amount button: clears the typed amount, highlights the button and selects its amount.
 */
final class ValueButtonClickListener implements View.OnClickListener {
    final ChargeAmountView owner;
    final int index;
    final Button button;

    ValueButtonClickListener(ChargeAmountView owner, int index, Button button) {
        this.owner = owner;
        this.index = index;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        owner.otherValueInput.setText("");
        owner.highlightValueButton(index);
        owner.selectListener.onAmountSelected((Integer) button.getTag(), owner.payChannel.value);
    }
}
