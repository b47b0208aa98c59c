/*
 * Process-wide static holders. MainActivity fills the service objects (sync client, database, key
 * data, debug object and two keyboards) in onCreate, so they are null before that. The MSG_ codes
 * are Handler message numbers that MainActivity's handler acts on itself; any other code goes to
 * the top dialog as a server reply.
 */
package com.elnelor.dialog;

import com.elnelor.common.DebugCls;
import com.elnelor.common.KeyData;
import com.elnelor.common.LocalDatabase;
import com.elnelor.common.SyncClient;
import com.elnelor.fsui.fsKeyBoard;

public class GlobalCache {
	public static SyncClient syncClient;
	public static LocalDatabase database;
	public static KeyData keyData;
	public static DebugCls debug;
	public static fsKeyBoard keyBoard;
	public static fsKeyBoard editPanel;

	public static String clientId = "";
	public static String clientTag = "";
	public static String appName = "elnelor";
	/**
	 * Volatile because the paste result is written by the main-thread handler and may be read from
	 * another thread.
	 */
	public static volatile String clipboardText = "";
	public static int maxQuestionCount = 100;
	public static String storeUrl = "http://store.example/apps/";
	public static String taobaoUrl = "http://shop.example/taobao/";
	public static String weidianUrl = "http://shop.example/weidian/";
	public static boolean hideLogo = false;
	/**
	 * When true, BaseClient.findServer uses directIp instead of the DDNS addresses.
	 */
	public static boolean debugVersion = false;
	public static boolean devVersion = false;

	public static final int MSG_COPY = 301;
	public static final int MSG_PASTE = 302;
	public static final int MSG_SHARE = 303;
	public static final int MSG_OPEN_URL = 304;

	public static String getVersion() {
		return "1.0";
	}
}
