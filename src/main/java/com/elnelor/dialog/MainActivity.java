/*
 * Startup order matters: BaseDB.dataPath is set first because KeyData, LocalDatabase and
 * SyncClient all build paths from it, and the device id is read before the database and sync
 * client are created. One custom View draws only the top dialog of BaseDialog's stack and routes
 * touch and key events to it. A main-looper Handler carries clipboard, share, URL and server-reply
 * messages to the UI thread. After each message, touch or key, the activity redraws, or finishes
 * once the stack is empty.
 */
package com.elnelor.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elnelor.common.BaseDB;
import com.elnelor.common.DebugCls;
import com.elnelor.common.KeyData;
import com.elnelor.common.LocalDatabase;
import com.elnelor.common.SyncClient;
import com.elnelor.fsui.BaseDialog;
import com.elnelor.fsui.CGRect;
import com.elnelor.fsui.fsKeyBoard;

// the start: sets up the shared objects and shows the dialog stack on one view
public class MainActivity extends Activity {
	View view;

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends; a
	 * null msg.obj is treated as "".
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String text = msg.obj == null ? "" : msg.obj.toString();
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			try {
				if (msg.what == GlobalCache.MSG_COPY) {
					clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
				} else if (msg.what == GlobalCache.MSG_PASTE) {
					ClipData clip = clipboard.getPrimaryClip();
					// Stores the first clip item's text, or "" when the clipboard is empty.
					GlobalCache.clipboardText = clip == null ? "" : clip.getItemAt(0).coerceToText(MainActivity.this).toString();
				} else if (msg.what == GlobalCache.MSG_SHARE) {
					startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null));
				} else if (msg.what == GlobalCache.MSG_OPEN_URL) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
				} else if (BaseDialog.topDialog() != null) {
					BaseDialog.topDialog().handleServerReply(msg.what, text);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			refresh();
		}

		// a dialog waits on the main thread for the pasted text, so a paste from it is answered at once
		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			// The shortcut applies only when sending from the main looper's own thread; from any
			// other thread MSG_PASTE is queued like every other message.
			if (msg.what != GlobalCache.MSG_PASTE || Looper.myLooper() != getLooper()) return super.sendMessageAtTime(msg, uptimeMillis);
			handleMessage(msg);
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseDB.dataPath = getFilesDir().getAbsolutePath() + "/";
		GlobalCache.keyData = new KeyData();
		GlobalCache.clientId = GlobalCache.keyData.getDeviceId();
		GlobalCache.database = new LocalDatabase(this);
		GlobalCache.debug = new DebugCls();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		CGRect screen = new CGRect(0, 0, dm.widthPixels, dm.heightPixels);
		// The keyboard takes the lower 35% of the screen: on a 1920-pixel-high screen it starts at
		// 1248 and is 672 high.
		CGRect keys = new CGRect(0, screen.height * 0.65f, screen.width, screen.height * 0.35f);
		GlobalCache.keyBoard = new fsKeyBoard(keys);
		GlobalCache.editPanel = new fsKeyBoard(keys);
		GlobalCache.syncClient = new SyncClient(BaseDB.dataPath, GlobalCache.clientId, GlobalCache.appName, "", "0",
				GlobalCache.getVersion(), GlobalCache.database);
		// The thread is started before login is called.
		GlobalCache.syncClient.start();
		GlobalCache.syncClient.login();

		// The dialog stack is static and can outlive an earlier activity instance, so it is
		// emptied before the first dialog is shown.
		BaseDialog.dialogs.clear();
		BaseDialog.showDialog(new TestReadyDialog(this, getResources(), handler, screen), false);
		view = new View(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				canvas.drawColor(Color.WHITE);
				if (BaseDialog.topDialog() != null) BaseDialog.topDialog().onDraw(canvas);
				// Schedules the next draw, so the screen repaints about five times a second even
				// without input.
				postInvalidateDelayed(200);
			}

			@Override
			public boolean onTouchEvent(MotionEvent e) {
				BaseDialog top = BaseDialog.topDialog();
				if (top == null) return false;
				int x = (int) e.getX(), y = (int) e.getY();
				// Down and move are forwarded as they happen, and the release is delivered as
				// handleTouch; other actions are ignored but still trigger a refresh.
				if (e.getAction() == MotionEvent.ACTION_DOWN) top.onPointerDown(x, y);
				else if (e.getAction() == MotionEvent.ACTION_MOVE) top.onPointerMove(x, y);
				else if (e.getAction() == MotionEvent.ACTION_UP) top.handleTouch(x, y);
				refresh();
				return true;
			}
		};
		setContentView(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		BaseDialog top = BaseDialog.topDialog();
		boolean handled = top != null && top.onKeyDown(keyCode, event);
		refresh();
		// Keys the top dialog does not handle fall back to the Activity's default behaviour.
		return handled || super.onKeyDown(keyCode, event);
	}

	// redraws the top dialog; with no dialog left the app ends
	void refresh() {
		if (BaseDialog.topDialog() == null) finish();
		else view.invalidate();
	}

	@Override
	protected void onDestroy() {
		// Setting the volatile flag ends any pause the client thread is in.
		GlobalCache.syncClient.stopped = true;
		super.onDestroy();
	}
}
