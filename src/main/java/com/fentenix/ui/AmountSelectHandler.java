package com.fentenix.ui;

import android.view.View;

/**
 * Takes a preset amount (yuan) as the amount to charge and shows what will arrive.
 */
final class AmountSelectHandler implements AmountSelectListener {
    final ChargeAmountView owner;

    AmountSelectHandler(ChargeAmountView owner) {
        this.owner = owner;
    }

    @Override
    public void onAmountSelected(int amount, int channelValue) {
        owner.inputAmount = amount;
        owner.showPredictValue(amount);
        owner.clearButton.setVisibility(View.VISIBLE);
    }
}
