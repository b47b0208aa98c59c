/*
 * Builds a purchase screen that lists the products loaded from the local database, marks each one
 * as bought or not from the stored unlock bits, and sends taps on unbought rows to shop links. The
 * constructor lays everything out in a 640-unit-wide design space, loads the products, and runs
 * checkPurchases before building the rows, because the rows read each product's purchased flag.
 * The shop links come from order.ini under the Product section, and handleServerReply writes them
 * when reply 214 arrives. The register button opens AboutDialog unless every product is already
 * unlocked.
 */
package com.elnelor.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;

import com.elnelor.common.BaseDB;
import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.KeyData;
import com.elnelor.common.LocalDatabase;
import com.elnelor.common.StrCls;
import com.elnelor.common.SyncClient;
import com.elnelor.fsui.BaseDialog;
import com.elnelor.fsui.CGRect;
import com.elnelor.fsui.anUtils;
import com.elnelor.fsui.fsButton;
import com.elnelor.fsui.fsEdit;
import com.elnelor.fsui.fsImage;
import com.elnelor.fsui.fsItemView;
import com.elnelor.fsui.fsLabel;
import com.elnelor.fsui.fsListView;
import com.elnelor.struct.PRODUCT_INFO;

import java.util.ArrayList;
import java.util.List;

public class PayDialog extends BaseDialog{
	/**
	 * Filled by loadProducts, whose return value becomes productCount. That count sets how many
	 * product rows are built and is also the tag of the trailing store row, so it must not exceed
	 * products.size().
	 */
	List<PRODUCT_INFO> products =new ArrayList<PRODUCT_INFO>();
	int productCount;
	fsListView productList;
	fsButton registerButton;
	fsListView optionList;
	/**
	 * Set by checkPurchases and true only if every product has all of its mask bits set; with zero
	 * products it stays true.
	 */
	boolean allUnlocked=false;
	SyncClient syncClient=GlobalCache.syncClient;
	LocalDatabase localDatabase=GlobalCache.database;
	KeyData  keyData=GlobalCache.keyData;
	DebugCls debugCls=GlobalCache.debug;
	
