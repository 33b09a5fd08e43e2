/*
 * Callback contract for reporting a chosen charge amount together with a channel value.
 */
package com.fentenix.ui;

/**
 * 充值金额选择的监听者
 */
public interface AmountSelectListener {

    public void onAmountSelected(int amount, int channelValue);

}
