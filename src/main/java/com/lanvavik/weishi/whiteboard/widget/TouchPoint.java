/*
 * Carries the board and the coordinates of a touch as the double-click message object.
 */
package com.lanvavik.weishi.whiteboard.widget;

class TouchPoint {
    final BoardView board;
    public float x;
    public float y;

    public TouchPoint(BoardView board, float x, float y) {
        this.board = board;
        this.x = x;
        this.y = y;
    }
}
