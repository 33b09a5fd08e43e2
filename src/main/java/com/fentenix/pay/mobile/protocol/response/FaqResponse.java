/*
 * FAQ reply; parse fills items from a JSON array of question-and-answer objects.
 */
package com.fentenix.pay.mobile.protocol.response;

import com.fentenix.pay.mobile.model.data.FaqItem;

import java.util.ArrayList;

/**
 * Reply to the FAQ request.
 */
public class FaqResponse extends BaseResponse {
    public ArrayList<FaqItem> items = new ArrayList<FaqItem>();
}
