/*
 * Runs a self-service purchase screen. It shows the pending order kept in order.ini, sends the
 * user to a shop page, takes the order number they paid with and asks the server to confirm it.
 * The order state lives in orderStatus. applyStatus writes it back to order.ini and also decides
 * which of the three overlay panels (pay, success, fail) is visible. Server answers arrive through
 * handleServerReply: reply 214 stores shop page URLs, and reply 213 carries the order result. A
 * background OrderPoller resends the order every 30 seconds while the status is statusWaitConfirm,
 * and ClipboardChecker briefly polls for pasted text.
 */
package com.elnelor.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.elnelor.common.BaseDB;
import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.KeyData;
import com.elnelor.common.LocalDatabase;
import com.elnelor.common.StrCls;
import com.elnelor.common.SyncClient;
import com.elnelor.fsui.BaseDialog;
import com.elnelor.fsui.CGRect;
import com.elnelor.fsui.fsButton;
import com.elnelor.fsui.fsEdit;
import com.elnelor.fsui.fsImage;
import com.elnelor.fsui.fsItemView;
import com.elnelor.fsui.fsKeyBoard;
import com.elnelor.fsui.fsLabel;
import com.elnelor.fsui.fsListView;
import com.elnelor.fsui.fsTimer;

import java.util.ArrayList;
import java.util.List;

public class OrderDialog extends BaseDialog
{
	/**
	 * Order states, stored as an int under orderStatus in order.ini; the status field of reply 213
	 * is compared against these same numbers, 0 to 4.
	 */
	static int statusNew = 0;//新订单
	static int statusWaitPay = 1;//等待付款
	static int statusWaitConfirm = 2;//等待交易确认
	static int statusSuccess = 3;//交易成功
	static int statusUnpaid = 4;//未付款

	fsButton orderButton;
	fsButton taobaoBuyButton;
	fsImage panelBack;
	fsImage panelBackBorder;
	fsItemView payPanel;
	fsItemView successPanel;
	fsItemView failPanel;
	fsEdit orderNoEdit;
	fsButton pasteButton;
	fsLabel downCodeLabel;
	fsImage statusLight = null;
	fsEdit messageEdit;
	fsListView listView;

	/**
	 * Last submitted order number. It is also saved in localDb under "TransId" so it outlives the
	 * dialog, and OrderPoller reads it from its own thread.
	 */
	String transId = "";//订单号
	String productId = "";//商品号
	String price = "";//商品价格
	String orderTime;//订单时间
	/**
	 * Set by openShop to "taobao" or "weidian"; it selects the URL keys in order.ini and the help
	 * page.
	 */
	String shop = "";//淘宝taobao，微店weidian
	int orderStatus;//交易状态
	/**
	 * Read from order.ini and sent unchanged with every order request.
	 */
	int serviceRight = 0;//购买后的服务权限;
	String appUrl = "";//下载地址
	String downCode = "";//下载码

	/**
	 * Shared objects taken once from GlobalCache when the dialog is built.
	 */
	SyncClient syncClient = GlobalCache.syncClient;
	LocalDatabase localDb = GlobalCache.database;
	KeyData keyData = GlobalCache.keyData;
	DebugCls debugLog = GlobalCache.debug;

