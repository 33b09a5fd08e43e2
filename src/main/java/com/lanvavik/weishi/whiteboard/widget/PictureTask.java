/*
 * Carries one picture download: target action, destination path, source url and index.
 */
package com.lanvavik.weishi.whiteboard.widget;

import com.lanvavik.weishi.whiteboard.action.PictureAction;

/**
 * bitmap download task
 */
public class PictureTask {

  public PictureAction action;

  public String filePath;

  public String url;

  public int index;
}
