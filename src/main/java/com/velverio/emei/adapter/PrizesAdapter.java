/*
 * Lists prizes that can be exchanged at a cost and sends an exchange request when a row's exchange
 * button is tapped. getView fills recycled rows through a ViewHolder and hooks the button to a new
 * TreasureAsyncTask carrying the prize id. The task makes the request off the main thread and
 * stores the server's msg in the shared message field. onPostExecute then shows that text in a
 * long toast on the given activity.
 */
package com.velverio.emei.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velverio.emei.R;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.PrizeBean;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.util.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class PrizesAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PrizeBean> list;
	private ImageLoader imageLoader;
	private String token;
	private Context context;
	private Activity activity;
	private String message;

	public PrizesAdapter(Context ctx, List<PrizeBean> list, String token, Activity activity) {
		inflater = LayoutInflater.from(ctx);
		this.list = list;
		imageLoader = new ImageLoader(ctx);
		this.token = token;
		this.activity = activity;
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
			convertView = inflater.inflate(R.layout.activity_exchange_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.exchange_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.exchange_item_name);
			holder.num = (TextView) convertView.findViewById(R.id.exchange_item_num);
			holder.time = (TextView) convertView.findViewById(R.id.exchange_item_time);
			holder.exchange = (ImageView) convertView.findViewById(R.id.exchange_item_ex);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (list.size() > 0) {
			final PrizeBean bean = list.get(position);
			if (bean != null) {
				holder.name.setText(bean.getName());
				// The cost line and the validity line wrap their values in fixed label text.
				holder.num.setText("需要花费  " + bean.getExchangeCost() + "舍利");
				holder.time.setText(bean.getValidFrom() + "前有效");
				imageLoader.DisplayImage(bean.getIcon()+"?bearer="+token, holder.icon, R.drawable.main_default_icon);
				// A new listener is set on every redraw, so a recycled button always exchanges the
				// bean of the row it now shows.
				holder.exchange.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TreasureAsyncTask treasureAsyncTask = new TreasureAsyncTask();
						treasureAsyncTask.execute(bean.get_id());
					}
				});
			}
		}
		return convertView;
	}

	public List<PrizeBean> getList() {
		return list;
	}

	public void setList(List<PrizeBean> list) {
		this.list = list;
	}

	private class ViewHolder {
		private ImageView icon;
		private ImageView exchange;
		private TextView name;
		private TextView num;
		private TextView time;
	}
	
	/**
	 * Results pass through the adapter's single message field, so when two exchanges overlap, the
	 * toast shows whichever text was written last.
	 */
	class TreasureAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean exchanged = false;

			try {
				// The request path is UrlConfig.prizeTypes, then the prize id, then /exchange, and
				// it is sent with the token.
				String result = HttpUtils.getByHttpClient(context, UrlConfig.prizeTypes + params[0] + "/exchange",null, token);
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("status");
				message = jsonObject.getString("msg");
				// Only status 0 counts as exchanged; any other status keeps false but still
				// reports the server's msg.
				if (code == 0) {
					exchanged = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// no answer, or not one to read: not the message of an earlier exchange
				message = "连接失败";
			}
			return exchanged;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The toast appears whether or not the exchange worked, and appending an empty string
			// turns a null message into the text null.
			Toast.makeText(activity, message + "", Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}
	}

}
