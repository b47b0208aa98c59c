/*
 * A float rectangle in its parent's coordinates, with truncating integer accessors and a hit test.
 */
package com.elnelor.fsui;

public class CGRect {
	public float left, top, width, height;

	public CGRect(float left, float top, float width, float height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public int minX() { return (int) left; }
	public int minY() { return (int) top; }
	public float maxY() { return top + height; }
	public int intWidth() { return (int) width; }
	public int intHeight() { return (int) height; }

	public boolean contains(float x, float y) {
		// Half-open: the right and bottom edges are outside, so left 0 and width 10 hold 9.9 but
		// not 10.
		return x >= left && x < left + width && y >= top && y < top + height;
	}
}
