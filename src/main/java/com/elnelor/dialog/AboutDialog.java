/*
 * Builds the registration screen: it shows the app version and device ID, takes an order number
 * typed or pasted into snEdit, registers it, lets the user pick a DNS entry and shows a light for
 * the server connection. Registration takes one of three routes chosen from the entered text.
 * "000000" clears the local registration and calls register; codes of 10 to 17 characters go to
 * the server through order2; anything else is decrypted locally against the device ID. Server
 * replies come back through handleServerReply, which reads snEdit again, so the field must still
 * hold the submitted text when the reply arrives. A success stores the service right in both
 * LocalDatabase and KeyData and saves the code under "SN".
 */
package com.elnelor.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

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
import com.elnelor.fsui.fsKeyBoard;
import com.elnelor.fsui.fsTimer;

import java.util.Date;

public class AboutDialog extends BaseDialog {

	/**
	 * The order-number field; its text is read again in handleServerReply and
	 * activateRegistration, not only when the user taps register.
	 */
	fsEdit snEdit;
	fsButton pasteButton, registerButton, dnsButton,backButton;
	/**
	 * Swapped between the green and grey images by statusTickListener as syncClient.connected
	 * changes.
	 */
	fsImage statusLight=null;
	/**
	 * The sync client, database, key data and debug log are the shared GlobalCache instances,
	 * taken once in the constructor.
	 */
	SyncClient syncClient;
	LocalDatabase localDatabase;
	KeyData	keyData;
	DebugCls debugLog;
	/**
	 * Filled from field 3 of a successful order reply and read by copyShareListener, which sends
	 * it only when it is non-empty.
	 */
	String shareCode;
	/**
	 * Field 4 of a successful order reply; it is appended to the confirm text, so it stays empty
	 * until one reply has arrived.
	 */
	String orderNote = "";
	
