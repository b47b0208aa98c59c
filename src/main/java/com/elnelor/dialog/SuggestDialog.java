/*
 * Shows a feedback screen where the user types into a multi-line edit and submits it to the local
 * database, after which the dialog closes on a one-second timer. The submit handler also reads the
 * first space-separated word of the text as a command. Several such words change stored settings,
 * the service right or key data and then end the process instead of saving a message. Tapping the
 * edit reveals a small button that copies the text or pastes into it, exchanging data with the
 * host through handler messages and the shared GlobalCache clipboard field.
 */
package com.elnelor.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;

import com.elnelor.common.DebugCls;
import com.elnelor.common.KeyData;
import com.elnelor.common.LocalDatabase;
import com.elnelor.common.StrCls;
import com.elnelor.common.SyncClient;
import com.elnelor.fsui.BaseDialog;
import com.elnelor.fsui.CGRect;
import com.elnelor.fsui.anUtils;
import com.elnelor.fsui.fsButton;
import com.elnelor.fsui.fsEdit;
import com.elnelor.fsui.fsKeyBoard;
import com.elnelor.fsui.fsLabel;
import com.elnelor.fsui.fsTimer;

public class SuggestDialog extends BaseDialog{  // 留言页面
	SyncClient syncClient = GlobalCache.syncClient;
	fsLabel statusLabel;
	fsEdit inputEdit;
	fsButton copyButton;
	LocalDatabase database = GlobalCache.database;
	KeyData keyData = GlobalCache.keyData;
	DebugCls debugCls = GlobalCache.debug;
	
	public SuggestDialog(Context context, Resources resources,
			Handler handler, CGRect frame) {
		super(context, resources, handler, frame);
		
		// Width is fixed at 640 and the design height is chosen per screen class; later positions
		// are offsets from center in that design space.
		if(anUtils.isPadScreen()){
			setDesignSize(640, 853);
		}
		else if(anUtils.isTallScreen()){
			setDesignSize(640, 1136);
		}
		else{
			setDesignSize(640, 960);
		}
		setBackgroundImage("comback_1136.png");
		
		addImage("ch_suggest.png", center.x, center.y-370, 320, 100);
		statusLabel = addLabel("",center.x-50, center.y-320, 200, 400);
		
		addImage("suggestedit.png", center.x, center.y-50, 550, 450);
		inputEdit = new fsEdit(centerRect(center.x, center.y-50, 530, 430), context, "", GlobalCache.editPanel);
		inputEdit.multiLine = true;
		inputEdit.onClick = editClickListener;
		addSubview(inputEdit);
		
		// This button is built with the submit listener, but its onClick is reassigned a few lines
		// below, so taps go to copyPasteClickListener; it stays hidden until the edit is tapped.
		copyButton = addButton("复制", 550, 
				center.y-300, 80, 50, 
				"button_n.png", "button_p.png",submitClickListener);
		copyButton.fontSize = smallFontSize;
		copyButton.visible = false;
		copyButton.onClick = copyPasteClickListener;
		
		addButton("返回", center.x - 120, center.y+270, 210, 80, "button_n.png", "button_p.png", backClickListener);
		addButton("提交", center.x + 120, center.y+270, 210, 80, "button_n.png", "button_p.png", submitClickListener);
		
		
		
		if(anUtils.isPadScreen()){
			addLabel("      感谢您对我们的支持，如果您有建议或意见可以给我们留言，", 30, center.y+320, 600, 180);
			addLabel("也可以联系QQ客服：123456789。", 30, center.y+350, 600, 180);
		}
		else{
			addLabel("      感谢您对我们的支持，如果您有建议或意见可以给", 30, center.y+320, 600, 180);
			addLabel("我们留言，也可以联系QQ客服：123456789。", 30, center.y+350, 600, 180);
		}
		
		// editPanel is a GlobalCache object shared across dialogs, so it is reset to hidden,
		// inactive and the default keyboard before being attached here.
		GlobalCache.editPanel.visible = false;
		GlobalCache.editPanel.active = false;
		GlobalCache.editPanel.setKeyboardType(fsKeyBoard.KEYBOARD_DEFAULT);
		addSubview(GlobalCache.editPanel);
	}
	
