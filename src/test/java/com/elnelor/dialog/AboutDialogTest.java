package com.elnelor.dialog;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import android.content.ClipData;
import android.content.ClipboardManager;

import com.elnelor.common.BaseDB;
import com.elnelor.common.FileCls;
import com.elnelor.fsui.AppTest;
import com.elnelor.fsui.fsImage;

import java.lang.reflect.Field;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class AboutDialogTest extends AppTest {
	@Override
	protected void seed() {
		settings.setString("DDNS1", "127.0.0.1:1");
		settings.setServiceRight(3);
		settings.setString("SN", "9");
	}

	@Test
	public void registerScreen() throws Exception {
		tap("设置");
		tap("注册");
		AboutDialog d = (AboutDialog) top();
		String id = GlobalCache.keyData.getDeviceId();
		assertNotNull(find("V 1.0"));
		assertNotNull(find("ID:" + id));
		// not connected: grey light, DNS button off; 注册 looks for the server again
		Field f = fsImage.class.getDeclaredField("image");
		f.setAccessible(true);
		ShadowLooper.idleMainLooper(1, SECONDS);
		Object grey = f.get(d.statusLight);
		tap("DNS1");
		assertNull(find("DNS2"));
		// the network comes back
		GlobalCache.syncClient.ddns1 = "127.0.0.1:" + server.httpPort();
		tap("注册");
		assertTrue(find("连接服务器失败，请重新运行APP再尝试。或联系客服帮您解决。") != null
				|| find("系统维护中，请在8:00以后再注册。如有疑问请在9:00以后联系客服。") != null);
		waitFor(() -> GlobalCache.syncClient.connected);
		ShadowLooper.idleMainLooper(1, SECONDS);
		assertNotSame(grey, f.get(d.statusLight));
		tap("确定");
		// DNS1..DNS3; 更新DNS keeps the choice, then exits
		tap("DNS1");
		assertNotNull(find("更新DNS"));
		tap("DNS2");
		tap("DNS3");
		assertNotNull(find("关闭"));
		tap("DNS1");
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int s) {
				throw new SecurityException();
			}
		});
		try {
			tap("更新DNS");
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals("DNS2", FileCls.readIni(BaseDB.dataPath + "user.ini", "System", "activeDDNS", ""));

		ClipboardManager cb = activity.getSystemService(ClipboardManager.class);
		tap("复制");
		assertEquals(id, cb.getPrimaryClip().getItemAt(0).getText());
		cb.setPrimaryClip(ClipData.newPlainText("", "12345678901"));
		tap(d.snEdit);
		tap("粘贴");
		waitFor(() -> d.snEdit.getText().equals("12345678901"));
		// 10 to 17 characters: the server's billing says unpaid
		tap("注册");
		tap("确定");
		waitFor(() -> find("您未付款，请到淘宝店铺付款，如有问题可联系QQ客服") != null);
		assertTrue(server.requests.contains("Order2 12345678901"));
		tap("确定");
		// another length: the serial check
		tap(d.snEdit);
		type("\b\b\b\b\b\b");
		tap("注册");
		tap("确定");
		assertNotNull(find("注册失败"));
		tap("确定");
		// 000000 unbinds here; the server refuses
		tap(d.snEdit);
		type("\b\b\b\b\b000000");
		tap("注册");
		assertEquals(0, GlobalCache.database.serviceRight);
		assertEquals("", GlobalCache.database.getString("SN", "x"));
		waitFor(() -> find("操作失败") != null);
		tap("确定");

	}
}
