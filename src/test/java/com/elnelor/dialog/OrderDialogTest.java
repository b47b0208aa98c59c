package com.elnelor.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elnelor.common.BaseDB;
import com.elnelor.common.FileCls;
import com.elnelor.fsui.AppTest;

import org.junit.Test;

public class OrderDialogTest extends AppTest {
	String ini;

	@Override
	protected void seed() {
		ini = BaseDB.dataPath + "order.ini";
		FileCls.writeIni(ini, "Order", "productId", "p.ab");
		FileCls.writeIni(ini, "Order", "orderStatus", 3);
		FileCls.writeIni(ini, "Order", "appUrl", "http://app/");
	}

	void opens(String url) {
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(url, i.getDataString());
	}

	@Test
	public void buyPayAndRegister() throws Exception {
		tap("设置");
		tap("自助购买");
		OrderDialog d = (OrderDialog) top();
		assertNotNull(find("p.ab"));
		assertNotNull(find("交易成功"));
		tap("下载正式版");
		opens("http://app/");
		waitFor(() -> FileCls.readIni(ini, "Order", "taobaoUrl2", "").equals(server.buyUrls[1]));
		tap("去淘宝购买");
		opens(server.buyUrls[1]);
		assertEquals("taobao", FileCls.readIni(ini, "Order", "shop", ""));
		assertEquals(1, FileCls.readIni(ini, "Order", "orderStatus", 0));
		tap("未完成");
		assertNull(find("完成"));
		tap("我已付款");
		tap("找不到定单编号点这里");
		opens("http://help.example/order/taobao.html");
		tap(d.orderNoEdit);
		type("abc1234567");
		tap("完成");
		waitFor(() -> find("未找到你的交易订单，请联系QQ客服：100000001。") != null);
		server.markPaid("abc1234567", 5);
		tap("我已付款");
		tap("完成");
		waitFor(() -> GlobalCache.database.serviceRight == 5);
		assertNotNull(find("注册成功"));
	}

	@Test
	public void orderNumberChecks() throws Exception {
		server.stop();
		tap("设置");
		tap("自助购买");
		OrderDialog d = (OrderDialog) top();
		tap("去淘宝购买");
		opens(GlobalCache.taobaoUrl);
		tap("完成");
		assertNotNull(find("请输入订单编号"));
		tap("确定");
		for (String n : new String[] {"123456789", "12345678901234567", "123456789-"}) {
			tap(d.orderNoEdit);
			type(n);
			tap("完成");
			assertNotNull(n, find("订单编号格式错误"));
			tap("确定");
		}
		waitFor(() -> !GlobalCache.syncClient.connected);
		tap(d.orderNoEdit);
		type("1234567890");
		tap("完成");
		assertNotNull(find("连接服务器失败，请确认网络是否正常，并重新运行APP再尝试。"));
		tap("确定");
		tap("取消交易");
		assertTrue(top() instanceof SetDialog);
		assertEquals(0, FileCls.readIni(ini, "Order", "orderStatus", 1));
	}
}
