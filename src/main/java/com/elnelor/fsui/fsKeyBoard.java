/*
 * An on-screen keyboard drawn as rows of equal-width keys, in the default or the digit layout.
 * keyAt maps a point to a key for both drawing and touch. The down only highlights a key; the key
 * under the release point is the one typed. Typing goes straight into the bound fsEdit, and text
 * mirrors the result.
 */
package com.elnelor.fsui;

import android.graphics.Canvas;
import android.graphics.Color;

// the on-screen keyboard; it types into the edit it is bound to
public class fsKeyBoard extends fsView {
	public static final int KEYBOARD_DEFAULT = 0;
	public static final int KEYBOARD_DIGIT = 1;
	static final String DELETE = "删除", HIDE = "隐藏";
	static final String[][] LAYOUTS = {
		{"1234567890", "qwertyuiop", "asdfghjkl.", "zxcvbnm- "},
		{"123", "456", "789", "0"}};

	public boolean active = false;
	public volatile String text = "";
	fsEdit edit;
	int type = KEYBOARD_DEFAULT;
	String pressedKey;

	public fsKeyBoard(CGRect rect) {
		super(rect);
		// Hidden until a tap on an fsEdit shows it.
		visible = false;
	}

	public void setKeyboardType(int type) {
		this.type = type;
	}

	// the key at a point relative to the keyboard; the last row ends with delete and hide
	String keyAt(float x, float y) {
		String[] rows = LAYOUTS[type];
		// Row from height: with 4 rows and a height of 200, y = 120 gives row 2.
		int r = (int) (y * rows.length / frame.height);
		if (r < 0 || r >= rows.length) return null;
		int n = rows[r].length() + (r == rows.length - 1 ? 2 : 0);
		int c = (int) (x * n / frame.width);
		if (c < 0 || c >= n) return null;
		// The default last row "zxcvbnm- " has 9 characters plus 2, so 11 keys; column 9 is delete
		// and column 10 is hide.
		return c < rows[r].length() ? rows[r].substring(c, c + 1) : c == n - 2 ? DELETE : HIDE;
	}

	@Override
	public void onDraw(Canvas g) {
		if (!visible) return;
		fillRect(g, frame.left, frame.top, frame.left + frame.width, frame.maxY(), Color.DKGRAY);
		String[] rows = LAYOUTS[type];
		float h = frame.height / rows.length;
		for (int r = 0; r < rows.length; r++) {
			int n = rows[r].length() + (r == rows.length - 1 ? 2 : 0);
			float w = frame.width / n, y = frame.top + r * h;
			for (int c = 0; c < n; c++) {
				float x = frame.left + c * w;
				// Asks keyAt for the label at each cell's centre, which always lands on a key.
				String key = keyAt(c * w + w / 2, r * h + h / 2);
				fillRect(g, x + 2, y + 2, x + w - 2, y + h - 2, key.equals(pressedKey) ? Color.GRAY : Color.WHITE);
				// The space key is drawn as a word rather than a blank.
				drawText(key.equals(" ") ? "空格" : key, g, x + w / 2, y + h / 2, w, Color.BLACK, anUtils.scaleFont(fontSize), 0);
			}
		}
	}

	@Override
	public boolean onPointerDown(int x, int y) {
		if (!visible || !touchRect.contains(x, y)) return false;
		// Converted to keyboard-relative coordinates, as keyAt expects; a null between keys leaves
		// nothing highlighted.
		pressedKey = keyAt(x - frame.left, y - frame.top);
		return true;
	}

	@Override
	public boolean onPointerUp(int x, int y) {
		if (!visible || !touchRect.contains(x, y)) return false;
		String key = keyAt(x - frame.left, y - frame.top);
		pressedKey = null;
		// Hiding also clears active.
		if (HIDE.equals(key)) {
			visible = false;
			active = false;
		} else if (key != null && edit != null) {
			String t = edit.getText();
			if (DELETE.equals(key)) {
				// Delete on an empty text does nothing.
				if (t.length() > 0) edit.setText(t.substring(0, t.length() - 1));
			} else {
				edit.setText(t + key);
			}
			text = edit.getText();
		}
		// Every up inside the keyboard is consumed, even when no key is under it.
		return true;
	}
}
