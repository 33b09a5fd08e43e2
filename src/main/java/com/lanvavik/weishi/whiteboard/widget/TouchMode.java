/*
 * Gesture states that BoardView switches between while interpreting touches.
 */
package com.lanvavik.weishi.whiteboard.widget;

enum TouchMode {
    DRAW_POINTS,
    MOVE_BOARD,
    SCALE_BOARD,
    CHANGING_POINT_COUNT,
    MULTI_POINT,
    DOUBLE_CLICK,
}
