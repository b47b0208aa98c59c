package com.elnelor.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.elnelor.fsui.AppTest;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class SuggestDialogTest extends AppTest {
	SuggestDialog open() {
		tap("设置");
		tap("留言");
		return (SuggestDialog) top();
	}

	@Test
	public void messageFromPasteAndKeysReachesServer() throws Exception {
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setPrimaryClip(ClipData.newPlainText("", "hi "));
		SuggestDialog d = open();
		tap("提交");
		assertEquals("", d.statusLabel.text);
		tap(d.inputEdit);
		tap("粘贴");
		type("there");
		tap(d.inputEdit);
		tap("复制");
		assertEquals("hi there", clip.getPrimaryClip().getItemAt(0).getText());
		tap(630, 1100);
		tap("提交");
		assertEquals("留言成功", d.statusLabel.text);
		waitFor(() -> server.records.containsValue("hi there"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(top() instanceof SetDialog);
	}

	@Test
	public void debugCommandSetsDebugSettings() {
		SuggestDialog d = open();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException();
			}
		});
		try {
			tap(d.inputEdit);
			type("debug 10.0.0.9");
			tap(630, 1100);
			tap("提交");
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals("debug ok", d.statusLabel.text);
		assertEquals("1", settings.getString("DEBUG_VER", ""));
		assertEquals("10.0.0.9", settings.getString("DirectIP", ""));
	}
}
