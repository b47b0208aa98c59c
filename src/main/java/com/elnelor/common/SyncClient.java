/*
 * Runs a background loop that finds a server, then sends the tasks waiting in a shared queue.
 * Replies update the local database, and some replies are also passed back to UI handlers. Public
 * methods such as login, register and order only build a parameter array and hand it to
 * postRequest with a command code. Later, run and processQueue send each queued task and route its
 * reply through handleResponse or the Sync and DownFile branches. When syncMode is 1 and the queue
 * is empty, trySyncOne adds one pending local record. Settings are read from the database at
 * construction and a successful Login reply partly rewrites them.
 */
package com.elnelor.common;

import android.os.Handler;
import android.os.Message;

import com.elnelor.dialog.GlobalCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes fields that BaseClient declares, such as taskQueue, stopped, syncMode,
 * serverTime and netState, from inside run.
 */
public class SyncClient extends BaseClient {
    String channel; // 客户端渠道ID
    KeyData keyData;
    public LocalDatabase database;

    public int status;
    public String extraInfo;// 扩展信息

    /**
     * GlobalCache.keyData must be set first, because keyData.getServerTime() is called on it here.
     * Every server, interval and filter setting is read from localDB with a default, so an empty
     * database yields the defaults.
     */
    public SyncClient(String dataDir, String key, String name, String phone, String channel, String version, LocalDatabase localDB) {
        super(dataDir, key, name, phone, version);
        clientId = GlobalCache.clientId;
        this.channel = channel;
        database = localDB;
        keyData = GlobalCache.keyData;
        // The stored SyncInterval, default 60, overwrites this value a few lines below.
        syncInterval = 30;
        startTime = StrCls.currentTime();
        syncMode = 0;
        extraInfo = "";
        serverTime = keyData.getServerTime();
        updateWebUrl = database.getString("UpdateWebURL", "");
        upgradeUrl = database.getString("UpgradeURL", "");
        qqService = database.getString("QQService", "QQ客服:10000000");
        webSite = database.getString("WebSite", "");
        ddns1 = database.getString("DDNS1", "sync1.example:15115");
        ddns2 = database.getString("DDNS2", "sync2.example");
        ddns3 = database.getString("DDNS3", "sync1.example:15115");
        webUrl = database.getString("WebURL", "http://sync1.example:13784/web/");
        findServerInterval = database.getInt("FindSvrInterval", 300);
        syncInterval = database.getInt("SyncInterval", 60);
        adInterval = database.getInt("ADInterval", 10);
        adHideTime = database.getInt("ADHideTime", 0);
        operateFilter = database.getString("OperateFilter", "");
        // 文件上传服务器地址
        serverHost = database.getString("FileServer", "192.168.1.102");
        serverPort = database.getInt("FilePort", 42420);

        // The debug and dev flags are global. In debug builds directIp gets a fixed port, and
        // processQueue in syncMode 0 only proceeds while directIp is non-empty.
        GlobalCache.debugVersion = StrCls.toBoolean(database.getString("DEBUG_VER", "0"));
        GlobalCache.devVersion = StrCls.toBoolean(database.getString("DEV_VER", "0"));
        if (GlobalCache.debugVersion) {
            directIp = database.getString("DirectIP", "192.168.1.100");
            directPort = 2432;
        }
    }

    /**
     * Host and port used only by the Upload action's file transfer, separate from serverAddress,
     * which is used for requests.
     */
    String serverHost;
    int serverPort;

    @Override
    public void run() {
        // The server address is found again every round. An exception from any step is printed and
        // followed by a pause of 100 instead of the usual interval, so the loop keeps going. Only
        // stopped ends it, and stopped is checked after the queue has been processed.
        while (true) {
            try {
                /// 0. 寻找服务器IP地址
                serverAddress = findServer();
                /// 1. 上传数据
                if (serverAddress.length() > 0) {
                    processQueue();
                }
                // 2. 一定时间后开始下一轮联系
                if (stopped) {
                    break;
                }
                pause(syncInterval, false);
            } catch (Exception ex) {
                ex.printStackTrace();
                pause(100, false);
            }
        }
    }

    /**
     * 放入文本网络队列中
     *
     * @return boolean
     */
    boolean trySyncOne() {
        // getPendingIds fills at most this array of 100 and returns how many ids it wrote.
        String[] ids = new String[100];
        int count = database.getPendingIds(ids);
        // Returns after queueing the first record whose data is non-empty, so each call adds at
        // most one record. A false result tells processQueue that nothing was pending.
        for (int i = 0; i < count; ++i) {
            String data = database.getPendingData(ids[i]);
            if (data.equals("")) {
                continue;
            }
            enqueueSync(data);
            pause(3, false);
            return true;
        }
        return false;
    }

