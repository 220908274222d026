/*
 * Builds cells for a post's reply list from BaseList items, showing the reply text, the author's
 * avatar, name and time. Each position is inflated once and cached in viewMap, so later calls
 * return that same view and convertView is never used. The context must be an Activity because it
 * is cast to get the inflater.
 */
package com.velverio.emei.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.velverio.emei.R;
import com.velverio.emei.entity.BaseList;
import com.velverio.emei.widget.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyLuntanListGridViewAdapter extends ArrayAdapter<BaseList> {

	private static final int resource = R.layout.luntan_list_grid_item;
	String pop;
	LayoutInflater inflater;
	int pos;// 标记当前item
	Context context;
	// 新建一个map，存放所有的view，list中的每个位置对应view的每个位置
	Map<Integer, View> viewMap = new HashMap<Integer, View>();

	private AbImageLoader mAbImageLoader = null;
	
	public MyLuntanListGridViewAdapter(Context context, List<BaseList> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = null;
		Log.d("position", position + "");

		// 如果当前位置的view不在Map中
		if (viewMap.get(position) == null) {

			pos = position;

			inflater = ((Activity) getContext()).getLayoutInflater();
			context = getContext();
			BaseList bl = getItem(position);

			// 通过inflater加载xml文件，得到view，然后处理。
			rowView = inflater.inflate(R.layout.luntan_list_grid_item, null);
			TextView luntan_content = (TextView) rowView
					.findViewById(R.id.luntan_content);
			luntan_content.setText(bl.getComment());
			
			CircleImageView userImg = (CircleImageView) rowView.findViewById(R.id.userImg);
			// A new AbImageLoader is created for every built cell and stored in the shared field,
			// replacing the previous one. default_head is shown while loading, on error and for an
			// empty address.
			mAbImageLoader = AbImageLoader.newInstance(context);
			mAbImageLoader.setLoadingImage(R.drawable.default_head);;
			//设置图片加载失败后的默认显示图片
			mAbImageLoader.setErrorImage(R.drawable.default_head);;
			//设置空图片
			mAbImageLoader.setEmptyImage(R.drawable.default_head);;
			//图片显示的最大宽度
			mAbImageLoader.setMaxWidth(0);
			//图片显示的最大高度
			mAbImageLoader.setMaxHeight(0);
			// The avatar address comes from each item itself, so different replies can show
			// different avatars.
			mAbImageLoader.display(userImg, bl.getAvatar());
			
			
			TextView user_title = (TextView) rowView
					.findViewById(R.id.user_title);
			user_title.setText(bl.getUsername());
			
			TextView data_title = (TextView) rowView
					.findViewById(R.id.data_title);
			data_title.setText(bl.getCreatedAt());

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
