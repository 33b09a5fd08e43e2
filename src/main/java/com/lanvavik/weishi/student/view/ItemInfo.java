/*
 * Holds a title and summary for one item, tied to the AccountSubFragment that owns it.
 */
package com.lanvavik.weishi.student.view;

/**
 * Check {@link com.lanvavik.weishi.student.view.AccountSubFragment} for info.
 *
 */
public class ItemInfo {
    protected ItemInfo(AccountSubFragment owner) {
        this.owner = owner;
    }

    public String title;
    public String summary;

    final AccountSubFragment owner;
}
