/*
 * Lists the user's won prizes as rows showing the name, prize id, start of validity and a code
 * image. Rows are recycled through a ViewHolder kept in the view tag. Every image request carries
 * the token given at construction as a bearer query parameter.
 */
package com.velverio.emei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.entity.MyPrizeBean;
import com.velverio.emei.util.ImageLoader;

import java.util.List;

public class PersonPriceAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MyPrizeBean> list;
	private ImageLoader imageLoader;
	private String token;

	public PersonPriceAdapter(Context ctx, List<MyPrizeBean> list, String token) {
		inflater = LayoutInflater.from(ctx);
		this.list = list;
		imageLoader = new ImageLoader(ctx);
		this.token = token;
	}

	@Override
	public int getCount() {
		// getItem returns null and getItemId returns 0 for every row, so callers must read items
		// through getList.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_person_prices_item, null);
			holder = new ViewHolder();
			holder.code = (ImageView) convertView.findViewById(R.id.Qr_code);
			holder.overdue = (ImageView) convertView.findViewById(R.id.overdue);
			holder.gift = (TextView) convertView.findViewById(R.id.text_gift);
			holder.instructions = (TextView) convertView.findViewById(R.id.text_instructions);
			holder.data = (TextView) convertView.findViewById(R.id.text_data);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The size check leaves rows untouched when the list is empty, and a null bean leaves the
		// previous row's texts and image in the reused view.
		if (list.size() > 0) {
			MyPrizeBean bean = list.get(position);
			if (bean != null) {
				holder.gift.setText(bean.getName());
				holder.instructions.setText(bean.getPrizeId());
				holder.data.setText(bean.getValidFrom());
				// The URL is the icon address with ?bearer= and the token appended. For example,
				// icon /a.png and token t give /a.png?bearer=t.
				imageLoader.DisplayImage(bean.getIcon()+"?bearer="+token, holder.code, R.drawable.main_default_icon);
			}
		}
		return convertView;
	}
	
	public List<MyPrizeBean> getList() {
		return list;
	}

	public void setList(List<MyPrizeBean> list) {
		this.list = list;
	}




	private class ViewHolder {
		private ImageView code;
		private ImageView overdue;
		private TextView gift;
		private TextView instructions;
		private TextView data;
	}




}
