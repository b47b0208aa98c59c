package com.elnelor.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elnelor.fsui.AppTest;

import org.junit.Test;

public class MainActivityTest extends AppTest {
	@Test
	public void startShowsTestReadyWithItsTestButtons() throws Exception {
		assertTrue(top() instanceof TestReadyDialog);
		for (String name : GlobalCache.database.appConfig.testNames.split("\\|")) assertNotNull(name, find(name));
		assertNotNull(find("设置"));
		waitFor(() -> GlobalCache.syncClient.loggedIn);
		assertEquals(1, server.requests.stream().filter(r -> r.startsWith("Login ")).count());
	}
}
