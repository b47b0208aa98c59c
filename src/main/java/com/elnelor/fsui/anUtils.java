/*
 * Screen-shape checks and font scaling from the device's display metrics, independent of
 * orientation.
 */
package com.elnelor.fsui;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class anUtils {
	static float aspect() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Long side over short side, so 1920x1080 gives 1.78; ratios from 1.5 up to 1.7 are
		// neither pad nor tall.
		return (float) Math.max(dm.widthPixels, dm.heightPixels) / Math.min(dm.widthPixels, dm.heightPixels);
	}

	public static boolean isPadScreen() {
		return aspect() < 1.5f;
	}

	public static boolean isTallScreen() {
		return aspect() >= 1.7f;
	}

	// font sizes are given on the design grid, 640 wide
	public static float scaleFont(float size) {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Scales by the short side: size 24 on a screen 1080 px wide becomes 40.5 px.
		return size * Math.min(dm.widthPixels, dm.heightPixels) / 640f;
	}

	public static String toImageFile(String name) {
		return name.indexOf('.') < 0 ? name + ".png" : name;
	}
}
