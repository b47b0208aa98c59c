package com.elnelor.fsui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnelor.dialog.GlobalCache;
import com.elnelor.dialog.TestDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasUiTest extends AppTest {
	void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	// draws the top dialog as the app's view does
	static Bitmap draw() {
		Bitmap b = Bitmap.createBitmap(640, 1136, Bitmap.Config.ARGB_8888);
		top().onDraw(new Canvas(b));
		return b;
	}

	// a press draws the pressed image, a tap gives the button's tag (the test type); Back closes the top dialog, the last ends the app
	@Test
	public void pressShowsAndTapGivesTagBackClosesTopDialogLastEndsApp() throws Exception {
		tap("设置");
		tap("自助购买");
		assertNotNull(find("我已付款"));
		back();
		assertNotNull(find("留言"));
		back();
		fsButton b = (fsButton) find("提高测试");
		CGRect r = screenRect(b);
		int normal = draw().getPixel(200, 450); // in the button, off its text
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.left + 1, r.top + 1, 0));
		assertNotEquals(normal, draw().getPixel(200, 450));
		tap(b);
		assertFalse(b.pressed);
		assertTrue(top() instanceof TestDialog);
		assertEquals(1, GlobalCache.database.testType);
		assertNotNull(find("提高测试"));
		back();
		back();
		assertNull(top());
		assertTrue(activity.isFinishing());
	}

	// Suggest: a tap on the edit shows its keyboard, keys and delete edit its text, the hide key frees the screen
	@Test
	public void editTapShowsItsKeyboardKeysEditTextHideKeyFreesTheScreen() throws Exception {
		tap("设置");
		tap("留言");
		fsKeyBoard kb = GlobalCache.editPanel;
		assertFalse(kb.visible);
		tap(find(""));
		assertTrue(kb.visible && kb.active);
		assertNotNull(find("粘贴"));
		type("ok 1\b");
		assertNotNull(find("ok "));
		assertEquals("ok ", kb.text);
		draw();
		tap(kb.frame.width - 1, kb.frame.maxY() - 1);
		assertFalse(kb.visible);
		tap("返回");
		assertNotNull(find("留言"));
	}

	// About: the number stays in its one-line box; the confirm's OK runs its listener; offline, the status timer disables DNS
	@Test
	public void confirmOkCallsItsListenerTimerDisablesDnsWhileOffline() throws Exception {
		waitFor(() -> GlobalCache.syncClient.loggedIn);
		tap("设置");
		tap("注册");
		assertTrue(GlobalCache.keyBoard.visible);
		String n = "1234567890".repeat(4);
		type("9\b" + n);
		assertNotNull(find(n));
		Bitmap b = draw();
		for (int x = 120; x < 520; x++) assertEquals(b.getPixel(100, 552), b.getPixel(x, 552));
		tick();
		tap("DNS1");
		assertNotNull(find("更新DNS"));
		server.stop();
		tap("注册");
		tap("确定");
		assertNotNull(find("注册失败"));
		tap("确定");
		waitFor(() -> !GlobalCache.syncClient.connected);
		tick();
		tap("DNS2");
		assertNull(find("DNS3"));
	}

	// Pay: rows stack and a row's tap gives its tag (a bought row does nothing, the last opens the store)
	@Test
	public void listRowsStackAndGiveTheirTagsMessageOkClosesBox() throws Exception {
		GlobalCache.database.setServiceRight(7);
		tap("设置");
		tap("购买课本");
		tap("一年级课本");
		assertNull(shadowOf(activity).getNextStartedActivity());
		tap("查看更多应用");
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(GlobalCache.storeUrl, i.getDataString());
		tap("注册");
		draw();
		tap("确定");
		assertNull(find("确定"));
		assertNotNull(find("查看更多应用"));
	}
}
