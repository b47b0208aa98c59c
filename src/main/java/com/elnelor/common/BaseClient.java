/*
 * Holds the state of a background client thread. Requests are queued as RequestTask entries,
 * findServer locates and probes a server address, and downloadData sends each request as an HTTP
 * POST to that address. Any exception in downloadData clears connected, syncMode and lastFind, so
 * the next findServer call searches again instead of returning its cached address. pause lets the
 * thread sleep in 50 ms steps and returns early on stop, on reconnect, or when a task is queued.
 * The active DNS slot lives in user.ini under BaseDB.dataPath, so that path must be set before
 * getActiveDns or activateDns runs.
 */
package com.elnelor.common;

import android.os.Handler;

import com.elnelor.dialog.GlobalCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BaseClient extends Thread {
    public static final int DEFAULT_PORT = 15115;
    static final int TIMEOUT_MS = 5000;

    /**
     * Plain holder whose text fields default to empty strings, so readers need no null checks;
     * syncStamp and ctrlStamp are one instance each.
     */
    public static class Stamp {
        public int time;
        public String key = "";
        public int flag;
        public int index;
        public String text = "";
    }

    /**
     * One queued request. action and params have the same roles as the arguments of request and
     * downloadData. enqueueSync builds these tasks with cmd 0 and a null handler.
     */
    public static class RequestTask {
        public String action;
        public String params;
        public int cmd;
        public Handler handler;

        public RequestTask(String action, String params, int cmd, Handler handler) {
            this.action = action;
            this.params = params;
            this.cmd = cmd;
            this.handler = handler;
        }
    }

    /**
     * loginInfo is built as "name,phone" by the constructor.
     */
    public String dataDir, userKey, version, loginInfo, clientId = "";
    public int syncInterval = 60, startTime, syncMode, serverTime;
    public String updateWebUrl = "", upgradeUrl = "", qqService = "", webSite = "", webUrl = "";
    public String ddns1 = "", ddns2 = "", ddns3 = "";
    public int findServerInterval = 300, adInterval, adHideTime;
    public String operateFilter = "";
    public String directIp = "";
    public int directPort;
    /**
     * Fields marked volatile are written and read from different threads (MainActivity sets
     * stopped from the UI thread), so each write is seen without locking.
     */
    public volatile String serverAddress = "";
    public volatile boolean stopped;
    /**
     * Tasks are added from callers on any thread while pause checks isEmpty on the client thread,
     * hence the synchronized wrapper.
     */
    public final List<RequestTask> taskQueue = Collections.synchronizedList(new ArrayList<RequestTask>());
    public volatile int netState;
    public Stamp syncStamp = new Stamp();
    public Stamp ctrlStamp = new Stamp();
    public volatile boolean loggedIn;
    public int loginStatus;
    public String serverMessage = "";
    public int ctrlRight;
    public volatile boolean connected;
    /**
     * findNow makes the next findServer ignore its cached address, wake cuts the current pause
     * short, and lastFind is the time in seconds of the last search.
     */
    volatile boolean findNow, wake;
    int lastFind;

    public BaseClient(String dataDir, String key, String name, String phone, String vs) {
        this.dataDir = dataDir;
        userKey = key;
        loginInfo = name + "," + phone;
        version = vs;
    }

    /**
     * Joins only the first count entries with PARAM_SEPARATOR and turns null entries into empty
     * strings, e.g. {"a","b","c"} with count 2 gives "a", the separator, then "b".
     */
    public void postRequest(String action, String[] params, int count, int cmd, Handler handler) {
        taskQueue.add(new RequestTask(action, StrCls.join(params, CTextDB.PARAM_SEPARATOR, count), cmd, handler));
    }

    public void enqueueSync(String data) {
        taskQueue.add(new RequestTask("Sync", data, 0, null));
    }

    /**
     * Returns "" when downloadData gave null, so callers cannot tell a failed request from an
     * empty reply.
     */
    public String request(String address, String action, String params) {
        byte[] reply = downloadData(address, action, params);
        return reply == null ? "" : new String(reply, StandardCharsets.UTF_8);
    }

    public byte[] downloadData(String address, String action, String params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http://" + address + "/" + action).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(2 * TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params.getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != 200) {
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
            }
            return buf.toByteArray();
        } catch (Exception e) {
            connected = false;
            syncMode = 0;
            lastFind = 0;
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns the cached serverAddress only when no search is forced, the client is connected, the
     * address is non-empty and fewer than findServerInterval seconds have passed; with lastFind
     * 1000 and interval 300, a call at 1200 reuses it and a call at 1300 searches. A search builds
     * an address and probes it. It returns "" when the probe fails, and it never assigns
     * serverAddress itself.
     */
    public String findServer() {
        int now = StrCls.currentTime();
        if (!findNow && connected && serverAddress.length() > 0 && now - lastFind < findServerInterval) {
            return serverAddress;
        }
        findNow = false;
        // lastFind is updated even when the probe then fails; a failed probe leaves connected
        // false, so the cache is skipped next time anyway.
        lastFind = now;
        String address;
        if (GlobalCache.debugVersion && directIp.length() > 0) {
            address = directIp.indexOf(':') < 0 ? directIp + ":" + directPort : directIp;
        } else {
            String dns = getActiveDns();
            address = dns.equals("DNS2") ? ddns2 : dns.equals("DNS3") ? ddns3 : ddns1;
        }
        if (address == null) {
            address = "";
        }
        // A bare host gets DEFAULT_PORT, giving "host:15115".
        if (address.length() > 0 && address.indexOf(':') < 0) {
            address = address + ":" + DEFAULT_PORT;
        }
        // connected becomes true only if a TCP connection opens within 5 s; syncMode follows it as
        // 1 or 0.
        connected = address.length() > 0 && answers(address);
        syncMode = connected ? 1 : 0;
        return connected ? address : "";
    }

    /**
     * Splits at the last colon into host and port and only opens and closes a TCP connection, with
     * no data sent; any failure, including a bad port, returns false.
     */
    boolean answers(String address) {
        int k = address.lastIndexOf(':');
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(address.substring(0, k), StrCls.toInt(address.substring(k + 1))), TIMEOUT_MS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns at the deadline, once stopped is set, when wake is set (clearing it), when
     * wakeOnTask is true and a task is queued, or on interrupt. Because it polls every 50 ms, a
     * reaction can lag by up to 50 ms.
     */
    public void pause(int seconds, boolean wakeOnTask) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!stopped && System.currentTimeMillis() < end) {
            if (wake) {
                wake = false;
                return;
            }
            if (wakeOnTask && !taskQueue.isEmpty()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Ends the current pause and makes the next findServer search even if the cached address is
     * still fresh.
     */
    public void reconnect() {
        findNow = true;
        wake = true;
    }

    /**
     * Any stored value other than DNS1, DNS2 or DNS3 falls back to DNS1.
     */
    public String getActiveDns() {
        String dns = FileCls.readIni(BaseDB.dataPath + "user.ini", "System", "activeDDNS", "DNS1");
        return dns.matches("DNS[123]") ? dns : "DNS1";
    }

    /**
     * Trims and upper-cases the input, so " dns2 " is stored as "DNS2"; null and any other value
     * are ignored and nothing is written.
     */
    public void activateDns(String dns) {
        String d = dns == null ? "" : dns.trim().toUpperCase(Locale.US);
        if (d.matches("DNS[123]")) {
            FileCls.writeIni(BaseDB.dataPath + "user.ini", "System", "activeDDNS", d);
        }
    }

    public int getCurrentTime() {
        return StrCls.currentTime();
    }
}