	public OrderDialog(Context context, Resources resources, Handler handler, CGRect rect){
		super(context, resources, handler, rect);

		// Keeps the design width at 640 and scales the height to the frame's aspect ratio, e.g. a
		// 1080×1920 frame gives 640*1920/1080 = 1137.
		int dialogHeight = (int)(640.0f * frame.height / frame.width);
		setDesignSize(640, dialogHeight);
		setBackgroundImage("word_back.png");

		//标题
		addLabel("自    助   购    买",
			centerRect(center.x, 50, 640, 80),
			Color.BLACK, defaultFontSize, 0);

		//返回首页
		addButton("", 50, 50, 100, 100,
			"btn_backhome.png", "btn_backhome.png", backHomeListener);

		//蓝线
		addImage("blue_line.png", center.x, 100, 640, 5);
		addImage("blue_line.png", center.x, 920-400, 640, 5);

		//订单列表
		listView = new fsListView(makeItemFrame(0, 100, 640, 420));
		listView.rowHeight = (int)scaleValue(70.0f);
		addSubview(listView);
		// The order fields are loaded before the summary list is built. A missing price falls back
		// to "18" and a missing orderStatus to statusNew.
		productId = FileCls.readIni(BaseDB.dataPath + "order.ini", "Order", "productId", "");
		price = FileCls.readIni(BaseDB.dataPath + "order.ini", "Order", "price", "18");
		orderTime = FileCls.readIni(BaseDB.dataPath + "order.ini", "Order", "orderTime", "");
		orderStatus = FileCls.readIni(BaseDB.dataPath + "order.ini", "Order", "orderStatus", statusNew);
		shop = FileCls.readIni(BaseDB.dataPath + "order.ini", "Order", "shop", "");
		serviceRight = FileCls.readIni(BaseDB.dataPath + "order.ini", "Order", "serviceRight", 0);

		// Each entry is "label,value"; fillOrderList splits it on the comma into the two columns.
		List<String> list = new ArrayList<String>();
		list.add("设备ID," + localDb.deviceId);
		list.add("App名称," + GlobalCache.appName);
		list.add("产品ID," + productId);
		list.add("价格," + price + "元");
		list.add("订购时间," + orderTime);
		list.add("状态," + statusText(orderStatus));
		fillOrderList(list);

		//去购买
		taobaoBuyButton = addButton("去淘宝购买",
			center.x, 600, 210, 80,
			"button_n.png", "button_p.png", taobaoBuyListener);

		//取消和我已付款
		addButton("取消交易",
			center.x - 140, 700, 210, 80,
			"button_n.png", "button_p.png", cancelListener);
		addButton("我已付款",
			center.x + 140, 700, 210, 80,
			"button_n.png", "button_p.png", payDoneListener);

		//已付款时购买成功，输入交易单号面板
		panelBack = addImage("green_back70.png", center.x, center.y - 100, 610, 410);
		panelBackBorder = addImage("green_back70.png", center.x, center.y - 100, 609, 409);

		// All three panels share the same 600×400 rectangle over the backing images; applyStatus
		// shows at most one of them.
		payPanel = new fsItemView(centerRect(center.x, center.y - 100, 600, 400), context);
		successPanel = new fsItemView(centerRect(center.x, center.y - 100, 600, 400), context);
		failPanel = new fsItemView(centerRect(center.x, center.y - 100, 600, 400), context);
		addSubview(payPanel);
		addSubview(successPanel);
		addSubview(failPanel);

		//键盘
		addSubview(GlobalCache.keyBoard);
		GlobalCache.keyBoard.setKeyboardType(fsKeyBoard.KEYBOARD_DEFAULT);

		//已付款时的界面
		{
			// The widgets below are added into payPanel, so their coordinates are inside the
			// 600-wide panel, where 300 is the horizontal centre.
			setContainer(payPanel);

			//说明
			fsEdit label = new fsEdit(centerRect(300, 150, 500, 250), context, "", null);
			label.readOnly = true;
			label.addLine("请到淘宝或微店拍好，并付款。付款后，在下面输入订单编号，完成注册。");
			label.addLine("通过自助购买，仅限购买设备上使用。如需在其它设备使用，请联系后再购买。");
			label.addLine("如果购买或使用遇到问题，可联系QQ客服：100000001。");
			addSubview(label);

			addLabel("订单编号", centerRect(150, 210, 150, 50),
				Color.BLACK, defaultFontSize, -1);

			//输入框
			orderNoEdit = new fsEdit(centerRect(350, 210, 250, 50), context, "edit.png", GlobalCache.keyBoard);
			// Tapping the edit clears it through clearTransListener instead of editing the
			// existing text.
			orderNoEdit.onClick = clearTransListener;
			addSubview(orderNoEdit);

			// Pre-fills the order number saved by an earlier submit.
			transId = localDb.getString("TransId", "");
			orderNoEdit.setText(transId);

			//paste
			pasteButton = addButton("粘贴", 530, 210, 100, 60,
				"button_n.png", "button_p.png", pasteListener);

			//找不到订单编号
			addButton("找不到定单编号点这里",
				300, 270, 410, 60, "", "", helpListener);

			//取消/完成
			addButton("未完成",
				170, 340, 210, 80, "button_n.png", "button_p.png", unfinishedListener);
			addButton("完成",
				430, 340, 210, 80, "button_n.png", "button_p.png", submitListener);

			//连接状态灯
			statusLight = addImage("light_garay.png", 550, 340, 39, 39);
			// On each tick of this timer, lightListener repaints statusLight from the connection
			// state.
			new fsTimer(1000, true, lightListener);
		}

		//购买成功界面
		{
			setContainer(successPanel);

			//说明
			fsEdit label = new fsEdit(centerRect(300, 150, 500, 200), context, "", null);
			label.readOnly = true;
			label.addLine("点击“下载正式版”会进入下载网页，输入下载密码即可下载。");
			label.addLine("下载正式版后，请删除此试用版，再安装。");
			label.addLine("如果安装或使用中遇到问题，可以联系QQ客服：100000001。");
			addSubview(label);

			addButton("下载正式版", 300, 250, 210, 80,
				"button_n.png", "button_p.png", downloadListener);

			downCodeLabel = addFormatLabel("下载密码：%s", 200, 320, 300, 30);

			appUrl = FileCls.readIni(BaseDB.dataPath + "order.ini", "Order", "appUrl", "");
			downCode = FileCls.readIni(BaseDB.dataPath + "order.ini", "Order", "downCode", "");
			// The label stays empty when no download code is stored.
			downCodeLabel.text = (downCode == "") ? "" : ("下载密码：" + downCode);
		}

		//购买失败界面
		{
			setContainer(failPanel);

			//说明
			messageEdit = new fsEdit(centerRect(300, 150, 500, 200), context, "", null);
			messageEdit.readOnly = true;
			addSubview(messageEdit);
		}

		//设置按钮状态
		applyStatus(orderStatus);
		
		//处理订单结果
		OrderPoller orderPoller = new OrderPoller();
		// The poller runs on its own thread until the dialog's stopped flag is set.
		Thread t3 = new Thread(orderPoller);
		t3.start();

		//读取产品
		syncClient.buyUrl(productId, handler);
	}

