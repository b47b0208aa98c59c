package com.elnelor.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elnelor.common.KeyData;
import com.elnelor.common.LocalDatabase;
import com.elnelor.fsui.AppTest;
import com.elnelor.fsui.CGRect;

import java.util.Arrays;
import java.util.function.IntConsumer;

import org.junit.Test;

public class TestFlowTest extends AppTest {
	@Override
	protected void seed() {
		settings.setServiceRight(LocalDatabase.RIGHT_TIMED);
		new KeyData().setExpireTime("2030-01-02 03:04:05");
	}

	@Test
	public void testAnsweredMarkedOnCardJumpsAndScores() {
		assertNotNull(find("限时版"));
		assertNotNull(find("2030-01-02 03:04:05"));
		tap("提高测试");
		TestDialog d = (TestDialog) top();
		assertNotNull(find("9 - 4 = ?"));
		CGRect r = screenRect(d.card);
		IntConsumer cell = i -> tap(r.left + 5 + (i + .5f) * 59, r.top + 100);
		tap("A. 5");
		tap("A. 12");
		cell.accept(0);
		assertNotNull(find("9 - 4 = ?"));
		assertEquals("回答正确", d.resultLabel.text);
		tap("B. 4");
		tap("答题卡");
		cell.accept(7);
		assertEquals(0, d.card.selectedIndex);
		cell.accept(2);
		tap("B. 24");
		tap("A. 90");
		tap("D. 0");
		assertArrayEquals(new int[] {1, 2, 1, 2, 1}, Arrays.copyOf(d.card.cellStates, 5));
		assertNotNull(find("共5题，答对3题，得分60"));
		tap("确定");
		tap(40, 40);
		assertTrue(top() instanceof TestReadyDialog);
	}

	@Test
	public void settingsOpensEachScreen() {
		tap("设置");
		Class<?>[] screens = {AboutDialog.class, PayDialog.class, OrderDialog.class, SuggestDialog.class};
		String[] names = {"注册", "购买课本", "自助购买", "留言"};
		for (int i = 0; i < 4; i++) {
			tap(names[i]);
			assertTrue(names[i], screens[i].isInstance(top()));
			top().close();
		}
		tap(40, 40);
		assertTrue(top() instanceof TestReadyDialog);
	}

	@Test
	public void cardCellFromTouchPoint() {
		AnsCardView c = new AnsCardView(new CGRect(0, 0, 210, 110), activity, 2, 2);
		assertEquals(3, c.cellIndexAt(110, 60));
		assertEquals(1, c.cellIndexAt(1000, -500));
		assertEquals(2, c.cellIndexAt(-500, 1000));
		assertEquals(0, c.cellIndexAt(104, 54));
	}
}
