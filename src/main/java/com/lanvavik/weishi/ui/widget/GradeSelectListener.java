package com.lanvavik.weishi.ui.widget;

/**
 * Tells DropdownPopup how to show and read each item, and hears the pick. type is the value given
 * to the popup's constructor.
 */
public interface GradeSelectListener {
    String getLabel(String item);

    String getValue(String item);

    void onSelected(String label, String value, Object type);
}