    /**
     * Stops when stopped is set, when syncMode is 2 (after clearing the queue), or in syncMode 0
     * when directIp is empty. Any other state keeps draining the queue.
     */
    void processQueue(){
        while (true) {
            if (stopped) {
                break;
            }
            if (syncMode == 0 && directIp.length() == 0) {
                break;
            }
            switch (syncMode) {
                case 2: {// 清空队列
                    // Mode 2 drops every queued task without sending it, and sets netState to 101
                    // so the exchange reads as finished.
                    while (taskQueue.size() != 0) {
                        taskQueue.remove(0);
                        netState = 101;
                    }
                    return;
                }
                default: // 缺省, 接着上传数据
                    break;
            }

            // 1. 上传查询的文本消息
            pause(1, false);
            /// 1.3 网络队列中查询事件，取得数据结果
            while (taskQueue.size() != 0) {
                // Tasks are taken oldest first and removed before sending, so a task whose request
                // throws is not sent again.
                RequestTask task = taskQueue.get(0);
                taskQueue.remove(0);
                String result = "";
                if (task.action.equals("DownFile")) {
                    // 1.2 返回结果处理
                    String[] parts = StrCls.split(task.params, CTextDB.PARAM_SEPARATOR, 20);
                    byte[] file = downloadData(serverAddress, task.action, task.params);
                    String fname = dataDir + parts[1];
                    // The file is written only when the download returned bytes and the resolved
                    // path stays under dataDir. Otherwise the handler gets a failed message with
                    // the same name.
                    if (file != null && isInsideDataDir(fname)) {
                        FileCls.writeFile(fname, file);
                        result = String.format("Download [%s] success", parts[0]);
                    } else {
                        result = String.format("Download [%s] failed", parts[0]);
                    }
                    sendMessage(task.handler, task.cmd, result);
                } else {
                    result = request(serverAddress, task.action, task.params);
                    /// 本地数据库数据更新操作
                    if (task.action.equals("Sync")) {
                        String[] parts = StrCls.split(result, CTextDB.SEPARATOR, 50);
                        String[] localParts = StrCls.split(task.params, CTextDB.PARAM_SEPARATOR, 20);
                        String tag = localParts[1];
                        String uid = localParts[2];
                        if (parts[0].equals("success")) {
                            database.markSynced(tag, uid);
                            parseSyncResult(result);
                        } else if (parts[0].equals("RecordExists") || parts[0].equals("RecordTooOlder")) {
                            database.markSynced(tag, uid);
                            int size = parts.length - 1;
                            for (int i = 0; i < size; ++i) {
                                parts[i] = parts[i+1];
                            }
                            String record = StrCls.join(parts, CTextDB.SEPARATOR, size);
                            database.saveRecord(tag, uid, record);
                        } else {
                            // Any other status, including an empty reply, marks the record as
                            // failed.
                            database.markSyncFailed(tag, uid);
                        }
                    }

                    // Upload also sends the file named by params index 0 and 1 to serverHost and
                    // serverPort, passing 5000 as the last argument. This happens after the
                    // request call.
                    if (task.action.equals("Upload")) {
                        String[] files = StrCls.split(task.params, CTextDB.PARAM_SEPARATOR, 20);
                        FileCls.sendFile(serverHost, serverPort, files[0], files[1], 5000);
                    }
                    // Every reply except DownFile goes through handleResponse, including Sync and
                    // Upload, which have no branch there.
                    handleResponse(task.action, task, result);
                }
                // 3. 告诉UI线程，这次网络交互已经完成
                netState = 101;
                pause(1, false);
            }

            // In mode 1 an empty queue is refilled with one pending record. When nothing is
            // pending, the loop pauses for syncInterval with pause's flag set to true.
            if (syncMode == 1) {// 上传中，但是没有查到数据然后尝试放入一些数据
                boolean flag = trySyncOne();
                if (!flag) {
                    pause(syncInterval, true);
                }
            }
        }
    }

