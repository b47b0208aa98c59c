/*
 * Base page for the app's screens. It maps a fixed 640-unit design grid onto its frame, so
 * children are placed in design coordinates, mostly by their centre, and scaled through
 * scaleValue. The add helpers build views and pass them to addSubview, which sends them to the
 * current container when one is set; showConfirm uses that redirection to build a modal box. Open
 * pages live in the static dialogs list, whose last entry is the top page; showDialog pushes and
 * close removes. Touches arrive through handleTouch, which must deliver the down before the up,
 * because fsItemView routes the up to the child that took the down.
 */
package com.elnelor.fsui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

// a full-screen page drawn on a design grid 640 units wide; the open pages form one stack
public class BaseDialog extends fsItemView {
	/**
	 * Shared by every page; the last element is the one on top.
	 */
	public static final List<BaseDialog> dialogs = new ArrayList<BaseDialog>();

	public Resources resources;
	public Handler handler;
	public PointF center = new PointF();
	public int defaultFontSize = 24, largeFontSize = 30, smallFontSize = 20;
	/**
	 * Set by close; volatile so that another thread reading it sees the change.
	 */
	public volatile boolean stopped = false;
	float designWidth = 640;
	fsItemView container, titleView;
	fsLabel waiting;

	public BaseDialog(Context context, Resources res, Handler handler, CGRect frame) {
		super(frame, context);
		resources = res;
		this.handler = handler;
		assets = res.getAssets();
		// The design height keeps the frame's aspect: a 1080x1920 frame gives 640*1920/1080,
		// truncated to 1137, and a centre of (320, 568).
		setDesignSize(640, (int) (640 * frame.height / frame.width));
	}

	public void setDesignSize(int width, int height) {
		designWidth = width;
		// Integer division happens before conversion and drops the half, so odd sizes round down.
		center = new PointF(width / 2, height / 2);
	}

	public void setBackgroundImage(String file) {
		backImage = file;
	}

	public float scaleValue(float value) {
		// Converts design units to pixels at the frame's width: on a 1080-wide frame, 100 units
		// become 168.75.
		return value * frame.width / designWidth;
	}

	public CGRect centerRect(float x, float y, float w, float h) {
		// x and y are the centre, so centerRect(320, 40, 300, 60) covers design 170..470 by 10..70
		// before scaling.
		return makeItemFrame(x - w / 2, y - h / 2, w, h);
	}

	public CGRect makeItemFrame(float x, float y, float w, float h) {
		return new CGRect(scaleValue(x), scaleValue(y), scaleValue(w), scaleValue(h));
	}

	@Override
	public void addSubview(fsView v) {
		// While a container is set, every add helper places its view there instead of on the page.
		if (container != null) container.addSubview(v);
		else super.addSubview(v);
	}

	public void setContainer(fsItemView panel) {
		// Passing the page itself clears the redirection.
		container = panel == this ? null : panel;
	}

	public void setTitleView(fsItemView view) {
		titleView = view;
	}

	public fsImage addImage(String file, float x, float y, float w, float h) {
		fsImage image = new fsImage(centerRect(x, y, w, h));
		image.show(resources, file);
		addSubview(image);
		return image;
	}

	public fsButton addButton(String text, float x, float y, float w, float h, String normalImage, String pressedImage, View.OnClickListener listener) {
		fsButton button = new fsButton(centerRect(x, y, w, h), context, text, normalImage, pressedImage);
		button.onClick = listener;
		button.fontSize = defaultFontSize;
		addSubview(button);
		return button;
	}

	public fsLabel addLabel(String text, CGRect rect, int textColor, int fontSize, int backColor) {
		fsLabel label = label(text, rect, textColor, fontSize, backColor);
		addSubview(label);
		return label;
	}

	fsLabel label(String text, CGRect rect, int textColor, int fontSize, int backColor) {
		fsLabel label = new fsLabel(rect);
		label.text = text;
		label.textColor = textColor;
		label.fontSize = fontSize;
		label.backColor = backColor;
		return label;
	}

