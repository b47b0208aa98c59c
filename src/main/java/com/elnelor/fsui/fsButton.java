/*
 * A canvas button with a normal and a pressed image. The down marks it pressed, the up clicks it
 * if the release is still inside, and the click hands the listener a View carrying tag.
 */
package com.elnelor.fsui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

public class fsButton extends fsView {
	public String text;
	public View.OnClickListener onClick;
	String normalImage, pressedImage;
	boolean enabled = true, pressed = false;
	Object tag;
	Context context;

	public fsButton(CGRect rect, Context context, String text, String normalImage, String pressedImage) {
		super(rect);
		this.context = context;
		this.text = text;
		this.normalImage = normalImage;
		this.pressedImage = pressedImage;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	@Override
	public void onDraw(Canvas g) {
		if (!visible) return;
		drawImage(g, bitmap(pressed ? pressedImage : normalImage), frame);
		// Text colour is grey when disabled, blue on a button with no normal image, and white over
		// an image.
		int color = !enabled ? Color.GRAY : normalImage.length() == 0 ? Color.BLUE : Color.WHITE;
		drawText(text, g, frame.left + frame.width / 2, frame.top + frame.height / 2, frame.width, color, anUtils.scaleFont(fontSize), 0);
	}

	@Override
	public boolean onPointerDown(int x, int y) {
		pressed = visible && enabled && touchRect.contains(x, y);
		return pressed;
	}

	@Override
	public boolean onPointerUp(int x, int y) {
		// An up that follows a down elsewhere is ignored. Once the button is pressed, the up is
		// consumed even if released outside, but only a release inside clicks.
		if (!pressed) return false;
		pressed = false;
		if (touchRect.contains(x, y)) click(onClick, context, tag);
		return true;
	}
}
