/*
 * Base of every canvas view: it holds the frame, touch area and visibility, no-op pointer
 * handlers, and drawing helpers. Images come from one asset manager shared by all views and are
 * cached by file name across the app. Listeners are called through click, which wraps a tag in a
 * throwaway View.
 */
package com.elnelor.fsui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.io.InputStream;
import java.util.HashMap;

// a view drawn on the canvas; its frame is relative to its parent
public class fsView {
	public CGRect frame;
	/**
	 * Starts as the very object that frame is, so moving frame moves it too until it is replaced.
	 */
	public CGRect touchRect;
	public boolean visible = true;
	public int fontSize = 24;

	/**
	 * Static: set by the BaseDialog constructor or by fsImage.show; bitmap returns null until
	 * then.
	 */
	static AssetManager assets;
	static HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public fsView(CGRect rect) {
		frame = rect;
		touchRect = rect;
	}

	public void onDraw(Canvas g) {
	}

	public boolean onPointerDown(int x, int y) { return false; }
	public boolean onPointerMove(int x, int y) { return false; }
	public boolean onPointerUp(int x, int y) { return false; }

	// a picture from the app's assets, kept once loaded
	static Bitmap bitmap(String file) {
		// There is nothing to load for no name, an empty name or no assets, and the caller then
		// draws nothing.
		if (file == null || file.length() == 0 || assets == null) return null;
		Bitmap b = bitmaps.get(file);
		if (b == null) {
			try {
				InputStream in = assets.open(file);
				b = BitmapFactory.decodeStream(in);
				in.close();
				bitmaps.put(file, b);
			} catch (Exception e) {
				// A failed load is not cached, so the next call tries again.
				e.printStackTrace();
			}
		}
		return b;
	}

	// calls the listener with a View that carries the tag
	static void click(View.OnClickListener listener, Context context, Object tag) {
		if (listener == null) return;
		// A View is needed only to carry the tag, since the listeners are plain OnClickListeners.
		View v = new View(context);
		v.setTag(tag);
		listener.onClick(v);
	}

	public void fillRect(Canvas g, float x1, float y1, float x2, float y2, int color) {
		Paint p = new Paint();
		p.setColor(color);
		g.drawRect(x1, y1, x2, y2, p);
	}

	public void drawRect(Canvas g, float x1, float y1, float x2, float y2, int color) {
		Paint p = new Paint();
		p.setColor(color);
		p.setStyle(Paint.Style.STROKE);
		g.drawRect(x1, y1, x2, y2, p);
	}

	// align 0 centres the text on x, otherwise x is its left edge; y is its middle
	public void drawText(String text, Canvas g, float x, float y, float width, int color, float size, int align) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		p.setTextSize(size);
		p.setTextAlign(align == 0 ? Paint.Align.CENTER : Paint.Align.LEFT);
		Paint.FontMetrics fm = p.getFontMetrics();
		// The baseline is shifted so the glyphs' middle sits on y: an ascent of -22 and a descent
		// of 6 put the baseline 8 below y.
		g.drawText(text, x, y - (fm.ascent + fm.descent) / 2, p);
	}

	public void drawBitmap(Canvas g, Bitmap bmp, float left, float top) {
		g.drawBitmap(bmp, left, top, null);
	}

	void drawImage(Canvas g, Bitmap bmp, CGRect r) {
		// Stretches the whole bitmap to the rect; a null bitmap draws nothing.
		if (bmp != null) g.drawBitmap(bmp, null, new RectF(r.left, r.top, r.left + r.width, r.top + r.height), null);
	}
}
