/*
 * Shows a list of MessageEntity items as mailbox rows, reusing row views through a ViewHolder
 * stored in the view tag. Three caller-set fields steer every redraw. positions picks the one row
 * whose content text toggles, isShow shows or hides the selection image on all rows, and select
 * marks which row gets the selected background. After changing them or the list, the caller must
 * ask the list to redraw before they take effect.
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
import com.velverio.emei.entity.MessageEntity;

import java.util.List;

public class MailboxAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MessageEntity> list;
	private int positions = -1;
	private boolean isShow = false;
	private int select = -1;

	public MailboxAdapter(Context ctx,List<MessageEntity> list) {
		inflater = LayoutInflater.from(ctx);
		this.list = list;
	}

	@Override
	public int getCount() {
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
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_mailbox_item, null);
			holder.img = (ImageView)convertView.findViewById(R.id.mailbox_item_img);
			holder.subject = (TextView)convertView.findViewById(R.id.mailbox_item_subject);
			holder.time = (TextView)convertView.findViewById(R.id.mailbox_item_time);
			holder.content = (TextView)convertView.findViewById(R.id.mailbox_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MessageEntity messageEntity = list.get(position);
		// A null entry keeps whatever texts the reused view showed last.
		if(messageEntity != null){
			holder.subject.setText(messageEntity.getSubject());
			holder.time.setText(messageEntity.getCreatedAt());
			holder.content.setText(messageEntity.getContent());
		}
		
		// The toggle reads the visibility the reused view already has, so each redraw of row
		// positions flips it. GONE becomes VISIBLE, then back to GONE on the next redraw, while
		// every other row is forced to GONE.
		if (position == positions) {
			if(holder.content.getVisibility() == View.VISIBLE){
				holder.content.setVisibility(convertView.GONE);
			} else {
				holder.content.setVisibility(convertView.VISIBLE);
			}
		} else {
			holder.content.setVisibility(convertView.GONE);
		}
		if(isShow){
			holder.img.setVisibility(convertView.VISIBLE);
		} else {
			holder.img.setVisibility(convertView.GONE);
		}
		
		// With select at its initial -1 no row matches, so every row gets the unselected
		// background.
		if(position == select){
			holder.img.setBackgroundResource(R.drawable.mailbox_item_select);
		} else {
			holder.img.setBackgroundResource(R.drawable.mailbox_item_noselect);
		}
		
		return convertView;
	}
	
	public List<MessageEntity> getList() {
		return list;
	}

	public void setList(List<MessageEntity> list) {
		this.list = list;
	}

	private class ViewHolder {
		private ImageView img;
		private TextView subject;
		private TextView time;
		private TextView content;
	}

	public int getPositions() {
		return positions;
	}

	public void setPositions(int positions) {
		this.positions = positions;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public int getSelect() {
		return select;
	}

	public void setSelect(int select) {
		this.select = select;
	}
	

}
