package com.lanvavik.weishi.student.view.model;

/**
 * One drawer menu entry. The id is the action the entry stands for. No entry has an icon yet, so
 * getIconResId gives 0, which shows none.
 */
public class MenuItem {

    private final int id;
    private final String title;
    private int iconResId;

    public MenuItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