	public PayDialog(Context context, Resources resources,
			Handler handler, CGRect frame) {
		super(context, resources, handler, frame);
		
		int dialogWidth = 640;
		// Keeps the frame's aspect ratio at a width of 640; for example, a 1080x1920 frame gives
		// 1920*640/1080, which truncates to 1137.
		int dialogHeight =  (int)(frame.height*dialogWidth/frame.width);
		super.setDesignSize(dialogWidth, dialogHeight);
		
		String deviceSign="";
		// Pad is checked first, so a tall pad still reports "ipad"; any other screen that is not
		// tall falls back to "iphone4s". The device type is set before the products are loaded.
		if (anUtils.isPadScreen()) {
			deviceSign = "ipad";
		} else {
			if (anUtils.isTallScreen()) {
				deviceSign = "iphone5";
			} else {
				deviceSign = "iphone4s";
			}
		}
		
		localDatabase.setDeviceType(deviceSign);
		
		super.setBackgroundImage("main.jpg");
		
		super.addImage("ch_bookshop.png", center.x, 80,400, 100);
		//return button
		super.addButton("", 50, 50, 100, 100, "btn_backhome.png","btn_backhome.png", backHomeListener);
		
		//product list
		productCount=localDatabase.loadProducts(products);
		// Must run after loadProducts and before the row loop, because the rows choose between the
		// bought label and the buy button from product.purchased.
		checkPurchases();
		int list_height=470;
		int list_y=380;
		int list_child_height=120;
		super.addImage("list_back.png",center.x, list_y,600, 500);
		
		productList=new fsListView(super.centerRect(center.x, list_y, 550, list_height));
		// Converts the 120-unit design height to screen units; each item frame below reuses this
		// scaled height.
		productList.rowHeight=(int)super.scaleValue(list_child_height);
		super.addSubview(productList);
		for (int i = 0; i < productCount; i++) {
			PRODUCT_INFO product=products.get(i);
			
			fsItemView item = new fsItemView(super.makeItemFrame(0, 0, 550, productList.rowHeight),context);
			// The tag is the index into products, which productClickListener parses back to find
			// the tapped product.
			item.setTagListener(i, productClickListener);
			
			fsImage product_icon = new fsImage(super.makeItemFrame(20, 5, 100, 100));
			product_icon.show(resources, anUtils.toImageFile(product.iconName));
			item.addSubview(product_icon);
			
			fsLabel product_title = new fsLabel(super.makeItemFrame(140, 0, 240, 80));
			product_title.fontSize=defaultFontSize;
			product_title.text=product.title;
			item.addSubview(product_title);
			
			fsLabel product_price = new fsLabel(super.makeItemFrame(150, 40, 240, 80));
			product_price.fontSize=defaultFontSize;
			product_price.text = product.price+" 元";
			item.addSubview(product_price);
			
			// Bought rows get a blue label and no buy button; taps on them are ignored by the
			// listener.
			if (product.purchased) {
				fsLabel product_action = new fsLabel(super.makeItemFrame(405, 30, 120,60));
				product_action.textColor=Color.BLUE;
				product_action.fontSize=defaultFontSize;
				product_action.text = "已购买";
				item.addSubview(product_action);
			} else {
				fsImage product_action = new fsImage(super.makeItemFrame(400, 30, 120,60));
				product_action.show(resources, "button_n.png");
				item.addSubview(product_action);
				
				fsLabel blank_text = new fsLabel(super.makeItemFrame(430, 25,120,60));
				blank_text.textColor=Color.WHITE;
				blank_text.fontSize=defaultFontSize;
				blank_text.text = "购买";
				item.addSubview(blank_text);
			}
			fsImage line_image = new fsImage(super.makeItemFrame(20, 70,600,50));
			line_image.show(resources, "line_70.png");
			item.addSubview(line_image);
			
			productList.addItem(item);
		}
		
		{
			// The trailing row takes the tag productCount, one past the last product index, and
			// the listener treats that tag as the general store link.
			fsItemView item = new fsItemView(super.makeItemFrame(0, 0, 550, productList.rowHeight),context);
			item.setTagListener(productCount, productClickListener);
			
			fsLabel more_label = new fsLabel(super.makeItemFrame(155, 30, 500, 60));
			more_label.fontSize=defaultFontSize;
			more_label.text = "查看更多应用";
			item.addSubview(more_label);
			
			fsImage line_image = new fsImage(super.makeItemFrame(20, 70,600,50));
			line_image.show(resources, "line_70.png");
			item.addSubview(line_image);
			
			productList.addItem(item);
		}
		
		int button_y=690;
		registerButton = super.addButton("注册", center.x, button_y, 210, 80,"button_n.png", "button_p.png", registerClickListener);	
		
		fsEdit rem = new fsEdit(centerRect(center.x, button_y+100, 600, 100),context,"",null);
		rem.readOnly=true;
		if (anUtils.isPadScreen()) {
			rem.fontSize=largeFontSize;
		}
		rem.addLine("请到我们店铺付款后，使用订单号注册即可解锁课本。");
		rem.addLine("我们的APP绑定设备，1个订单号只能注册1个设备。注册成功后，相应课本会解锁，同时该订单将不能再在其它设备上注册。注册前请确认你要在哪台设备上使用。");
		super.addSubview(rem);
		
		// Passes the dialog's handler along with an empty string.
		syncClient.buyUrl("",handler);

	}
	
	// a product counts as bought when all of its unlock bits are set in the stored purchase state
	void checkPurchases() {
		// Starts true, and any product missing a bit clears it. purchased is only ever set to true
		// here, never reset. For example, mask 0b0110 with state 0b0111 gives 0b0110, which equals
		// the mask, so the product is bought; with state 0b0101 it gives 0b0100, so it is not. A
		// mask of 0 always counts as bought.
		allUnlocked=true;
		int buyState=localDatabase.getPurchaseState();
		for (int i = 0; i < productCount; i++) {
			PRODUCT_INFO product=products.get(i);
			int temp = product.unlockMask & buyState;
			if (temp==product.unlockMask) {
				product.purchased=true;
			}else {
				allUnlocked=false;
			}
		}
	}
	
	OnClickListener backHomeListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				PayDialog.this.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	OnClickListener productClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				// Reads back the row index stored by setTagListener.
				int id = StrCls.toInt(v.getTag().toString());
				if (id == productCount) {
					PayDialog.this.sendMessage(PayDialog.this.handler, GlobalCache.MSG_OPEN_URL, GlobalCache.storeUrl);
					return;
				}
				
				PRODUCT_INFO product = products.get(id);
				
				if (product.purchased) {return;}
				