	/**
	 * Rebuilds the summary list from scratch: clear it, then add one row per entry with the label
	 * on the left, the value on the right and a divider line under them.
	 */
	void fillOrderList(List<String> list){
		listView.clear();
		for(int i = 0; i < list.size(); i++){
			String items[] = StrCls.split(list.get(i), ",");
			
			fsItemView item = new fsItemView(makeItemFrame(0, 0, 640, 100), context);
			{
				//左边
				fsLabel label = new fsLabel(makeItemFrame(30, 20, 200, 30));
				label.fontSize = defaultFontSize;
				label.text = items[0];
				item.addSubview(label);
				
				//右边
				label = new fsLabel(makeItemFrame(200, 20, 440, 30));
				label.fontSize = defaultFontSize;
				label.text = items[1];
				item.addSubview(label);
				
				//下面线
				fsImage line = new fsImage(makeItemFrame(20, 55, 600, 10));
				line.show(resources, "line_70.png");
				item.addSubview(line);
			}
			listView.addItem(item);
		}
	}
	
	/**
	 * Any value outside 0 to 4 yields "未知".
	 */
	String statusText(int orderStatus){
		if(orderStatus == statusNew){
			return "新订单";
		}
		else if(orderStatus == statusWaitPay){
			return "等待付款";
		}
		else if(orderStatus == statusWaitConfirm){
			return "等待交易确认";
		}
		else if(orderStatus == statusSuccess){
			return "交易成功";
		}
		else if(orderStatus == statusUnpaid){
			return "未付款";
		}
		
		return "未知";
	}