    /**
     * Fields 1 and 2 are optional stamps of the form time::key::index::text. For example,
     * '120::k::3::t' sets time 120, key k, index 3, text t and flag 0. An empty field keeps the
     * previous stamp. Field 3 may be LocalDataCtrl, followed by tag, uid, name, ucode, info and
     * status in fields 4 to 9.
     */
    void parseSyncResult(String result) {
        String[] parts = StrCls.split(result, CTextDB.SEPARATOR, 50);
        // 同步成功的话，需要有一个服务器端最新的数据时间戳返回
        if (!parts[1].equals("")) {
            String[] tsParts = StrCls.split(parts[1], "::", 10);
            syncStamp.time = StrCls.toInt(tsParts[0]);
            syncStamp.key = tsParts[1];
            syncStamp.flag = 0;
            syncStamp.index = StrCls.toInt(tsParts[2]);
            syncStamp.text = tsParts[3];
        }
        if (!parts[2].equals("")) {
            String[] tsParts = StrCls.split(parts[2], "::", 10);
            ctrlStamp.time = StrCls.toInt(tsParts[0]);
            ctrlStamp.key = tsParts[1];
            ctrlStamp.flag = 0;
            ctrlStamp.index = StrCls.toInt(tsParts[2]);
            ctrlStamp.text = tsParts[3];
        }
        /// 收到控制信号
        if (parts[3].equals("LocalDataCtrl")) {
            String tag = parts[4];
            String uid = parts[5];
            String name = parts[6];
            String ucode = parts[7];
            String info = parts[8];
            // StrCls.toState converts the numeric status before controlRecord applies it.
            int status = StrCls.toInt(parts[9]);
            database.controlRecord(tag, uid, name, ucode, info, StrCls.toState(status));
        }
    }

    /**
     * Sends eight fields in a fixed order. No handler is passed, so the Login reply only changes
     * the state of this object and the database, through handleResponse.
     */
    public void login() {
        int cmd = 211;
        String[] params = new String[10];
        int i = 0;
        params[i++] = userKey;
        params[i++] = "android" + channel;
        params[i++] = version;
        params[i++] = clientId;
        params[i++] = loginInfo;
        params[i++] = StrCls.intToStr(database.getPermission());
        params[i++] = Integer.toString(keyData.getLevel());
        params[i++] = GlobalCache.clientTag;
        postRequest("Login", params, i, cmd, null);
    }

    /**
     * The handler receives code 212 with reply field 1 on success, or an empty string otherwise.
     */
    public void register(String phone, Handler handler) {
        int cmd = 212;
        String[] params = new String[10];
        int i = 0;
        params[i++] = phone;
        postRequest("Register", params, i, cmd, handler);
    }

    /**
     * The handler receives code 215 with the whole reply, unparsed.
     */
    public void order2(String uid, Handler handler) {
        int cmd = 215;
        String[] params = new String[10];
        int i = 0;
        params[i++] = uid;
        postRequest("Order2", params, i, cmd, handler);
    }

    /**
     * number is turned into text by intToStr. The handler receives code 213 with the whole reply.
     */
    public void order(String uid, String goods, String payType, String phone, int number, Handler handler) {
        int cmd = 213;
        String[] params = new String[10];
        int i = 0;
        params[i++] = uid;
        params[i++] = goods;
        params[i++] = payType;
        params[i++] = phone;
        params[i++] = StrCls.intToStr(number);
        postRequest("Order", params, i, cmd, handler);
    }

    /**
     * The handler receives code 214 with the whole reply.
     */
    public void buyUrl(String goods, Handler handler) {
        int cmd = 214;
        String[] params = new String[10];
        int i = 0;
        params[i++] = goods;
        postRequest("BuyUrl", params, i, cmd, handler);
    }

    /**
     * On success, reply field 1 is stored under AllAppId. No handler is notified.
     */
    public void allAppId(String appName) {
        int cmd = 216;
        String[] params = new String[10];
        int i = 0;
        params[i++] = appName;
        params[i++] = "android";
        postRequest("AllAppId", params, i, cmd, null);
    }

    /**
     * On success, a non-empty reply field 1 is split on '#' and written line by line to adbook.ini
     * in dataDir.
     */
    public void adBook(String appName) {
        int cmd = 217;
        String[] params = new String[10];
        int i = 0;
        params[i++] = appName;
        params[i++] = "android";
        params[i++] = database.ownerId;
        postRequest("AdBook", params, i, cmd, null);
    }

    /**
     * Log has no branch in handleResponse, so the server's reply is not used.
     */
    public void uploadLog(String tag, String text) {
        int cmd = 218;
        String[] params = new String[10];
        int i = 0;
        params[i++] = tag;
        params[i++] = text;
        postRequest("Log", params, i, cmd, null);
    }

    @Override
    public int getCurrentTime() {
        int ns = StrCls.currentTime();
        if (serverTime > ns) {
            ns = serverTime;
        }
        return ns;
    }

