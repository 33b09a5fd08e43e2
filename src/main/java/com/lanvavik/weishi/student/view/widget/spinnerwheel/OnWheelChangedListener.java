package com.lanvavik.weishi.student.view.widget.spinnerwheel;

/**
 * Hears the current item of a wheel change.
 */
public interface OnWheelChangedListener {

    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