	/**
	 * Persists the new status before changing any views, so a reopened dialog shows the same
	 * panel. Each branch sets every overlay's visibility explicitly, so the order in which
	 * statuses arrive does not matter.
	 */
	void applyStatus(int status){
		orderStatus = status;
		FileCls.writeIni(BaseDB.dataPath + "order.ini",
			"Order", "orderStatus", orderStatus);
		
		if(orderStatus == statusNew){
			//新订单
			panelBack.visible = false;
			panelBackBorder.visible = false;
			payPanel.visible = false;
			successPanel.visible = false;
			failPanel.visible = false;
			GlobalCache.keyBoard.visible = false;
		}
		else if(orderStatus == statusWaitPay){
			//等待付款
			panelBack.visible = true;
			panelBackBorder.visible = true;
			payPanel.visible = true;
			successPanel.visible = false;
			failPanel.visible = false;

			// The keyboard and paste button appear only while no order number is entered, so a
			// pre-filled number is not hidden under them.
			if(orderNoEdit.getText().equals("")){
				GlobalCache.keyBoard.visible = true;
				pasteButton.visible = true;
			}
			else{
				GlobalCache.keyBoard.visible = false;
				pasteButton.visible = false;
			}
		}
		else if(orderStatus == statusSuccess){
			//交易成功
			panelBack.visible = true;
			panelBackBorder.visible = true;
			payPanel.visible = false;
			successPanel.visible = true;
			failPanel.visible = false;
			GlobalCache.keyBoard.visible = false;
		}
		else{
			// This branch covers statusWaitConfirm, statusUnpaid and any other value. For other
			// values messageEdit keeps whatever text it already had.
			if(orderStatus == statusWaitConfirm){
				messageEdit.setText(
					"如果你已付款，请稍等，当你在淘宝或微店拍下的宝贝变成已发货状态时，此订单也会同时完成。\n" +
					"如果你未付款，请前往我们的淘宝店或微店付款，后重新输入订单编号。\n" +
					"23:00以后的订单，需等到第二天早上9:00才会处理。\n" +
					"如果有问题可联系QQ客服：100000001。");
			}
			else if(orderStatus == statusUnpaid){
				messageEdit.setText("未找到你的交易订单，请联系QQ客服：100000001。");
			}

			//交易失败或未付款
			panelBack.visible = true;
			panelBackBorder.visible = true;
			payPanel.visible = false;
			successPanel.visible = false;
			failPanel.visible = true;
			GlobalCache.keyBoard.visible = false;
		}
	}

