/*
 * Builds forum grid cells from BaseList posts and opens the post's detail screen when a cell is
 * tapped. Each position is inflated once and kept in viewMap, and later calls for that position
 * return the stored view and ignore convertView. A cell therefore keeps the data it had when first
 * built. The adapter's context must be an Activity, since it is cast to get the inflater and to
 * set the transition.
 */
package com.velverio.emei.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.entity.BaseList;
import com.velverio.emei.ui.LuntanDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class MyLuntanGridViewAdapter extends ArrayAdapter<BaseList> {

	private static final int resource = R.layout.luntan_grid_item;
	String pop;
	LayoutInflater inflater;
	int pos;// 标记当前item
	Context context;
	// 新建一个map，存放所有的view，list中的每个位置对应view的每个位置
	Map<Integer, View> viewMap = new HashMap<Integer, View>();

	/**
	 * Layout id 0 goes to the superclass because getView inflates its own layout.
	 */
	public MyLuntanGridViewAdapter(Context context, List<BaseList> objects) {
		super(context, 0, objects);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = null;
		Log.d("position", position + "");

		// 如果当前位置的view不在Map中
		if (viewMap.get(position) == null) {

			// pos and context are overwritten for every new cell, and the click listener reads
			// this shared context field.
			pos = position;

			inflater = ((Activity) getContext()).getLayoutInflater();
			context = getContext();
			final BaseList bl = getItem(position);

			// 通过inflater加载xml文件，得到view，然后处理。
			rowView = inflater.inflate(R.layout.luntan_grid_item, null);
			TextView title_text = (TextView) rowView
					.findViewById(R.id.title_text);
			title_text.setText(bl.getSubject());

			TextView user_title = (TextView) rowView
					.findViewById(R.id.user_title);
			user_title.setText(bl.getUsername());

			TextView data_title = (TextView) rowView
					.findViewById(R.id.data_title);
			data_title.setText(bl.getCreatedAt());

			
			rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The post id is passed in the extras under the key postId, and the push_left
					// animations replace the default transition.
					Intent intent = new Intent(context,LuntanDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("postId",  bl.get_id());
					intent.putExtras(bundle);
					
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			
			// 放入map，缓存该position的view。
			viewMap.put(position, rowView);

		}
		// 如果当前位置view已经在Map中，
		// 直接从map中获取，不用每次都加载xml文件
		else {
			// 从map中取得
			rowView = viewMap.get(position);
		}
		return rowView;
	}
}
