/*
 * Plain holder for a cached image file with its id, scale and placement.
 */
package com.lanvavik.weishi.whiteboard.widget;

import java.io.File;

public class CachedImage {
	public File file;
	public int id;
	public int scale;
	public int x;
	public int y;
	public int width;
	public int height;
}
