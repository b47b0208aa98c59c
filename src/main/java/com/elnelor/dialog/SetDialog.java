/*
 * Settings dialog with a back button that closes it, a title, a divider and four stacked buttons.
 * Each button stores its index as its tag, and one shared listener turns that tag back into a
 * number to choose which dialog to push on top of this one.
 */
package com.elnelor.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.elnelor.common.StrCls;
import com.elnelor.fsui.BaseDialog;
import com.elnelor.fsui.CGRect;

public class SetDialog extends BaseDialog{  // 设置页面
	
	public SetDialog(Context aContext, Resources aResource,
			Handler frameScheduler, CGRect frameSize) {
		super(aContext, aResource, frameScheduler, frameSize);
		setBackgroundImage("word_back.png");
		
		addButton("", 40, 40, 80, 80, "btn_backhome.png", "btn_backhome.png", backClickListener);
		addLabel("设    置", centerRect(center.x, 40, 300, 60), Color.BLACK, largeFontSize, 0);
		addImage("split_line.png", center.x, 80, 600, 10);
		
		String[] names = {"注册", "购买课本", "自助购买", "留言"};
		// Buttons sit 120 px apart starting at y 200 (200, 320, 440, 560), tagged "0" to "3".
		for(int i=0;i<names.length;i++){
			addButton(names[i], center.x, 200+i*120, 410, 80, 
					"colorbutton_n.png", "colorbutton_p.png",openClickListener).setTag(StrCls.intToStr(i));
		}
	}
	
	View.OnClickListener openClickListener = new View.OnClickListener() { // 打开页面
		public void onClick(View v) { //
			try {
				int i = StrCls.toInt(v.getTag().toString());
				BaseDialog d;
				// Index 0 opens AboutDialog, 1 PayDialog, 2 OrderDialog and any other
				// SuggestDialog; each new dialog reuses this dialog's context, resources, handler
				// and frame.
				if(i==0) d = new AboutDialog(context, resources, handler, frame);
				else if(i==1) d = new PayDialog(context, resources, handler, frame);
				else if(i==2) d = new OrderDialog(context, resources, handler, frame);
				else d = new SuggestDialog(context, resources, handler, frame);
				showDialog(d, true);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	};
	
	View.OnClickListener backClickListener = new View.OnClickListener() { // 返回
		public void onClick(View v) { //
			close();
		}
	};
	
}