				// Keys are 1-based, so row 0 reads taobaoUrl1. An empty or missing entry falls
				// back to storeUrl.
				String url=FileCls.readIni(BaseDB.dataPath+"order.ini", "Product", "taobaoUrl"+(id+1), "");
				if(!StrCls.isEmpty(url)) {
					PayDialog.this.sendMessage(PayDialog.this.handler, GlobalCache.MSG_OPEN_URL, url);
				}else{
					PayDialog.this.sendMessage(PayDialog.this.handler, GlobalCache.MSG_OPEN_URL, GlobalCache.storeUrl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	OnClickListener optionClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				StrCls.toInt(v.getTag().toString());
				
				// A tap on any option closes the whole option list.
				optionList.dismiss(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Replaces any option list already open, tags the rows item_tag_start+i, and puts a split line
	 * under each row but the last. With three options, rows 0 and 1 get a line.
	 */
	void showOptions(CGRect option_frame, int child_height, List<String> opt_list, int item_tag_start) {
		if (optionList!=null) {
			optionList.dismiss(true);
		}
		optionList=new fsListView(option_frame);
		optionList.backgroundImage="rect_300x260_90.png";
		optionList.rowHeight=(int)super.scaleValue(child_height);
		super.addSubview(optionList);
		for (int i = 0; i < opt_list.size(); i++) {
			fsItemView item=new fsItemView(super.makeItemFrame(0.0F, 0.0F, option_frame.width, child_height),context);
			item.setTagListener(item_tag_start+i, optionClickListener);
			
			fsLabel opt_label = new fsLabel(super.makeItemFrame(30, 20, 130, 20));
			opt_label.fontSize=15;
			opt_label.textColor=Color.WHITE;
			opt_label.text=opt_list.get(i);
			item.addSubview(opt_label);
			
			if (i<opt_list.size()-1) {
				fsImage opt_split = new fsImage(super.makeItemFrame(20, 50,130, 10));
				opt_split.show(resources, "split_line.png");
				item.addSubview(opt_split);
			}
			optionList.addItem(item);
		}
	}
	
	@Override
	public boolean handleTouch(int x, int y) {
		// When the base dialog does not consume the touch, an open option list is dismissed and
		// false is returned; consumed touches return true and leave the list open.
		if (!super.handleTouch(x, y)) {
			if(optionList!=null) {
				optionList.dismiss(true);
			}
		}else {
			return true;
		}
		return false;
	}
	
	OnClickListener blogClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				PayDialog.this.sendMessage(PayDialog.this.handler, GlobalCache.MSG_OPEN_URL, "http://blog.example/s/blog_0000000000.html");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	OnClickListener registerClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				// allUnlocked is computed once in the constructor, and nothing here recomputes it
				// after a registration.
				if (allUnlocked) {
					PayDialog.this.showMessage("APP中的所有课本已全部解锁，无需重复注册。如果您购买了其它年级的课本，请先下载相应年级的APP再注册。",null);
				}else {
					BaseDialog dialog = new AboutDialog(PayDialog.this.context, PayDialog.this.resources, PayDialog.this.handler, PayDialog.this.frame);
					PayDialog.this.showDialog(dialog, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	OnClickListener copyClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				// Sends the device id with MSG_COPY and then shows the toast directly.
				PayDialog.this.sendMessage(PayDialog.this.handler, GlobalCache.MSG_COPY, PayDialog.this.localDatabase.deviceId);
				PayDialog.this.showToast("复制成功");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	

	
	// reply 214 carries the shop links for the products
	@Override
	public boolean handleServerReply(int operation, String recvData) {
		if (operation==214) {
			// Splits into at most 10 fields. Field 1 fills both taobaoUrl1 and taobaoUrl2, and
			// field 2 fills taobaoUrl3, so "x|A|B" stores A, A and B. Empty fields leave the old
			// values in place, and the method returns false for every operation.
			String infos[]=StrCls.split(recvData, "|", 10);
			if(!StrCls.isEmpty(infos[1])) {
				FileCls.writeIni(BaseDB.dataPath+"order.ini", "Product", "taobaoUrl1", infos[1]);
				FileCls.writeIni(BaseDB.dataPath+"order.ini", "Product", "taobaoUrl2", infos[1]);
			}
			if(!StrCls.isEmpty(infos[2])) {
				FileCls.writeIni(BaseDB.dataPath+"order.ini", "Product","taobaoUrl3", infos[2]);
			}
		}
		return false;
	}

}