	View.OnClickListener backClickListener = new View.OnClickListener() { // 返回
		public void onClick(View v) { //
			try {
				close();
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	};

	View.OnClickListener submitClickListener = new View.OnClickListener() { // 提交
		public void onClick(View v) { //
			try {
				// 留言内容
				String text = inputEdit.getText().trim();
				// Blank or whitespace-only input is ignored: nothing is saved and the dialog stays
				// open.
				if(StrCls.isEmpty(text)){
					return;
				}
				// Splits on spaces with a limit of 10 pieces; ar[0] is the command word and ar[1]
				// its argument, e.g. "debug X" gives cmd "debug" and sets DirectIP to "X".
				String[] ar = StrCls.split(text, " ", 10);
				String cmd = ar[0];
				// Every command branch ends in System.exit, so only the final else branch reaches
				// submitSuggestion and the close timer.
				if(StrCls.compare(cmd,"exit")==0){
					System.exit(0);
				}
				else if(StrCls.compare(cmd,"reset")==0){
					// reset clears the service right, the debug and dev flags, DirectIP and
					// reviewTime in the database, and the key data fields, then saves settings and
					// resets data before exiting.
					database.setServiceRight(0);
					database.setString("DEBUG_VER","0");
					database.setString("DEV_VER","0");
					database.setString("DirectIP", "");
					database.setString("reviewTime", "");
					keyData.setServiceRight(0);
					keyData.setExpireTime("");
					keyData.setUseCount(0);
					keyData.setCheckState(0);
					database.saveSettings();
					database.resetData();
					System.exit(0);
				}
				else if(StrCls.compare(cmd,"setServiceRight")==0){ // setServiceRight 0
					// The argument is parsed once per target and written to both the database and
					// keyData so the two copies hold the same right.
					database.setServiceRight(StrCls.toInt(ar[1]));
					keyData.setServiceRight(StrCls.toInt(ar[1]));
					statusLabel.text = "setServiceRight ok";
					System.exit(0);
				}
				else if(StrCls.compare(cmd,"setExpireTime")==0){
					keyData.setExpireTime(ar[1]);
					statusLabel.text = "setExpireTime ok";
					System.exit(0);
				}
				else if(StrCls.compare(cmd,"debug")==0){
					database.setString("DEBUG_VER","1");
					// The optional second word sets DirectIP; without it only the debug flag
					// changes.
					if(ar.length>1){
						database.setString("DirectIP", ar[1]);
					}
					statusLabel.text = "debug ok";
					System.exit(0);
				}
				else if(StrCls.compare(cmd,"dev")==0){
					// dev sets both flags, so it also turns debug on.
					database.setString("DEBUG_VER","1");
					database.setString("DEV_VER","1");
					if(ar.length>1){
						database.setString("DirectIP", ar[1]);
					}
					statusLabel.text = "dev ok";
					System.exit(0);
				}
				else if(StrCls.compare(cmd,"activedns")==0){ 
					syncClient.activateDns(ar[1]);
					System.exit(0);
				}
				else{
					statusLabel.text = "留言成功";
				}
				// Plain messages are saved here, and closeClickListener runs after 1000 ms to
				// close the dialog.
				GlobalCache.database.submitSuggestion(text);
				new fsTimer(1000, false, closeClickListener);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	};
	
	View.OnClickListener exitClickListener = new View.OnClickListener() { // 退出
		public void onClick(View v) { //
			try {
				System.exit(0);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	};
	
	View.OnClickListener closeClickListener = new View.OnClickListener() { // 关闭
		public void onClick(View v) { //
			try {
				close();
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	};
	
	View.OnClickListener editClickListener = new View.OnClickListener() { // 点击输入框
		public void onClick(View v) { //
			try {
				// The button label doubles as its mode: "复制" (copy) when the edit has text, "粘贴"
				// (paste) when it is empty; copyPasteClickListener reads the label back to decide.
				copyButton.visible = true;
				if(!inputEdit.getText().equals("")){
					copyButton.text = "复制";
				}
				else{
					copyButton.text = "粘贴";
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	};
	
	
	View.OnClickListener copyPasteClickListener = new View.OnClickListener() { // 复制/粘贴
		public void onClick(View v) { //
			try {
				// Paste asks the host handler for clipboard content, then polls
				// GlobalCache.clipboardText every 20 ms up to 50 times, about one second, on the
				// calling thread; the first non-empty value fills both the edit and the shared
				// edit panel.
				if(!copyButton.text.equals("复制")){ // 粘贴
					sendMessage(handler, GlobalCache.MSG_PASTE, "");
					for(int i=0;i<50;i++){
						Thread.sleep(20);
						if(!GlobalCache.clipboardText.equals("")){
							inputEdit.setText(GlobalCache.clipboardText);
							GlobalCache.editPanel.text = GlobalCache.clipboardText;
							break;
						}
					}
				}
				else{
					// Copy hands the current text to the host handler with MSG_COPY.
					sendMessage(handler, GlobalCache.MSG_COPY, inputEdit.getText());
				}
				// The button hides after either action, including a paste where nothing arrived
				// within the polling window.
				copyButton.visible = false;
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	};
	
}