	public AboutDialog(Context context, Resources res, Handler handler, CGRect r){
		super(context, res, handler ,r);
		
		syncClient = GlobalCache.syncClient;
		localDatabase =  GlobalCache.database;
		keyData = GlobalCache.keyData;
		debugLog = GlobalCache.debug;
		
		// Fixes the design width at 640 and scales the height to the frame's aspect ratio, so all
		// the coordinates below are in a 640-wide space; a 1080x1920 frame gives 640*1920/1080 =
		// 1137.
		int dialogHeight = (int) (640.0F * frame.height / frame.width);
		setDesignSize(640,dialogHeight);
		//加载背景图片
		setBackgroundImage("word_back.png"); 
		
		//加载公司LOGO图片
		if (!GlobalCache.hideLogo){
			addImage("ch_youle_title.png", center.x, center.y-350, 400, 100);
			addImage("subtitle.png", center.x, center.y-280, 500, 60);
		}
		
		//app version
		addLabel( "V "+ GlobalCache.getVersion(),centerRect(center.x , center.y-230 , 150 , 50),Color.BLACK,defaultFontSize ,Color.WHITE);
		
		//显示DID
		String did = keyData.getDeviceId();
		// The device ID shown here is the same value copyListener sends and SnPollTask refuses to
		// paste back into the order field.
		addLabel( "ID:"+did,centerRect(center.x-40 , center.y-150 , 510 , 50),Color.BLACK, 20 ,Color.WHITE);
		addButton("复制", 580, center.y-150, 100, 60, "button_n.png", "button_p.png",copyListener);
		
		//加载订单号Edit
		addLabel( "订单号",centerRect(90 , center.y-50 , 150 , 50),Color.BLACK , defaultFontSize ,Color.WHITE);
		snEdit = new fsEdit(centerRect(center.x , center.y-50 , 410 , 50),context, "edit.png",GlobalCache.keyBoard);
		snEdit.onClick = editClickListener;
		addSubview(snEdit);
		
		// Restores the last registered code. An empty result also decides below whether the
		// keyboard and paste button start visible.
		String sn = localDatabase.getString("SN", ""); 
		snEdit.setText(sn);

		//加载粘贴button
		pasteButton = addButton("粘贴", 580, center.y-50, 100, 60, "button_n.png", "button_p.png",pasteListener);
		//加载注册button
		registerButton = addButton("注册", center.x, center.y+50, 210, 80, "button_n.png", "button_p.png",registerListener);
		
		//status
		statusLight = addImage("light_garay.png",center.x-150, center.y+50, 39, 39);
		// The timer receives statusTickListener, which refreshes the status light and the DNS
		// button's enabled state.
		new fsTimer(1000,true,statusTickListener);
		
		//dns
		String activeDns = syncClient.getActiveDns();
		// The button's label is the DNS choice itself: dnsSwitchListener cycles it and
		// applyDnsListener saves whatever label it holds.
		dnsButton = addButton(activeDns, center.x, center.y+150, 210, 80, "button_n.png", "button_p.png",dnsSwitchListener);
		dnsButton.setEnabled(true);
		
		//加载返回button
		backButton = addButton("返回", center.x, frame.maxY()-100, 210, 80, "button_n.png", "button_p.png",applyDnsListener);
		
		//附属文字 
		addLabel("      感谢您对我们的支持，如果您有建议或意见可以联系",30 , center.y+220 , 600 , 180);
		addLabel("QQ客服：100000001。",30 , center.y+250 , 600 , 180);		
		
		GlobalCache.keyBoard.setKeyboardType(fsKeyBoard.KEYBOARD_DIGIT);

		
		// With no saved code the digit keyboard and paste button open at once for entry; with a
		// saved code both start hidden.
		if (snEdit.getText().equals("")){
			GlobalCache.keyBoard.visible = true;
			pasteButton.visible = true;
		}else{
			GlobalCache.keyBoard.visible = false;
			pasteButton.visible = false;
		}
		addSubview(GlobalCache.keyBoard);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back first hides the shared keyboard, but the key is still passed to BaseDialog, so the
		// dialog's own back handling runs as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (GlobalCache.keyBoard.visible == true) {
				GlobalCache.keyBoard.visible = false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	View.OnClickListener dnsSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
			try{
				// The cycle is DNS1 to DNS2 to DNS3 and back to DNS1, and any other label restarts
				// at DNS1.
				String ddns = dnsButton.text;
				if (ddns.equals("DNS1"))
					ddns = "DNS2";
				else if (ddns.equals("DNS2"))
					ddns = "DNS3";
				else
					ddns = "DNS1";
				
				
				dnsButton.text = ddns;
				
				// The back button doubles as an apply button: its label turns to "更新DNS" only
				// while the chosen entry differs from the active one, and applyDnsListener tests
				// that label.
				if (!ddns.equals(syncClient.getActiveDns())){
					backButton.text = "更新DNS";
				}else{
					backButton.text = "关闭";
				}
		    
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	};
	View.OnClickListener applyDnsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            try{
            	
				if (backButton.text.equals("更新DNS")) {
					//保存被启动的DNS
					String targetString = LocalDatabase.dataPath + "user.ini";
					// The chosen label goes to the activeDDNS key of the System section in
					// user.ini, and then the process exits at once.
					FileCls.writeIni(targetString, "System", "activeDDNS", dnsButton.text);
					System.exit(0);
				}else{
					close();
				}
				        	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	View.OnClickListener copyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				sendMessage(handler, GlobalCache.MSG_COPY, keyData.getDeviceId());
				showToast("复制成功");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Tapping the order field brings back the paste button that pasteListener or a saved code hid.
	 */
	View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            try{
            	pasteButton.visible  = true;	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	View.OnClickListener registerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
			try{
				// While offline it starts a reconnect and explains instead of registering.
				// Characters 11 and 12 of the formatted time are read as the hour, and before 8 a
				// maintenance message is shown.
				if (syncClient.connected == false){//未连接上服务器
					syncClient.reconnect();
					
					String hourString = StrCls.formatDateTime(new Date()).substring(11,13);
					if (StrCls.toInt(hourString) < 8)
						showMessage("系统维护中，请在8:00以后再注册。如有疑问请在9:00以后联系客服。", null);
					else
						showMessage("连接服务器失败，请重新运行APP再尝试。或联系客服帮您解决。", null);
				}else{
					// The trimmed input is passed through filterInput and written back, so the
					// field shows exactly the text that is checked and later re-read in
					// handleServerReply.
					String sn = snEdit.getText().trim();
					sn = localDatabase.filterInput(sn);
					snEdit.setText(sn);
					// Input of 64 or more characters takes no action at all.
					if (sn.length()<64)
					{
						// "000000" clears the local right and SN first; handleServerReply then
						// sees the same text in snEdit and reports the unbinding result rather
						// than a registration.
						if (sn.equals("000000")) {
							unregisterDevice();
							syncClient.register(sn,handler);
						}else{
							showConfirm("提示","1个订单号只能注册1个设备，确认要在这台设备上注册吗？"+orderNote, confirmRegisterListener, null);
						}
					}
				}
		    
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	};

	View.OnClickListener statusTickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
			try{
				if (syncClient.connected == true){
					statusLight.show(resources, "light_green.png");
					
					dnsButton.setEnabled(true);
					
				}
				else{
					statusLight.show(resources, "light_garay.png");
					
					dnsButton.setEnabled(false);
					
				}
		    
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	};
	
	View.OnClickListener copyShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
	
			try{
				if (StrCls.isEmpty(shareCode)==false){
					sendMessage(handler, GlobalCache.MSG_SHARE, shareCode);
				}
		    
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	};
	View.OnClickListener confirmRegisterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
	
			try{
			
				String sn = snEdit.getText().trim();
				// Lengths 10 to 17 are treated as order numbers and sent to the server behind a
				// waiting indicator. Any other length, say 8 or 20 characters, is taken as a
				// serial and decoded on the device.
				if (sn.length() < 10 || sn.length() >17){
					registerBySerial(sn);
				}
				else
				{
					showWaiting("请等待...");
					syncClient.order2(sn,handler);
				}
		    
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	};
	
	

	/*
	 * 退出程序
	 */
	View.OnClickListener exitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			try{
				System.exit(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    };
	
	
	
	View.OnClickListener pasteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			try {
				sendMessage(handler, GlobalCache.MSG_PASTE,"");
				// The keyboard and paste button are hidden before the poll starts, because the
				// pasted text is expected to arrive through GlobalCache.clipboardText.
				pasteButton.visible = false;
				GlobalCache.keyBoard.visible = false;
				SnPollTask task = new SnPollTask();
		        Thread thread = new Thread(task);
		        thread.start();					
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    };
	
	// Waits for the clipboard text and puts it into the order number field
	class SnPollTask implements Runnable {
		 public SnPollTask() {
		   }
		 @Override
		 public void run() {
			    // The poll checks every 20 ms for at most 50 rounds, about one second, and stops
			    // at the first non-empty clipboard text.
			    for (int i=0;i<50;i++){
			    	try {
					    Thread.sleep(20L);
					    if (!GlobalCache.clipboardText.equals("")) {
							// A clipboard that still holds the device ID copied from this dialog
							// is ignored and is not pasted as an order number.
							if (!GlobalCache.clipboardText.equals(keyData.getDeviceId())) {
								snEdit.setText(GlobalCache.clipboardText);
								GlobalCache.keyBoard.text = GlobalCache.clipboardText;
							}  
							return;
					    }
					    
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
			    }
	   }
	 }
	
	/**
	 * Returns false only for other command codes and for a successful 215 reply; every other
	 * handled outcome returns true.
	 */
	@Override
	public boolean handleServerReply(int cmd,String err) {
		boolean bResult=true;
		
		if (cmd == 212) {
			hideWaiting();
			
			// With "000000" in the field, an empty err means failure and anything else means the
			// unbinding succeeded, and exitListener is passed to that message.
			if (snEdit.getText().equals("000000")){//删除 
				if (err.equals("")) {
					showMessage("操作失败", null);
				}else{
					showMessage("解除绑定成功", exitListener);
				}
			}
			else if (err.equals("")) {
				showMessage("注册失败", null);
			}else{
				// For a normal code a non-empty err is parsed as the service right and checked by
				// activateRegistration.
				activateRegistration(snEdit.getText(), StrCls.toInt(err));
			}
		}else if (cmd == 215) {
			hideWaiting();
			
			if (err.equals("")){
				showMessage("连接服务器失败", null);
				return bResult;
			}
			
			// A 215 reply is "|"-separated text: field 0 is fail or success, and on success fields
			// 1 to 4 are status, service right, share code and order note. On fail, field 3 holds
			// the message to show.
			String strArray[]=StrCls.split(err, "|",10);
			if (strArray[0].equals("fail")) {
				if (StrCls.isEmpty(strArray[3]))
					showMessage("注册失败", null);
				else
					showMessage(strArray[3], null);

				return true;
			}else if (strArray[0].equals("success")) {
				
				int status = StrCls.toInt(strArray[1]);
				int serviceRight = StrCls.toInt(strArray[2]);
				shareCode = strArray[3];
				orderNote = strArray[4];
					
				// Only a status equal to OrderDialog.statusSuccess grants the right; other
				// statuses show the unpaid message.
				if (status == OrderDialog.statusSuccess)
					activateRegistration(snEdit.getText(),serviceRight);
				else
					showMessage("您未付款，请到淘宝店铺付款，如有问题可联系QQ客服", null);
				return false;
			}else
				showMessage("注册失败", null);
			
		}
		else
			bResult = false;
		
		return bResult;
	}
	
	void activateRegistration(String order,int serviceRight){
		// Accepted rights are 0 to 8191, so 8192 or a negative value is rejected and only logged
		// to the server.
		if (serviceRight <0 || serviceRight >= 8192){
			showMessage("注册失败", null);
			syncClient.uploadLog("Register", String.format("[Order]Register failed:[transId:%s]",order));
		}else{
			// The right is written to both the database and keyData, and the order is saved as SN,
			// which the constructor shows on the next opening.
			localDatabase.setServiceRight(serviceRight);
			keyData.setServiceRight(serviceRight);
			localDatabase.setString("SN", order);
			showMessage("注册成功", exitListener);
			
			String log = String.format("[Order]Register success:[transId:%s,serviceRight:%d]",order,serviceRight);
			syncClient.uploadLog("Register",log);
			localDatabase.writeLog(log);

		}
	}
	/**
	 * Resets the right to 0 in both stores and clears SN, so the next opening starts with an empty
	 * field and the keyboard open.
	 */
	void unregisterDevice() {
		localDatabase.setServiceRight(0);
		keyData.setServiceRight(0);
		localDatabase.setString("SN", "");

		String log = String.format("[Order]UnRegister");
		syncClient.uploadLog("UnRegister",log);
		localDatabase.writeLog(log);
	}
	void registerBySerial(String sn) {
		String did = keyData.getDeviceId();
		// The serial is decrypted with the device ID as key, so a serial only decodes correctly on
		// the device it was made for.
		String xidea = StrCls.decrypt(sn, did, true);
		
		// The decrypted text must split into exactly three comma fields; field 1 holds the service
		// right, with the same 0 to 8191 range as order registration.
		String ret[]=StrCls.split(xidea,",");
		if (ret.length!= 3)
		{
			showMessage("注册失败", null);
			syncClient.uploadLog("Register", String.format("[SN]Register failed:%s[regId:%s]",sn,did));
		}else{
			int serviceRight = StrCls.toInt(ret[1]);
			if (serviceRight <0 || serviceRight >= 8192){
				showMessage("注册失败", null);
				syncClient.uploadLog("Register", String.format("[SN]Register failed:%s[regId:%s]",sn,did));
			}else{
				localDatabase.setServiceRight(serviceRight);
				keyData.setServiceRight(serviceRight);
				localDatabase.setString("SN", sn);
				showMessage("注册成功", exitListener);
				
				String log = String.format("[SN]Register success:%s[regId:%s,serviceRight:%d]",sn,did,serviceRight);
				syncClient.uploadLog("Register",log);
				localDatabase.writeLog(log);
			}
		}

	}
	
}
