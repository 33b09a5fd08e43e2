/*
 * Subclass of PadMenuFragment with no members of its own, so it behaves exactly like its parent.
 */
package com.lanvavik.weishi.student.view;

public class MenuFragment extends PadMenuFragment {
}
