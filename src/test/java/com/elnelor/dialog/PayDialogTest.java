package com.elnelor.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.elnelor.common.BaseDB;
import com.elnelor.common.FileCls;
import com.elnelor.fsui.AppTest;

import org.junit.Test;

public class PayDialogTest extends AppTest {
	@Override
	protected void seed() {
		settings.setServiceRight(7);
	}

	String opened() {
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void productsLinksAndRegister() throws Exception {
		server.buyUrls[1] = "";
		tap("设置");
		tap("购买课本");
		// all bought: 注册 only tells so
		assertNull(find("购买"));
		tap("注册");
		assertTrue(top() instanceof PayDialog);
		assertNotNull(find("确定"));
		tap("确定");
		tap(50, 50);
		GlobalCache.database.setServiceRight(1);
		tap("购买课本");
		assertNotNull(find("已购买"));
		assertNotNull(find("购买"));
		String ini = BaseDB.dataPath + "order.ini";
		waitFor(() -> server.buyUrls[0].equals(FileCls.readIni(ini, "Product", "taobaoUrl2", "")));
		assertEquals(server.buyUrls[0], FileCls.readIni(ini, "Product", "taobaoUrl1", ""));
		tap("一年级课本");
		assertNull(shadowOf(activity).getNextStartedActivity());
		tap("二年级课本");
		assertEquals(server.buyUrls[0], opened());
		tap("三年级课本");
		assertEquals(GlobalCache.storeUrl, opened());
		tap("查看更多应用");
		assertEquals(GlobalCache.storeUrl, opened());
		tap("注册");
		assertTrue(top() instanceof AboutDialog);
	}
}
