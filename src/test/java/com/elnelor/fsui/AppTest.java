package com.elnelor.fsui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elnelor.common.BaseDB;
import com.elnelor.common.LocalDatabase;
import com.elnelor.dialog.GlobalCache;
import com.elnelor.dialog.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import sync.SyncServerStub;

// starts the app as its launcher does, against the sync server stand-in; 1 design unit = 1 pixel
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h568dp-xhdpi")
public abstract class AppTest {
	protected SyncServerStub server;
	protected MainActivity activity;
	protected LocalDatabase settings;

	@Before
	public void startApp() throws Exception {
		server = new SyncServerStub();
		Application app = RuntimeEnvironment.getApplication();
		BaseDB.dataPath = app.getFilesDir().getAbsolutePath() + "/";
		settings = new LocalDatabase(app);
		settings.setString("DDNS1", "127.0.0.1:" + server.httpPort());
		settings.setString("FileServer", "127.0.0.1");
		settings.setInt("FilePort", server.filePort());
		seed();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	// settings a test puts in place before the app starts
	protected void seed() {
	}

	@After
	public void stopApp() {
		GlobalCache.syncClient.stopped = true;
		server.stop();
	}

	protected static BaseDialog top() {
		return BaseDialog.topDialog();
	}

	// the top-most visible view that shows this text
	protected static fsView find(String text) {
		return find(top(), text);
	}

	static fsView find(fsItemView parent, String text) {
		if (!parent.visible) return null;
		for (int i = parent.children.size() - 1; i >= 0; i--) {
			fsView v = parent.children.get(i);
			if (!v.visible) continue;
			fsView found = v instanceof fsItemView ? find((fsItemView) v, text) : null;
			if (found != null) return found;
			if (v instanceof fsButton && text.equals(((fsButton) v).text)
					|| v instanceof fsLabel && text.equals(((fsLabel) v).text)
					|| v instanceof fsEdit && text.equals(((fsEdit) v).getText())) return v;
		}
		return null;
	}

	// the view's frame on the screen
	protected static CGRect screenRect(fsView v) {
		return screenRect(top(), v, 0, 0);
	}

	static CGRect screenRect(fsItemView parent, fsView v, float x, float y) {
		x += parent.frame.left;
		y += parent.frame.top;
		for (fsView c : parent.children) {
			if (c == v) return new CGRect(x + v.frame.left, y + v.frame.top, v.frame.width, v.frame.height);
			CGRect r = c instanceof fsItemView ? screenRect((fsItemView) c, v, x, y) : null;
			if (r != null) return r;
		}
		return null;
	}

	// a finger down and up at a point of the app's view
	protected void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		}
		idle();
	}

	protected void tap(fsView v) {
		CGRect r = screenRect(v);
		assertNotNull(r);
		tap(r.left + r.width / 2, r.top + r.height / 2);
	}

	protected void tap(String text) {
		fsView v = find(text);
		assertNotNull(text, v);
		tap(v);
	}

	// taps the keys of the visible keyboard
	protected void type(String keys) {
		fsKeyBoard kb = GlobalCache.keyBoard.visible ? GlobalCache.keyBoard : GlobalCache.editPanel;
		assertTrue(kb.visible);
		String[] rows = fsKeyBoard.LAYOUTS[kb.type];
		for (char k : keys.toCharArray()) {
			for (int r = 0; r < rows.length; r++) {
				int c = k == '\b' ? rows[r].length() : rows[r].indexOf(k);
				if (c < 0 || k == '\b' && r < rows.length - 1) continue;
				int n = rows[r].length() + (r == rows.length - 1 ? 2 : 0);
				tap(kb.frame.left + (c + 0.5f) * kb.frame.width / n, kb.frame.top + (r + 0.5f) * kb.frame.height / rows.length);
			}
		}
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	// runs the main looper until the condition holds, for up to 15 seconds
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
