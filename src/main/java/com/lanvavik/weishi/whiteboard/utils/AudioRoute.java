/*
 * Lists the four audio routes that code can choose between.
 */
package com.lanvavik.weishi.whiteboard.utils;

public enum AudioRoute
{
    SPEAKER, EARPIECE, BLUETOOTH, DEVICE
}
