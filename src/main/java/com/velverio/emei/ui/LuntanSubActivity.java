/*
 * Lets the user create a new forum post. The submit view reads a subject and content from two text
 * views and posts them to SUBLIST, with the stored token as the Authorization header. Once a
 * non-empty reply arrives, its message is shown and the screen closes. The top view and the back
 * key also close it, each with a slide-out animation.
 */
package com.velverio.emei.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.velverio.emei.R;
import com.velverio.emei.entity.BaseEntity;
import com.velverio.emei.util.Global;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 论坛发帖
 * 
 *
 */
public class LuntanSubActivity extends AbActivity implements View.OnClickListener {

	/**
	 * Helper from AbHttpUtil.getInstance, with a 3000 ms timeout set in onCreate.
	 */
	private AbHttpUtil mAbHttpUtil =null;

	Context context;
	
	@ViewInject(R.id.tvTop)
	private TextView tvTop;
	@ViewInject(R.id.luntan_sub)
	private TextView luntan_sub;
	@ViewInject(R.id.subContent)
	private TextView subContent;
	@ViewInject(R.id.subTitle)
	private TextView subTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_luntan_sub);
		ViewUtils.inject(this);
		this.context=this;
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		//设置超时时间
		mAbHttpUtil.setTimeout(3000);	
		initViews();
	}

	private void initViews() {
		tvTop.setOnClickListener(this);
		luntan_sub.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTop:
			finish();
			// Called right after finish so this exit uses no enter animation (0) and
			// push_right_out for the screen leaving.
			overridePendingTransition(0, R.anim.push_right_out);
			break;
		case R.id.luntan_sub:			
			// Subject and content are sent exactly as read, empty strings included.
			String subTitle_text = subTitle.getText().toString();
			String sub_text = subContent.getText().toString();
			
			//调SUB方法
			AbRequestParams params = new AbRequestParams();	
			params.put("subject", subTitle_text);
			params.put("content", sub_text);
			
			SharedPreferences preferences = getSharedPreferences("token",
					Context.MODE_PRIVATE);
			// Token stored under "item" in the "token" preferences; null when nothing has been
			// saved.
			String token = preferences.getString("item", null); 
			AbRequestParams header = new AbRequestParams(); 
			header.put("Authorization", token);
			
			mAbHttpUtil.post(Global.SUBLIST, params, header, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d("content", content);
					// Any non-empty body shows the server's msg and closes the screen, whatever
					// status it carries.
					if (content != null && !content.equals("")) {
						BaseEntity be = new BaseEntity();
						Gson gson = new Gson();
						be = gson.fromJson(content, BaseEntity.class);
						AbToastUtil.showToast(context, be.getMsg());
						finish();
						overridePendingTransition(0, R.anim.push_right_out);
					}
				}
				// The progress dialog shown here is removed in onFinish, which runs after both
				// success and failure.
				@Override
				public void onStart() {
					// 开始执行前
					AbDialogUtil.showProgressDialog(context, 0, "正在提交");
				}
				@Override
				public void onFinish() {
					// 完成后调用，失败，成功，都要调用
					AbDialogUtil.removeDialog(context);
				}
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					// A failed request only shows a toast; the screen stays open with the typed
					// text so the user can retry.
					AbToastUtil.showToast(context, "提交失败!");
				}
			});	
			break;

		default:
			break;
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the same slide-out as the top view, then the event still goes
		// on to the superclass handler.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
