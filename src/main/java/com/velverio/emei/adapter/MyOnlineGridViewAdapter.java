/*
 * Renders chat messages as grid cells, placing each message on the left with a nickname or on the
 * right without one. A message goes left when its senderId differs from its touristId, and right
 * when they match. Each position is built once and cached in viewMap, so a cell keeps its first
 * content and later calls ignore convertView. The context must be an Activity, since it is cast to
 * get the inflater.
 */
package com.velverio.emei.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.velverio.emei.R;
import com.velverio.emei.entity.MessageObject;
import com.velverio.emei.widget.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOnlineGridViewAdapter extends ArrayAdapter<MessageObject> {

	String pop;
	LayoutInflater inflater;
	int pos;// 标记当前item
	Context context;
	// 新建一个map，存放所有的view，list中的每个位置对应view的每个位置
	Map<Integer, View> viewMap = new HashMap<Integer, View>();

	private static final int resource = R.layout.online_grid_item;

	private AbImageLoader mAbImageLoader = null;

	public MyOnlineGridViewAdapter(Context context, List<MessageObject> objects) {
		super(context, 0,objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = null;
		Log.d("position", position + "");

		// 如果当前位置的view不在Map中
		if (viewMap.get(position) == null) {

			pos = position;// 当前item label

			inflater = ((Activity) getContext()).getLayoutInflater();
			context = getContext();

			// 当前位置所对应的message

			MessageObject m = getItem(position);

			// 通过inflater加载xml文件，得到view，然后处理。
			rowView = inflater.inflate(R.layout.online_grid_item, null);
			LinearLayout rightLine = (LinearLayout) rowView
					.findViewById(R.id.item_text_layout_right);
			LinearLayout leftLine = (LinearLayout) rowView
					.findViewById(R.id.item_text_layout_left);

			TextView sub_title = (TextView) rowView
					.findViewById(R.id.sub_title);
			TextView sub_title1 = (TextView) rowView
					.findViewById(R.id.sub_title1);
			TextView user_title = (TextView) rowView
					.findViewById(R.id.user_title);

			TextView date_title = (TextView) rowView
					.findViewById(R.id.date_title);
			date_title.setText(m.getCreatedAt());

			// Every cell shows the same avatar, read from the img preferences under headImg rather
			// than from the message. A missing key gives null, which is handed to the loader.
			SharedPreferences preferences = context.getSharedPreferences(
					"img", Context.MODE_PRIVATE);
			// 取出数据
			String headImg = preferences.getString("headImg", null);
			// 显示出来
			CircleImageView userImg = (CircleImageView) rowView
					.findViewById(R.id.userImg);
			// A fresh loader is created for each cell and replaces the one in the field.
			// default_head covers loading, failure and an empty address.
			mAbImageLoader = AbImageLoader.newInstance(context);
			mAbImageLoader.setLoadingImage(R.drawable.default_head);
			// 设置图片加载失败后的默认显示图片
			mAbImageLoader.setErrorImage(R.drawable.default_head);
			// 设置空图片
			mAbImageLoader.setEmptyImage(R.drawable.default_head);
			// 图片显示的最大宽度
			mAbImageLoader.setMaxWidth(0);
			// 图片显示的最大高度
			mAbImageLoader.setMaxHeight(0);
			mAbImageLoader.display(userImg, headImg);

			// getSenderId must not return null here, or equals throws. For example, sender A with
			// tourist B puts the text in sub_title on the left together with the nickname. Sender
			// A with tourist A puts it in sub_title1 on the right.
			if (!m.getSenderId().equals(m.getTouristId())) {
				leftLine.setVisibility(View.VISIBLE);
				rightLine.setVisibility(View.GONE);
				sub_title.setText(m.getContent());
				user_title.setText(m.getNickname());
			} else {
				leftLine.setVisibility(View.GONE);
				rightLine.setVisibility(View.VISIBLE);
				sub_title1.setText(m.getContent());
			}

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
