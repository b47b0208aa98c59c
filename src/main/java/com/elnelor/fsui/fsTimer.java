/*
 * Starts on construction: the first call comes ms after creation, and a repeating timer reposts
 * itself after each run.
 */
package com.elnelor.fsui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

// calls its listener on the main thread, once or every ms
public class fsTimer implements Runnable {
	Handler handler = new Handler(Looper.getMainLooper());
	int ms;
	boolean repeat;
	View.OnClickListener listener;

	public fsTimer(int ms, boolean repeat, View.OnClickListener listener) {
		this.ms = ms;
		this.repeat = repeat;
		this.listener = listener;
		handler.postDelayed(this, ms);
	}

	public void run() {
		// The listener gets a null View.
		listener.onClick(null);
		// Posted after the listener returns, so the period is counted from the end of each run.
		if (repeat) handler.postDelayed(this, ms);
	}
}