    /**
     * A non-empty filter is wrapped in commas so every entry has a comma on both sides, for
     * example 'a,b' becomes ',a,b,'. The value is saved under OperateFilter, which the constructor
     * reads back.
     */
    void setOperateFilter(String filter) {
        if (!filter.equals("")) {
            operateFilter = String.format(",%s,", filter);
            database.setString("OperateFilter", operateFilter);
        } else {
            operateFilter = "";
            database.setString("OperateFilter", "");
        }
    }

    /**
     * Login reply fields are: 1 sync interval, 2 server time, 3 message, 4 control right, 5
     * optional permission, 6 level, 7 optional key info, 8 extra info, 9 registration code, 10
     * review time, 11 operate filter, 13 key=value pairs, and 14 web URL. Field 12 is not read.
     */
    void handleResponse(String act, final RequestTask task, String result) {
        /// info处理
        String[] parts = StrCls.split(result, CTextDB.SEPARATOR, 20);
        String status = parts[0];
        if (act.equals("Login")) {
            if (status.equals("success")) {
                loggedIn = true;
                // The server sets the pause between rounds in run, and this value is not saved to
                // the database.
                syncInterval = StrCls.toInt(parts[1]);
                serverTime = StrCls.toInt(parts[2]);
                this.keyData.setServerTime(serverTime);
                serverMessage = parts[3];
                ctrlRight = StrCls.toInt(parts[4]);
                this.database.setInt("CtrlRight", ctrlRight);

                // An empty permission field keeps the existing permission in both the database and
                // keyData.
                if (!parts[5].equals("")) {
                    int cright = StrCls.toInt(parts[5]);
                    this.database.setPermission(cright);
                    this.keyData.setPermission(cright);
                }
                int level = StrCls.toInt(parts[6]);
                this.keyData.setLevel(level);
                if (!parts[7].equals("")) {
                    this.keyData.setKeyInfo(parts[7]);
                }
                extraInfo = parts[8];
                if (!this.keyData.getRegCode().equals(parts[9])) {
                    this.keyData.setRegCode(parts[9]);
                }
                // A review time of 0 or less, including the default 0 from toIntDef, leaves the
                // stored value unchanged.
                int reviewTime = StrCls.toIntDef(parts[10], 0);
                if (reviewTime > 0) {
                    this.database.setInt("reviewTime", reviewTime);
                }
                setOperateFilter(parts[11]);
                // Pairs such as 'A=1;B=2' are stored as database strings A and B. A pair that
                // splits into fewer than two parts is skipped.
                String objInfo = parts[13];
                if (!StrCls.isEmpty(objInfo)) {
                    String[] infoPairs = StrCls.split(objInfo, ";");
                    for (int i = 0; i < infoPairs.length; ++i) {
                        String[] infoPair = StrCls.split(infoPairs[i], "=");
                        if (infoPair.length >= 2) {
                            this.database.setString(infoPair[0], infoPair[1]);
                        }
                    }
                }
                webUrl = parts[14];
                this.database.setString("WebURL", webUrl);
            } else {
                // On failure, loggedIn is cleared and loginStatus reset to 0, and the previously
                // loaded settings stay as they were.
                loggedIn = false;
                loginStatus = 0;
            }
        } else if (act.equals("Register")) {
            String str = "";
            if (status.equals("success")) {
                str = parts[1];
            }
            sendMessage(task.handler, 212, str);
        } else if (act.equals("Order")) {
            sendMessage(task.handler, 213, result);
        } else if (act.equals("Order2")) {
            sendMessage(task.handler, 215, result);
        } else if (act.equals("BuyUrl")) {
            sendMessage(task.handler, 214, result);
        } else if (act.equals("Suggest")) {
            status.equals("success");
        } else if (act.equals("AllAppId")) {
            if (status.equals("success")) {
                this.database.setString("AllAppId", parts[1]);
            }
        } else if (act.equals("AdBook")) {
            if (status.equals("success") && parts[1].length() > 0) {
                List<String> lines = new ArrayList<String>();
                StrCls.splitToList(parts[1], "#", lines);
                String adFile = dataDir + "adbook.ini";
                FileCls.writeLines(adFile, lines);
            }
        }
    }

    /**
     * Both paths are made canonical, which resolves '..' segments and links before the comparison.
     * The target must lie below the base plus a separator, so the base itself does not count. A
     * null or empty dataDir means the current directory, and an IOException counts as outside.
     */
    private boolean isInsideDataDir(String path) {
        try {
            String base = new File(dataDir == null || dataDir.isEmpty() ? "." : dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posts a new Message to the given handler, with the code in what and the text in obj.
     */
    void sendMessage(Handler handler, int what, String data) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = data;
        handler.sendMessage(msg);
    }
}
