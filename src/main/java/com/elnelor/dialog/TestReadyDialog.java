/*
 * Builds the screen shown before a test: a title bar with back and settings buttons, the name of
 * the user's service right with the expiry time for timed rights, then one button per test type.
 * Labels come from "|" or "," separated strings in database.appConfig, indexed by the current
 * service right and by test index. Choosing a test stores its index in the shared database and
 * opens TestDialog; the settings button opens SetDialog.
 */
package com.elnelor.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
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
import com.elnelor.fsui.fsItemView;

public class TestReadyDialog extends BaseDialog{  // 测试就绪页面
	SyncClient syncClient = GlobalCache.syncClient;
	LocalDatabase database = GlobalCache.database;
	KeyData keyData = GlobalCache.keyData;
	DebugCls debugCls = GlobalCache.debug;
	
	public TestReadyDialog(Context context, Resources resources,
			Handler handler, CGRect frame) {
		super(context, resources, handler, frame);

		if(anUtils.isPadScreen()){
			setDesignSize(640, 853);
		}
		else if(anUtils.isTallScreen()){
			setDesignSize(640, 1136);
		}
		else{
			setDesignSize(640, 960);
		}
		setBackgroundImage("word_back.png");
		
		fsItemView titleView = new fsItemView(centerRect(center.x, 120, 640, 240), context);
		addSubview(titleView);
		setTitleView(titleView);
		
		// Title bar height is 100 on tall screens and 80 otherwise; the back button is a square of
		// that size placed at half of it, e.g. 50,50, in the top-left corner.
		int TITLE_HIGHT = anUtils.isTallScreen()?100:80;
		
		addButton("", TITLE_HIGHT/2, TITLE_HIGHT/2, TITLE_HIGHT, TITLE_HIGHT, "btn_backhome.png", "btn_backhome.png",backClickListener);
		
				
		addImage("split_line.png", center.x, TITLE_HIGHT, 600, 10); // x, y, w, h

		// Indexed by database.serviceRight, so serviceRightNames must hold an entry for every
		// right value.
		String[] names = StrCls.split(database.appConfig.serviceRightNames,"|",10);
		addLabel(names[database.serviceRight], centerRect(center.x, TITLE_HIGHT/2, 300, 30), Color.BLACK, defaultFontSize, 0);
		
		// Only the first entry of rightNames is shown.
		String[] rights = StrCls.split(database.appConfig.rightNames,",",3);
		addLabel(rights[0], centerRect(center.x, TITLE_HIGHT+40, 200, 30), Color.BLACK, defaultFontSize, 0);
		// 限时权限显示到期时间
		if (database.serviceRight == LocalDatabase.RIGHT_TIMED) {
			String expireTime = database.getExpireTime();
			addLabel(expireTime, centerRect(center.x, TITLE_HIGHT+90, 300, 50), Color.BLACK, defaultFontSize, 0);
		}
		
		int POS_Y = anUtils.isTallScreen()?230:200;
		
		addImage("split_line.png", center.x, POS_Y, 600, 10);
		
		addToolButtons();
		
		int START_POS_Y = anUtils.isTallScreen()?350:300;
		names = StrCls.split(database.appConfig.testNames,"|",10);
		// The loop includes MAX_TEST_TYPE, so testNames needs MAX_TEST_TYPE+1 entries; on tall
		// screens tests 0, 1 and 2 sit at y 350, 470 and 590.
		for(int i=0;i<=LocalDatabase.MAX_TEST_TYPE;i++){
			int ITEM_SPAN = anUtils.isTallScreen()?120:90;
			fsButton btn = addButton(names[i], center.x, START_POS_Y+i*ITEM_SPAN, 410, anUtils.isTallScreen()?80:60, 
					"colorbutton_n.png", "colorbutton_p.png",startTestClickListener);
			// The tag carries the test index as a string so the one shared listener can tell the
			// buttons apart.
			btn.setTag(StrCls.intToStr(i));
		}
	}
	
	View.OnClickListener startTestClickListener = new View.OnClickListener() { // 开始测试
		public void onClick(View v) { //
			try {
				showWaiting("请等待...");
				// The index is parsed back from the tag and stored in database.testType before
				// TestDialog is created.
				database.testType = StrCls.toInt(v.getTag().toString());
				BaseDialog d = new TestDialog(context, resources, handler, frame);
				showDialog(d, true);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
			// hideWaiting sits outside the try so the waiting indicator is cleared even when
			// creating or showing the dialog throws.
			hideWaiting();
		}
	};
	
	View.OnClickListener backClickListener = new View.OnClickListener() { // 返回
		public void onClick(View v) { //
			try {
				close();
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	};
	
	View.OnClickListener settingsClickListener = new View.OnClickListener() { // 设置
		public void onClick(View v) { //
			try {
				BaseDialog d = new SetDialog(context, resources, handler, frame);
				showDialog(d, true);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	};
	
	void addToolButtons() { // 工具按钮
		addButton("设置", 570, 40, 120, 60, "button_n.png", "button_p.png", settingsClickListener);
	}
	
}
