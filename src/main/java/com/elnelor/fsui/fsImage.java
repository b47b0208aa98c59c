/*
 * A view that draws one asset image stretched to its frame. show sets the shared asset manager
 * before loading, so it works even before any page is built.
 */
package com.elnelor.fsui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class fsImage extends fsView {
	Bitmap image;

	public fsImage(CGRect rect) {
		super(rect);
	}

	public void show(Resources res, String file) {
		assets = res.getAssets();
		image = bitmap(file);
	}

	@Override
	public void onDraw(Canvas g) {
		if (visible) drawImage(g, image, frame);
	}
}
