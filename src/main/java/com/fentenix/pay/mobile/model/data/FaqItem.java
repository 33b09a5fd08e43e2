/*
 * One question and answer pair; both fields start as empty strings.
 */
package com.fentenix.pay.mobile.model.data;

public class FaqItem {
    public String question = "";
    public String answer = "";
}
