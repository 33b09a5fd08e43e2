/*
 * Keeps ChargeAmountView's inputAmount in step with the custom amount field. Only afterTextChanged
 * acts, updating the clear button, the preset highlight and the predicted value.
 */
package com.fentenix.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * A typed amount (yuan) replaces the preset one; text that is not a number clears the amount.
 */
final class OtherValueWatcher implements TextWatcher {
    final ChargeAmountView owner;

    OtherValueWatcher(ChargeAmountView owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An emptied field only hides the clear button, and inputAmount keeps its last value.
        if (s.length() == 0) {
            owner.clearButton.setVisibility(View.GONE);
            return;
        }
        owner.highlightValueButton(-1);
        owner.clearButton.setVisibility(View.VISIBLE);
        try {
            // For example, "50" sets inputAmount to 50, while "5a" or a value beyond int range
            // throws, setting the amount to 0 and hiding the predicted value.
            owner.inputAmount = Integer.parseInt(s.toString());
            owner.showPredictValue(owner.inputAmount);
        } catch (NumberFormatException e) {
            owner.inputAmount = 0;
            owner.predictValueView.setVisibility(View.GONE);
        }
    }
}
