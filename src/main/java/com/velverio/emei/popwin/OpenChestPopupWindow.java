/*
 * Shows a full-screen popup telling whether a chest search found something, and dims the host
 * activity while it is visible. Opacity is restored when the popup is dismissed. Callers set the
 * found flag before calling showWindow, because the flag is read only when the content is filled
 * in. Either of the two buttons closes the popup, after which isShow reports false.
 */
package com.velverio.emei.popwin;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velverio.emei.R;

public class OpenChestPopupWindow {

	private Activity activity;
	private LayoutInflater inflater;
	private PopupWindow window;
	private View view;
	/**
	 * Chooses which image and texts showWindow puts into the popup, and defaults to false.
	 */
	private boolean isFound;
	
	public OpenChestPopupWindow(Activity activity,View view){
		this.activity = activity;
		this.view = view;
		this.inflater = LayoutInflater.from(activity);
	}
	
	public boolean isFound() {
		return isFound;
	}

	public void setFound(boolean isFound) {
		this.isFound = isFound;
	}

	public void showWindow(){
		View windowview = inflater.inflate(R.layout.treasure_window_getchest_find, null);
		window = new PopupWindow(this.activity);
		// Width and height come from the default display, so the popup covers the whole screen.
		window.setWidth(this.activity.getWindowManager().getDefaultDisplay().getWidth());
		window.setHeight(this.activity.getWindowManager().getDefaultDisplay().getHeight());
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(false);
		window.setContentView(windowview);
		window.setAnimationStyle(android.R.style.Animation_Dialog);//设置动画效果
		window.showAtLocation(view, Gravity.CENTER, 0, 0);
		
		// Lowering the activity window alpha to 0.7 dims the screen behind the popup, and the
		// dismiss listener below sets it back to 1.0.
		WindowManager.LayoutParams lp = this.activity.getWindow().getAttributes();
		lp.alpha = 0.7f;//透明度
		this.activity.getWindow().setAttributes(lp);
		
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1.0f;
				activity.getWindow().setAttributes(lp);
			}
		});
		
		ImageView treasure_statu_img = (ImageView)windowview.findViewById(R.id.treasure_statu_img);
		TextView treasure_statu_text = (TextView)windowview.findViewById(R.id.treasure_statu_text);
		TextView treasure_statu_desc = (TextView)windowview.findViewById(R.id.treasure_statu_desc);
		
		// The content is filled in after the popup is already shown, using the flag's value at
		// this moment.
		if(isFound){
			treasure_statu_img.setImageResource(R.drawable.treasure_open_ok);
			treasure_statu_text.setText("恭喜获得一颗舍利");
			treasure_statu_desc.setText("获取舍利可以抽奖,先到先得");
		}else{
			treasure_statu_img.setImageResource(R.drawable.treasure_open_no);
			treasure_statu_text.setText("很遗憾 什么都没寻到");
			treasure_statu_desc.setText("加油!继续寻宝可以获得宝物");
		}
		
		windowview.findViewById(R.id.treasure_statu_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		
		windowview.findViewById(R.id.treasure_statu_clone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
	}
	
	public boolean isShow(){
		return window == null ? false : window.isShowing();
	}
	
	/**
	 * Clearing window after dismiss makes isShow return false and lets a later showWindow build a
	 * new popup. Calling this when nothing is showing does nothing.
	 */
	private void closeWindow(){
		if(window != null && window.isShowing()){
			window.dismiss();
			window = null;
		}
	}
}
