/*
 * Mutable holder of one public boolean flag, explicitly initialized false.
 */
package com.lanvavik.weishi.common.model;

public class ToggleA {

    public boolean flag = false;
}
