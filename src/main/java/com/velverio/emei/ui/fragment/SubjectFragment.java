/*
 * Lets the user type a message and post it to Global.YIFK, sending the stored token as the
 * Authorization header, then shows the reply's msg field as a toast. onCreateView sets up the
 * shared AbHttpUtil with a 3000 timeout and wires the send button to onClick. The response
 * listener shows a progress dialog from onStart until onFinish, and clears the input only when a
 * non-empty reply arrives.
 */
package com.velverio.emei.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.velverio.emei.R;
import com.velverio.emei.entity.BaseEntity;
import com.velverio.emei.util.Global;

public class SubjectFragment extends Fragment implements View.OnClickListener {
	private EditText subContent; // 输入内容
	private ImageButton submit;
	Context context;
	/**
	 * Assigned in onCreateView; onClick relies on it being set before the first tap.
	 */
	private AbHttpUtil mAbHttpUtil = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		mAbHttpUtil = AbHttpUtil.getInstance(context);
		mAbHttpUtil.setTimeout(3000);
		View view = null;
		view = inflater.inflate(R.layout.info_subject_new_fragment, container,
				false);
		subContent = (EditText) view.findViewById(R.id.message_input);
		submit = (ImageButton) view.findViewById(R.id.send_button);
		submit.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_button:
			String sub_text = subContent.getText().toString();
			// An empty input never reaches the network; focus returns to the field instead.
			if (TextUtils.isEmpty(sub_text)) {
				AbToastUtil.showToast(context, "输入内容不能为空");
				subContent.setFocusable(true);
				subContent.requestFocus();
			} else {
				AbRequestParams params = new AbRequestParams();
				params.put("detail", sub_text);
				// contact and screenshot are always sent, as empty strings.
				params.put("contact", "");
				params.put("screenshot", "");
				SharedPreferences sp = context.getSharedPreferences("token",
						Context.MODE_PRIVATE);
				// Reads key item from the token preferences; if nothing was stored this is null,
				// and it goes into the header unchanged.
				String token = sp.getString("item", null);
				AbRequestParams header = new AbRequestParams();
				header.put("Authorization", token);
				mAbHttpUtil.post(Global.YIFK, params, header,
						new AbStringHttpResponseListener() {
							@Override
							public void onSuccess(int statusCode, String content) {
								Log.d("content", content);
								// A null or empty body leaves the typed text in place and shows no
								// toast.
								if (content != null && !content.equals("")) {
									BaseEntity be = new BaseEntity();
									Gson gson = new Gson();
									// The whole reply is parsed into BaseEntity, but only its msg
									// is shown.
									be = gson.fromJson(content,
											BaseEntity.class);
									AbToastUtil.showToast(context, be.getMsg());
									subContent.setText("");
								}
							}

							@Override
							public void onStart() {
								AbDialogUtil.showProgressDialog(context, 0,
										"正在提交");
							}

							@Override
							public void onFinish() {
								AbDialogUtil.removeDialog(context);
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								// A failure keeps the typed text so that it can be sent again.
								AbToastUtil.showToast(context, "提交失败!");
							}
						});
			}
			break;
		}
	}
}
