/*
 * Shows one forum post with its comments and lets the user add a comment. initializeAdapter
 * fetches one page of twenty comments for postId, sending the saved token, and then either creates
 * the list adapter or appends to it. page is the shared cursor: load-more raises it, a failed
 * later page lowers it, and a successful comment resets it to 1. Network work goes through
 * AbHttpUtil callbacks, and these update the views and page.
 */
package com.velverio.emei.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.velverio.emei.R;
import com.velverio.emei.adapter.MyLuntanListGridViewAdapter;
import com.velverio.emei.entity.BaseEntity;
import com.velverio.emei.entity.BaseList;
import com.velverio.emei.entity.LunTanDetailList;
import com.velverio.emei.util.Global;
import com.velverio.emei.widget.MyGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情和评论
 */
public class LuntanDetailActivity extends AbActivity implements View.OnClickListener{
	@ViewInject(R.id.top_back)
	private ImageView top_back;
	@ViewInject(R.id.top_back_layout)
	private RelativeLayout backLayout;
	@ViewInject(R.id.scrollView)
	private ScrollView scrollView;
	@ViewInject(R.id.message_input)
	private EditText mInputMessageView;
	@ViewInject(R.id.top_title)
	private TextView luntan_title;
	@ViewInject(R.id.luntan_content)
	private TextView luntan_content;
	@ViewInject(R.id.luntan_user)
	private TextView luntan_user;
	@ViewInject(R.id.send_button)
	private ImageButton sendButton;
	@ViewInject(R.id.loadMore)
	private TextView loadMore;
	@ViewInject(R.id.luntan_edit)
	private ImageView luntan_edit;

	/**
	 * Null until a page with comments arrives; later pages are appended to it, and setting it back
	 * to null makes the next load build a fresh list.
	 */
	MyLuntanListGridViewAdapter myLuntanListGridViewAdapter;
	MyGridView gridView;
	/**
	 * Reassigned to each loaded page's comments rather than accumulated; the adapter holds the
	 * running list.
	 */
	List<BaseList> gridList = new ArrayList<BaseList>();
	String postId;// 帖子id

	Context context;
	/**
	 * 1-based page that the next initializeAdapter call requests.
	 */
	int page = 1;
	int pageCount = 1;
	private AbHttpUtil mAbHttpUtil = null;