	// a line of text from its top-left corner
	public fsLabel addLabel(String text, float x, float y, float w, float h) {
		fsLabel label = addLabel(text, makeItemFrame(x, y, w, h), Color.BLACK, smallFontSize, 0);
		label.align = 1;
		return label;
	}

	public fsLabel addFormatLabel(String format, float x, float y, float w, float h) {
		// Fills the format's first placeholder with an empty string.
		return addLabel(String.format(format, ""), x, y, w, h);
	}

	public static void showDialog(BaseDialog dialog, boolean animated) {
		dialogs.add(dialog);
	}

	public static BaseDialog topDialog() {
		// Returns null when no page is open.
		return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
	}

	public void close() {
		stopped = true;
		// Removes only this page, wherever it sits in the stack.
		dialogs.remove(this);
	}

	public void showMessage(String text, View.OnClickListener okListener) {
		showConfirm("提示", text, okListener, null, false);
	}

	public void showConfirm(String title, String text, View.OnClickListener okListener, View.OnClickListener cancelListener) {
		showConfirm(title, text, okListener, cancelListener, true);
	}

	// a box over the page that takes every touch until one of its buttons closes it
	void showConfirm(String title, String text, final View.OnClickListener ok, final View.OnClickListener cancel, boolean twoButtons) {
		// The box covers the whole page and takes every down, which keeps taps from reaching the
		// widgets beneath while it is shown.
		final fsItemView box = new fsItemView(new CGRect(0, 0, frame.width, frame.height), context) {
			@Override
			public boolean onPointerDown(int x, int y) {
				super.onPointerDown(x, y);
				return true;
			}
		};
		// Redirects the following adds into the box, then restores whatever container was set
		// before.
		fsItemView saved = container;
		container = box;
		// Backdrop of half-transparent black, drawn because its alpha is not 0; the empty text and
		// size 0 draw nothing else.
		addLabel("", new CGRect(0, 0, frame.width, frame.height), 0, 0, 0x80000000);
		addLabel(title, centerRect(center.x, center.y - 130, 560, 60), Color.WHITE, defaultFontSize, Color.DKGRAY);
		addLabel("", centerRect(center.x, center.y + 30, 560, 260), 0, 0, Color.WHITE);
		fsEdit message = new fsEdit(centerRect(center.x, center.y - 10, 520, 160), context, "", null);
		message.readOnly = true;
		message.setText(text);
		addSubview(message);
		addButton("确定", twoButtons ? center.x - 120 : center.x, center.y + 110, 200, 70, "button_n.png", "button_p.png", new View.OnClickListener() {
			public void onClick(View v) {
				// The box is removed before the listener runs, so a listener may open another box.
				removeSubview(box);
				if (ok != null) ok.onClick(v);
			}
		});
		if (twoButtons) addButton("取消", center.x + 120, center.y + 110, 200, 70, "button_n.png", "button_p.png", new View.OnClickListener() {
			public void onClick(View v) {
				removeSubview(box);
				if (cancel != null) cancel.onClick(v);
			}
		});
		container = saved;
		// Added straight to children rather than through addSubview, so the box lands on the page
		// itself and, being last, is hit first.
		children.add(box);
	}

	public void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public void showWaiting(String text) {
		// Keeps at most one waiting label by removing any previous one first.
		hideWaiting();
		waiting = label(text, centerRect(center.x, center.y, 400, 100), Color.WHITE, defaultFontSize, Color.DKGRAY);
		// Added to children directly so it sits on the page even while a container is set.
		children.add(waiting);
	}

	public void hideWaiting() {
		removeSubview(waiting);
	}

	public void sendMessage(Handler h, int what, String text) {
		h.obtainMessage(what, text).sendToTarget();
	}

	public boolean handleServerReply(int cmd, String text) {
		return false;
	}

	// a tap at a point of the page
	public boolean handleTouch(int x, int y) {
		boolean down = onPointerDown(x, y);
		// The down must run first because the up goes to the child it captured; the result is true
		// if either step was handled.
		return onPointerUp(x, y) || down;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled, and it closes the page.
		if (keyCode != KeyEvent.KEYCODE_BACK) return false;
		close();
		return true;
	}
}
