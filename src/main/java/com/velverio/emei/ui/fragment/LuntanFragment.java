/*
 * Shows a one-column list of forum entries from Global.SUBLIST, 20 per page. initializeAdapter
 * sends a GET for the current page with the stored token as the Authorization header, then parses
 * the reply with Gson into LunTanList. The first page creates the adapter and later pages are
 * appended to it. Tapping the loadMore label waits 2 seconds, increments page and calls
 * initializeAdapter again, so page is the one value shared by the click path and the response
 * callbacks.
 */
package com.velverio.emei.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.velverio.emei.R;
import com.velverio.emei.adapter.MyLuntanGridViewAdapter;
import com.velverio.emei.entity.BaseList;
import com.velverio.emei.entity.LunTanList;
import com.velverio.emei.util.Global;
import com.velverio.emei.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class LuntanFragment extends Fragment{
	
	Context context;
	MyGridView gridView;
	//加载更多
	private TextView loadMore;
	MyLuntanGridViewAdapter myLuntanGridViewAdapter;
	List<BaseList> gridList = new ArrayList<BaseList>();
	/**
	 * page starts at 1. The load-more click raises it, and onFailure lowers it again for any page
	 * above 1.
	 */
	int page = 1;
	int pageCount = 1;
	private Handler handler = new Handler();
	private AbHttpUtil mAbHttpUtil = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		mAbHttpUtil = AbHttpUtil.getInstance(context);
		// Requests made through this shared AbHttpUtil instance time out after 3000 ms.
		mAbHttpUtil.setTimeout(3000);
		View view = inflater.inflate(R.layout.info_luntan_fragment,
		    				container, false);
		loadMore = (TextView) view.findViewById(R.id.loadMore);
		loadMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadMore.setText("正在加载中...");
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The page number rises before the request is sent, so the request asks
						// for the next page; onFailure steps it back if the request fails.
						LuntanFragment.this.page ++ ; 
						initializeAdapter();
						
						myLuntanGridViewAdapter.notifyDataSetChanged();
						// The label resets as soon as the request is sent, not when its reply
						// arrives.
						loadMore.setText("查看更多...");
					}
				}, 2000);
			}
		}); 
		gridView = (MyGridView) view.findViewById(R.id.luntan_gridView);
		gridView.setNumColumns(1);
		gridView.setPadding(5, 5, 5, 5);
		gridView.setHaveScrollbar(false);
		gridView.setHorizontalSpacing(1);
		gridView.setVerticalSpacing(20);
		
		initializeAdapter();
		return view;
	}
	
	/**
	 *  获取网络数据，初始化检索数据，存放进gridList中，最后对adapter操作
	 *  
	 */
	public void initializeAdapter(){
		AbRequestParams params = new AbRequestParams();
		params.put("page", page + "");
		params.put("pageSize", "20");
		
		SharedPreferences preferences = context.getSharedPreferences("token",
				Context.MODE_PRIVATE);
		// The token is read from key "item" in the "token" preferences; if it is absent, null is
		// put into the header as is.
		String token = preferences.getString("item", null);
		AbRequestParams header = new AbRequestParams();
		header.put("Authorization", token);
		
		mAbHttpUtil.get(Global.SUBLIST, params,header, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.d("content", content);
						// 获取数据成功会调用这里
						if (content != null && !content.equals("")) {
							LunTanList be = new LunTanList();
							Gson gson = new Gson();
							be = gson.fromJson(content, LunTanList.class);
							// The status is compared as the string "0"; any other value shows the
							// server's msg.
							if (be.getStatus().equals("0")) {
								gridList = be.getData();
								// The label only ever becomes visible here: for example, pageCount
								// 3 at page 2 shows it, while pageCount 2 at page 2 leaves it as
								// it was.
								if (be.getPageCount() > page) {
									loadMore.setVisibility(View.VISIBLE);
								}
								// An empty first page shows only the no-data toast. An empty later
								// page still reaches addAll and the page-loaded toast.
								if (gridList.size() > 0 || page > 1) {

									// The adapter is created once with the first list and is
									// appended to after that.
									if (myLuntanGridViewAdapter == null) {
										myLuntanGridViewAdapter = new MyLuntanGridViewAdapter(
												context, gridList);
										gridView.setAdapter(myLuntanGridViewAdapter);
									} else {
										myLuntanGridViewAdapter.addAll(gridList);
									}
									if (page > 1)
										Toast.makeText(context, "数据加载完!", Toast.LENGTH_LONG).show();
								} else {
									AbToastUtil.showToast(context, "暂无数据");
								}
						} else {
								AbToastUtil.showToast(context, be.getMsg());
							}
						}else {
							// A null or empty body shows a try-again-later toast and leaves page
							// unchanged.
							AbToastUtil.showToast(context, "网络正在加载中，请稍后再试");
						}
					
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// a failed load-more asks for the same page again next time
						if (page > 1)
							page--;
						AbToastUtil.showToast(context, "获取信息失败!");
					}
				});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