	/** 定义Handler. */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luntan_list);
		ViewUtils.inject(this);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// 3000 ms timeout for every request made through this instance.
		mAbHttpUtil.setTimeout(3000);
		luntan_edit.setVisibility(View.GONE);
		// Requires the starting intent to carry a postId extra; it keys every list and comment
		// request.
		postId = getIntent().getExtras().getString("postId");
		context = LuntanDetailActivity.this;
		gridView = (MyGridView) findViewById(R.id.luntan_list_gridView);
		gridView.setNumColumns(1);
		gridView.setPadding(5, 5, 5, 5);
		gridView.setHaveScrollbar(false);
		gridView.setHorizontalSpacing(1);
		gridView.setVerticalSpacing(20);
		initializeAdapter();
		// The adapter field is assigned only inside the success callback, so this sets whatever it
		// holds at this point; the callback sets the adapter again when it creates one.
		gridView.setAdapter(myLuntanListGridViewAdapter);
		top_back.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		loadMore.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	public void initializeAdapter() {
		AbRequestParams params = new AbRequestParams();
		params.put("page", page + "");
		params.put("pageSize", "20");
		params.put("postId", postId);

		SharedPreferences sp = getSharedPreferences("token", MODE_PRIVATE);
		// Token stored under key item in the token preferences, or null if there is none; it is
		// sent as the Authorization header.
		String token = sp.getString("item", null);

		AbRequestParams header = new AbRequestParams();
		header.put("Authorization", token);

		System.out.println(Global.SUBLIST + "/" + postId);
		mAbHttpUtil.get(Global.SUBLIST + "/" + postId, params, header,
				new AbStringHttpResponseListener() {

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						if (content != null && !content.equals("")) {
							LunTanDetailList be = new LunTanDetailList();

							Gson gson = new Gson();
							be = gson.fromJson(content, LunTanDetailList.class);

							if (be.getStatus().equals("0")) {
								gridList = be.getData().getComments();
								luntan_title.setText(be.getData().getSubject());
								luntan_content.setText(be.getData()
										.getContent());
								luntan_user.setText("["
										+ be.getData().getUsername() + "] "
										+ be.getData().getCreatedAt());
								// For example, pageCount 3 with page 1 shows load-more; this code
								// only ever switches it to visible.
								if (be.getPageCount() > page) {
									loadMore.setVisibility(View.VISIBLE);
								}
								// A later page with no comments still takes this branch and
								// appends nothing; only an empty first page gives the no-data
								// toast.
								if (gridList.size() > 0 || page > 1) {
									if (myLuntanListGridViewAdapter == null) {
										myLuntanListGridViewAdapter = new MyLuntanListGridViewAdapter(
												context, gridList);
										gridView.setAdapter(myLuntanListGridViewAdapter);
									} else {
										myLuntanListGridViewAdapter
												.addAll(gridList);
									}
									if (page > 1)
										Toast.makeText(context, "数据加载完!", Toast.LENGTH_LONG).show();
								} else {
									AbToastUtil.showToast(context, "暂无数据");
								}

							} else {

								AbToastUtil.showToast(context, be.getMsg());
							}

						} else {

							AbToastUtil.showToast(context, "网络正在加载中，请稍后再试");
						}
					}

					// 开始执行前
					@Override
					public void onStart() {
					}

					// 完成后调用，失败，成功
					@Override
					public void onFinish() {
					}

					// 失败，调用
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// a failed load-more asks for the same page again next time
						if (page > 1)
							page--;
						AbToastUtil.showToast(context, content);

					}

				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_button:
			// TextUtils.isEmpty rejects only null or zero-length text, so text made only of spaces
			// is still sent.
			String sub_text = mInputMessageView.getText().toString();
			if (TextUtils.isEmpty(sub_text)) {
				AbToastUtil.showToast(context, "输入内容不能为空");
				mInputMessageView.setFocusable(true);
				mInputMessageView.requestFocus();
				break;
			}
			AbRequestParams params = new AbRequestParams();
			params.put("comment", sub_text);
			params.put("postId", postId);

			SharedPreferences sp = context.getSharedPreferences("token",
					MODE_PRIVATE);
			String token = sp.getString("item", null);

			AbRequestParams header = new AbRequestParams();
			header.put("Authorization", token);

			// Posts to the post's comment path, with the same token header as the list request.
			mAbHttpUtil.post(Global.SUBLIST + "/" + postId + "/comment",
					params, header, new AbStringHttpResponseListener() {

						// 获取数据成功会调用这里
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("content", content);
							// A response with no content shows nothing, and the progress dialog is
							// still removed in onFinish.
							if (content != null && !content.equals("")) {
								BaseEntity be = new BaseEntity();

								Gson gson = new Gson();
								be = gson.fromJson(content, BaseEntity.class);

								if (be.getStatus().equals("0")) {
									AbToastUtil.showToast(context, "提交成功");
									mInputMessageView.setText("");
									// After a successful post the list is reloaded from page 1 into a
									// new adapter.
									page = 1;
									myLuntanListGridViewAdapter = null;
									initializeAdapter();
								} else {

									AbToastUtil.showToast(context, be.getMsg());
								}

							}
						}

						// 开始执行前
						@Override
						public void onStart() {
							// 显示进度框
							AbDialogUtil.showProgressDialog(context, 0, "正在提交");
						}

						// 完成后调用，失败，成功
						@Override
						public void onFinish() {
							// 移除进度框
							AbDialogUtil.removeDialog(context);
						}

						// 失败，调用
						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							AbToastUtil.showToast(context, "提交失败!");
						}

					});
			break;
		case R.id.top_back_layout:
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
			break;
		case R.id.top_back:
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
			break;
		case R.id.loadMore:
			loadMore.setText("正在加载中...");
			// page is raised 2000 ms after the tap. notifyDataSetChanged acts on the adapter as it
			// is when this runs, and rows from the new page are added by the success callback.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					page = page + 1;
					initializeAdapter();
					if (myLuntanListGridViewAdapter != null)
						myLuntanListGridViewAdapter.notifyDataSetChanged();
					loadMore.setText("查看更多...");
				}
			}, 2000);
			break;
		case R.id.luntan_edit:
			// Opens the sub screen with the same postId under request code 0; onActivityResult
			// handles what it returns.
			Intent intent = new Intent(this, LuntanListSubActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("postId", postId);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_CANCELED triggers a reload. page keeps its value, so if page is 3, only page
		// 3 is fetched into the new adapter.
		switch (resultCode) {
		case RESULT_CANCELED:
			myLuntanListGridViewAdapter = null;
			initializeAdapter();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Finishes with the same slide-out animation as the back buttons, and super still receives
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

}
