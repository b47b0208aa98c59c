/*
 * A text box drawn on the canvas, either a single-line field that shows its tail or a wrapped text
 * area when multi-line or read-only. A tap binds its fsKeyBoard to it and shows the keyboard,
 * which then edits text through getText and setText.
 */
package com.elnelor.fsui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class fsEdit extends fsView {
	public boolean readOnly = false;
	public boolean multiLine = false;
	public View.OnClickListener onClick;
	volatile String text = "";
	String image;
	fsKeyBoard keyBoard;
	Context context;
	boolean pressed;

	public fsEdit(CGRect rect, Context context, String image, fsKeyBoard keyBoard) {
		super(rect);
		this.context = context;
		this.image = image;
		this.keyBoard = keyBoard;
		// The last edit built with a given keyboard is its target until a tap rebinds it.
		if (keyBoard != null) keyBoard.edit = this;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void addLine(String line) {
		text = text.length() == 0 ? line : text + "\n" + line;
	}

	@Override
	public void onDraw(Canvas g) {
		if (!visible) return;
		drawImage(g, bitmap(image), frame);
		float size = anUtils.scaleFont(fontSize), pad = size / 3, y = frame.top + pad + size / 2;
		Paint p = new Paint();
		p.setTextSize(size);
		// a single-line edit shows the end of its text, where the next key goes
		if (!multiLine && !readOnly) {
			// breakText measuring backwards counts how many trailing characters fit: with 20
			// characters of which 8 fit, substring(12) is drawn.
			String tail = text.substring(text.length() - p.breakText(text, false, frame.width - 2 * pad, null));
			drawText(tail, g, frame.left + pad, frame.top + frame.height / 2, frame.width, Color.BLACK, size, 1);
			return;
		}
		for (String line : text.split("\n")) {
			do {
				// At least one character per row, so a glyph wider than the box still advances;
				// for an empty line, min makes n 0, drawing one blank row.
				int n = Math.max(1, p.breakText(line, true, frame.width - 2 * pad, null));
				n = Math.min(n, line.length());
				drawText(line.substring(0, n), g, frame.left + pad, y, frame.width, Color.BLACK, size, 1);
				line = line.substring(n);
				// Rows are 1.3 font sizes apart.
				y += size * 1.3f;
			} while (line.length() > 0);
		}
	}

	@Override
	public boolean onPointerDown(int x, int y) {
		pressed = visible && touchRect.contains(x, y);
		return pressed;
	}

	// a tap on an editable one shows its keyboard, bound to it
	@Override
	public boolean onPointerUp(int x, int y) {
		if (!pressed) return false;
		pressed = false;
		// A release outside is consumed but opens no keyboard and fires no click.
		if (!touchRect.contains(x, y)) return true;
		if (!readOnly && keyBoard != null) {
			keyBoard.edit = this;
			keyBoard.text = text;
			keyBoard.visible = true;
			keyBoard.active = true;
		}
		// The click runs for read-only edits too, with a null tag.
		click(onClick, context, null);
		return true;
	}
}