	/**
	 * Hides the panels and backing images but leaves the keyboard's visibility as it was.
	 */
	View.OnClickListener resetViewsListener = new View.OnClickListener(){
		public void onClick(View v){
			try
			{
				panelBack.visible = false;
				panelBackBorder.visible = false;
				payPanel.visible = false;
				successPanel.visible = false;
				failPanel.visible = false;
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Enters the waiting-for-payment state directly, which opens payPanel without visiting a shop
	 * page.
	 */
	View.OnClickListener payDoneListener = new View.OnClickListener(){
		public void onClick(View v){
			try
			{
				applyStatus(statusWaitPay);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener taobaoBuyListener = new View.OnClickListener(){
		public void onClick(View v){
			try
			{
				openShop("taobao", productId);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener weidianBuyListener = new View.OnClickListener(){
		public void onClick(View v){
			try
			{
				openShop("weidian", productId);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Records the chosen shop and moves to statusWaitPay before opening the page, so returning to
	 * the app shows the order-number panel.
	 */
	void openShop(String shop, String productId){
		//已下单
		this.shop = shop;
		FileCls.writeIni(BaseDB.dataPath + "order.ini", "Order", "shop", shop);
		applyStatus(statusWaitPay);

		//打开店铺页面
		String urlKey;
		// A productId containing ".ab" after its first character selects the "Url2" key, e.g.
		// "x.ab" gives index 1 and "taobaoUrl2". An index of 0 or -1 selects "Url1".
		if(productId.indexOf(".ab") > 0){
			urlKey = shop + "Url2";
		}
		else{
			urlKey = shop + "Url1";
		}
		
		String itemUrl = FileCls.readIni(BaseDB.dataPath + "order.ini", "Order", urlKey, "");
		// When reply 214 has not stored a URL for this key, the shop's fixed URL from GlobalCache
		// is opened instead.
		if(!StrCls.isEmpty(itemUrl)){
			sendMessage(handler, GlobalCache.MSG_OPEN_URL, itemUrl);
		}
		else{
			if(shop.equals("weidian")){
				sendMessage(handler, GlobalCache.MSG_OPEN_URL, GlobalCache.weidianUrl);
			}
			else{
				sendMessage(handler, GlobalCache.MSG_OPEN_URL, GlobalCache.taobaoUrl);
			}
		}
	}

	View.OnClickListener unfinishedListener = new View.OnClickListener(){
		public void onClick(View v){
			try
			{
				//新订单
				applyStatus(statusNew);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Resets to statusNew before closing, so the next opening starts with no overlay.
	 */
	View.OnClickListener cancelListener = new View.OnClickListener(){
		public void onClick(View v){
			try
			{
				//新订单
				applyStatus(statusNew);

				close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Attached to the "注册成功" message, so dismissing it ends the process.
	 */
	View.OnClickListener exitListener = new View.OnClickListener(){
		public void onClick(View v){
			try
			{
				System.exit(0);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * The paste request goes to the handler. ClipboardChecker then waits for
	 * GlobalCache.clipboardText to be filled and copies it into the edit.
	 */
	View.OnClickListener pasteListener = new View.OnClickListener(){
		public void onClick(View v){
			try
			{
				sendMessage(handler, GlobalCache.MSG_PASTE, "");
				pasteButton.visible = false;

				//键盘
				GlobalCache.keyBoard.visible = false;

				//检查剪切板的线程
				ClipboardChecker clipboardChecker = new ClipboardChecker();
				Thread thread = new Thread(clipboardChecker);
				thread.start();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener backHomeListener = new View.OnClickListener(){
		public void onClick(View v){
			try
			{
				close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Also clears the keyboard's own text, so the next keystrokes don't bring back the old number.
	 */
	View.OnClickListener clearTransListener = new View.OnClickListener(){
		public void onClick(View v){
			try
			{
				//清除订单号
				pasteButton.visible = true;
				orderNoEdit.setText("");
				GlobalCache.keyBoard.text = "";
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Checks run in order, and only the first failure is reported: empty, wrong length,
	 * non-alphanumeric, then no server connection.
	 */
	View.OnClickListener submitListener = new View.OnClickListener(){
		public void onClick(View v){
			try{
				String transId = orderNoEdit.getText().trim();

				if(transId.length() == 0){
					showMessage("请输入订单编号", null);
				}
				else if(transId.length() < 10 || transId.length() > 16){
					showMessage("订单编号格式错误", null);
				}
				else if(!StrCls.isAlphaNumeric(transId)){
					showMessage("订单编号格式错误", null);
				}
				else if(!syncClient.connected){
					showMessage("连接服务器失败，请确认网络是否正常，并重新运行APP再尝试。", null);
				}
				else{
					showWaiting("请等待...");

					// Stored before the request is sent, so OrderPoller can resend this number if
					// the reply is statusWaitConfirm.
					OrderDialog.this.transId = transId;
					localDb.setString("TransId", transId);
					
					syncClient.order(transId, productId, price, shop, serviceRight, handler);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener downloadListener = new View.OnClickListener(){
		public void onClick(View v){
			try
			{
				sendMessage(handler, GlobalCache.MSG_OPEN_URL, appUrl);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener helpListener = new View.OnClickListener(){
		public void onClick(View v){
			try
			{
				if(shop.equals("weidian")){
					sendMessage(handler, GlobalCache.MSG_OPEN_URL, "http://help.example/order/weidian.html");
				}
				else{
					sendMessage(handler, GlobalCache.MSG_OPEN_URL, "http://help.example/order/taobao.html");
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Callback for the fsTimer started in the constructor.
	 */
	View.OnClickListener lightListener = new View.OnClickListener(){
		public void onClick(View v){
			try
			{
				if(syncClient.connected){
					statusLight.show(resources, "light_green.png");
				}
				else{
					statusLight.show(resources, "light_garay.png");
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returns true only for reply 213, which this dialog consumes. Reply 214 is handled here but
	 * still returns false.
	 */
	@Override
	public boolean handleServerReply(int msgId, String msg){
		//214|taobaoUrl1|taobaoUrl2|weidianUrl1|weidianUrl2|
		if(msgId == 214){
			// Missing fields are expected to come back empty rather than absent, since indexes up
			// to 4 are read without a length check.
			String items[] = StrCls.split(msg, "|", 10);

			if(!StrCls.isEmpty(items[1])){
				FileCls.writeIni(BaseDB.dataPath + "order.ini",
					"Order",
					"taobaoUrl1", items[1]);
			}
			if(!StrCls.isEmpty(items[2])){
				FileCls.writeIni(BaseDB.dataPath + "order.ini",
					"Order",
					"taobaoUrl2", items[2]);
			}
			if(!StrCls.isEmpty(items[3])){
				FileCls.writeIni(BaseDB.dataPath + "order.ini",
					"Order",
					"weidianUrl1", items[3]);
			}
			if(!StrCls.isEmpty(items[4])){
				FileCls.writeIni(BaseDB.dataPath + "order.ini",
					"Order",
					"weidianUrl2", items[4]);
			}
		}

		//213|result|orderStatus|serviceRight|appUrl|downCode|
		if(msgId == 213){
			hideWaiting();

			// An empty reply is treated as a failed order without being parsed.
			if(msg.equals("")){
				showMessage("订单生成失败", null);
				return true;
			}

			String items[] = StrCls.split(msg, "|", 10);

			// On "fail", field 3 holds the server's error text, and a generic message is shown
			// when it is empty.
			if(items[0].equals("fail")){
				if(StrCls.isEmpty(items[3])){
					showMessage("订单生成失败", null);
				}
				else{
					showMessage(items[3], null);
				}
			}
			else if(items[0].equals("success")){
				// On "success", fields 1 to 4 are the status, service right, download URL and
				// download code.
				int orderStatus = StrCls.toInt(items[1]);
				int serviceRight = StrCls.toInt(items[2]);
				appUrl = items[3];
				downCode = items[4];

				//成功
				if(orderStatus == statusWaitConfirm){
					applyStatus(orderStatus);
				}
				else if(orderStatus == statusUnpaid){
					applyStatus(orderStatus);
				}
				else if(orderStatus == statusSuccess){
					// Registers with the number currently in the edit. It then deletes order.ini,
					// so stored shop URLs and the order state fall back to defaults on the next
					// opening.
					registerService(orderNoEdit.getText(), serviceRight);
					FileCls.deleteFile(BaseDB.dataPath + "order.ini");
				}
				else{
					showMessage("未知错误", null);
				}
			}
			else{
				showMessage("订单生成失败", null);
			}

			return true;
		}

		return false;
	}

	/**
	 * Accepts rights from 0 to 8191 (1024*8 is exclusive). The right is written to both localDb
	 * and keyData, and the outcome is uploaded as a log either way.
	 */
	void registerService(String orderTransId, int serviceRight){
		if((serviceRight >= 0 && serviceRight < 1024 * 8)){
			localDb.setServiceRight(serviceRight);
			keyData.setServiceRight(serviceRight);
			
			showMessage("注册成功", exitListener);

			String message = String.format(
				"[Order]Register success:[transId:%s,serviceRight:%d]",
				orderTransId, serviceRight);
			syncClient.uploadLog("Register", message);
			localDb.writeLog(message);
		}
		else{
			showMessage("注册失败", null);

			String message = String.format(
				"[Order]Register failed:[transId:%s]",
				orderTransId);
			syncClient.uploadLog("Register", message);
		}
	}

	//剪切板监测模块
	class ClipboardChecker implements Runnable
	{
		/**
		 * Polls up to 50 times at 20 ms, so it gives up after about one second if no clipboard
		 * text arrives.
		 */
		public void run(){
			for(int i = 0; i < 50; i++){
				try{
					Thread.sleep(20);
					if(!GlobalCache.clipboardText.equals("")){
						// Clipboard text equal to the device ID is ignored, but it still ends the
						// wait.
						if(!GlobalCache.clipboardText.equals(keyData.getDeviceId())){
							orderNoEdit.setText(GlobalCache.clipboardText);
							GlobalCache.keyBoard.text = GlobalCache.clipboardText;
						}

						break;
					}
				}
				catch(Exception e){
					e.printStackTrace();
					break;
				}
			}
		}
	}

	//订单模块
	class OrderPoller implements Runnable
	{
		/**
		 * Every 30 seconds, while the status is statusWaitConfirm and an order number exists, this
		 * resends the same order request that submitListener sends. The reply then reaches
		 * handleServerReply.
		 */
		public void run(){
			try{
				while(!stopped){
					if(orderStatus == statusWaitConfirm && !StrCls.isEmpty(transId)){
						syncClient.order(transId, productId, price, shop, serviceRight, handler);
					}
					sleepSeconds(30);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		/**
		 * Sleeps in 100 ms steps, second*10 of them, e.g. 30 gives 300 steps, about 30 seconds.
		 */
		protected boolean sleepSeconds(int second) throws InterruptedException{
			for(int i = 0; i < second * 10; i++){
				Thread.sleep(100);
			}

			return true;
		}
	}
}
