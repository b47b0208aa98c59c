/*
 * Tests SyncClient against the server object from AppTest, covering login settings, record sync,
 * file transfer, app-id and ad-book storage, and DNS switching. seed runs before each test to load
 * the server and local settings. The DNS setup applies only to tests whose names start with dns.
 */
package com.elnelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.elnelor.dialog.GlobalCache;
import com.elnelor.fsui.AppTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

public class SyncClientTest extends AppTest {
	@Rule
	public TestName name = new TestName();
	/**
	 * The uid of the "mine" record, read back from the local records table.
	 */
	String uid;

	@Override
	protected void seed() {
		server.objInfo = "k=v;k2=v2;";
		server.syncInterval = 7;
		settings.submitSuggestion("mine");
		uid = settings.query("SELECT uid FROM records");
		server.records.put("Suggest/" + uid, "theirs");
		// Makes the expected text||name||ucode||info||state of that record theirs, n, u, i and 1,
		// which is "theirsnui1".
		server.controlRecord("Suggest", uid, "n", "u", "i", 1);
		settings.submitSuggestion("hello");
		// Only the dns tests get the DNS setup below.
		if (!name.getMethodName().startsWith("dns")) return;
		// the active DNS is DNS3, which nothing answers; DNS2 is the stand-in
		settings.setString("DDNS3", "127.0.0.1:1");
		settings.setString("DDNS2", "127.0.0.1:" + server.httpPort());
		FileCls.writeIni(BaseDB.dataPath + "user.ini", "System", "activeDDNS", "DNS3");
	}

	@Test
	public void loginAppliesServerSettings() throws Exception {
		LocalDatabase d = GlobalCache.database;
		// WebURL arriving shows that the login reply was applied; the other settings are checked
		// after it.
		waitFor(() -> server.webUrl.equals(d.getString("WebURL", "")));
		// k and k2 come from objInfo "k=v;k2=v2;", and 7 comes from server.syncInterval.
		assertEquals("v v2 7", d.getString("k", "") + " " + d.getString("k2", "") + " " + GlobalCache.syncClient.syncInterval);
	}

	@Test
	public void recordsAreUploadedOrReplacedByTheServerCopy() throws Exception {
		LocalDatabase d = GlobalCache.database;
		// "mine" comes back as the server's copy; the reply to "hello" carries the control signal for it
		waitFor(() -> "theirsnui1".equals(d.query("SELECT text||name||ucode||info||state FROM records WHERE uid=?", uid)));
		assertTrue(server.records.containsValue("hello"));
		// Nothing is left to upload.
		assertEquals(0, d.getPendingIds(new String[9]));
	}

	@Test
	public void filesGoBothWaysInsideTheDataFolderOnly() throws Exception {
		Files.write(new File(server.folder, "f.txt").toPath(), "abc".getBytes());
		List<String> got = new CopyOnWriteArrayList<>();
		Handler h = new Handler(Looper.getMainLooper(), m -> got.add(m.what + " " + m.obj));
		SyncClient c = GlobalCache.syncClient;
		// The first download goes to a path under the data folder, and the second tries to leave
		// it with ../ and must fail; the upload then sends the first download back as r.txt.
		c.postRequest("DownFile", new String[] {"f.txt", "d/f.txt"}, 2, 219, h);
		c.postRequest("DownFile", new String[] {"f.txt", "../x"}, 2, 219, h);
		c.postRequest("Upload", new String[] {BaseDB.dataPath + "d/f.txt", "r.txt"}, 2, 220, h);
		waitFor(() -> server.files.containsKey("r.txt"));
		// Only the two 219 replies, in order, are expected in the list at this point.
		assertEquals("[219 Download [f.txt] success, 219 Download [f.txt] failed]", got.toString());
		assertEquals("abc", new String(server.files.get("r.txt")));
		// The refused download left no file outside the data folder.
		assertFalse(new File(BaseDB.dataPath + "../x").exists());
	}

	@Test
	public void appIdsAndAdBookAreStored() throws Exception {
		server.appIds.addAll(Arrays.asList("a", "b"));
		server.adLines.addAll(Arrays.asList("x=1", "y=2"));
		GlobalCache.syncClient.allAppId(GlobalCache.appName);
		GlobalCache.syncClient.adBook(GlobalCache.appName);
		File f = new File(BaseDB.dataPath + "adbook.ini");
		waitFor(() -> f.length() > 0);
		// App ids are stored joined by commas.
		assertEquals("a,b", GlobalCache.database.getString("AllAppId", ""));
		// Ad lines are written into adbook.ini, one per line.
		assertEquals(Arrays.asList("x=1", "y=2"), Files.readAllLines(f.toPath()));
	}

	@Test
	public void dnsActiveOnePicksTheServerAndReconnectFindsIt() throws Exception {
		SyncClient c = GlobalCache.syncClient;
		waitFor(() -> c.lastFind > 0);
		// Gives the first connection attempt time to fail against the unanswered DNS3.
		Thread.sleep(500);
		assertFalse(c.connected);
		c.activateDns("dns2");
		c.reconnect();
		waitFor(() -> c.connected && c.loggedIn);
		// The reconnect used the DNS2 address.
		assertEquals(c.ddns2, c.serverAddress);
	}
}
