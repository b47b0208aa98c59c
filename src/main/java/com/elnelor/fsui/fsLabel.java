/*
 * A text label that can fill its frame with a background colour and either centres or left-aligns
 * its text.
 */
package com.elnelor.fsui;

import android.graphics.Canvas;
import android.graphics.Color;

public class fsLabel extends fsView {
	public String text = "";
	public int textColor = Color.BLACK;
	public int backColor = 0;
	int align = 0;

	public fsLabel(CGRect rect) {
		super(rect);
	}

	@Override
	public void onDraw(Canvas g) {
		if (!visible) return;
		// A backColor of 0, or any colour with alpha 0, paints no background.
		if (Color.alpha(backColor) != 0) fillRect(g, frame.left, frame.top, frame.left + frame.width, frame.maxY(), backColor);
		float size = anUtils.scaleFont(fontSize);
		// Align 0 centres the text in the frame; otherwise the line starts at the left edge, with
		// its middle half a font size below the top.
		if (align == 0) drawText(text, g, frame.left + frame.width / 2, frame.top + frame.height / 2, frame.width, textColor, size, 0);
		else drawText(text, g, frame.left, frame.top + size / 2, frame.width, textColor, size, 1);
	}
}
