/*
 * Lets the user post a comment on one forum post. onCreate reads the post id from the launching
 * intent's extras. Tapping the submit view sends the typed text and that id to the post's comment
 * endpoint, with a token from shared preferences as the Authorization header. A progress dialog
 * covers the request, and the status in the parsed reply decides which toast appears. Tapping the
 * top view returns RESULT_CANCELED and closes the screen.
 */
package com.velverio.emei.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
 * 论坛
 * 
 *
 */
public class LuntanListSubActivity extends AbActivity implements View.OnClickListener {

	/**
	 * Shared HTTP helper from AbHttpUtil.getInstance, given a 3000 ms timeout in onCreate before
	 * any request is sent.
	 */
	private AbHttpUtil mAbHttpUtil =null;

	Context context;
	/**
	 * Id of the post being commented on; it goes both into the request body and into the URL path.
	 */
	String postId;
	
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
		setContentView(R.layout.activity_luntan_detail_f);
		ViewUtils.inject(this);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		//设置超时时间
		mAbHttpUtil.setTimeout(3000);	
		// 获取Intent
		Intent intent = super.getIntent();
		// The extras must carry a "postId" string; it is read once here and reused by every later
		// submit.
		Bundle bundle = intent.getExtras();
		// 获取Bundle中的数据，注意类型和key
		this.postId = bundle.getString("postId");
		
		this.context=this;

		tvTop.setOnClickListener(this);
		luntan_sub.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTop:
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.luntan_sub:
			String sub_text = subContent.getText().toString();
			
			// Empty text shows a toast and moves focus back to the input, and the break skips the
			// request entirely.
			if (TextUtils.isEmpty(sub_text)) {
				AbToastUtil.showToast(context, "输入内容不能为空");
				subContent.setFocusable(true);
				subContent.requestFocus();
				break;
			}
			//调SUB方法
			AbRequestParams params = new AbRequestParams();	
			params.put("comment", sub_text);
			params.put("postId", postId);
			
			SharedPreferences preferences = context.getSharedPreferences("token",
					Context.MODE_PRIVATE);
			// Token saved under key "item" in the "token" preferences file; when none is stored,
			// null is put as the header value.
			String token = preferences.getString("item", null); 
			AbRequestParams header = new AbRequestParams(); 
			header.put("Authorization", token);
			
			// The URL is built from the post id, so a post id of 42 gives SUBLIST + "/42/comment".
			mAbHttpUtil.post(Global.SUBLIST+"/"+this.postId+"/comment", params, header, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d("content", content);
					// A null or empty body is passed over with no toast, while onFinish still
					// removes the dialog.
					if (content != null && !content.equals("")) {
						BaseEntity be = new BaseEntity();
						Gson gson = new Gson();
						be = gson.fromJson(content, BaseEntity.class);
						// 根据status返回的值（0/1）做个判断，不建议使用message来判断
						if (be.getStatus().equals("0")) {
							AbToastUtil.showToast(context, "提交成功");
						} else // 其余判断操作
						{ 
							// message作为String返回值 可以作为错误对话框的提示
							AbToastUtil.showToast(context, be.getMsg()); 
						}
					}
				}
				// onStart and onFinish pair up so the progress dialog spans the whole request,
				// whether it succeeds or fails.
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
					AbToastUtil.showToast(context, "提交失败!");
				}
			});	
			break;

		default:
			break;
		}

	}
	
}
