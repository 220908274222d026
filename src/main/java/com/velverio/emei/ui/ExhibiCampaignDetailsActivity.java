/*
 * Shows details of a campaign passed in the launching intent under the key entity. The title is
 * set right away, then a background task fetches details by the entity id and posts success or
 * failure to a handler. On success the handler writes the start-end range and the content. On
 * failure it shows a toast and closes the screen with the slide-out animation.
 */
package com.velverio.emei.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velverio.emei.R;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.NewsDetailsEntity;
import com.velverio.emei.entity.NewsEntity;
import com.velverio.emei.https.HttpUtils;

import org.json.JSONObject;

public class ExhibiCampaignDetailsActivity extends Activity{

	private NewsEntity newsEntity;
	/**
	 * Written by the background task and read by the handler only after a success message.
	 */
	private NewsDetailsEntity newsDetailsEntity;
	private RelativeLayout backLayout;
	private ImageView back;
	private TextView top_title;
	private TextView news_details_admin;
	private TextView news_details_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exhibi_campaign_details);
		
		newsEntity = (NewsEntity)getIntent().getSerializableExtra("entity");
		
		initControl();
		
		new GetNewsAsyncTask().execute();
	}
	
	private void initControl(){
		backLayout = (RelativeLayout)findViewById(R.id.top_back_layout);
		backLayout.setOnClickListener(clickListener);
		
		back = (ImageView)findViewById(R.id.top_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(clickListener);
		
		top_title = (TextView)findViewById(R.id.top_title);
		// Set from the intent's entity before any request, so the title appears while the details
		// load.
		top_title.setText(newsEntity.getSubject().toString());
		
		news_details_admin = (TextView)findViewById(R.id.news_details_admin);
		news_details_content = (TextView)findViewById(R.id.news_details_content);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The range is the start and end values joined by a spaced dash; for example,
				// start A and end B show as A - B.
				news_details_admin.setText(newsDetailsEntity.getStartAt()+" - "+newsDetailsEntity.getEndAt());
				news_details_content.setText(newsDetailsEntity.getContent());
				break;
				
			case 2:
				Toast.makeText(ExhibiCampaignDetailsActivity.this, "获取信息失败!", Toast.LENGTH_LONG).show();
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}


	class GetNewsAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				// The exhibition_campaign base and the entity id are joined with a slash.
				String result = HttpUtils.getByHttpClient(ExhibiCampaignDetailsActivity.this,
						UrlConfig.exhibition_campaign + "/" + newsEntity.get_id(), null, null);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("status");
					// Only status 0 is parsed; a null body, another status or an exception returns
					// false.
					if (code == 0) {
						String data = jsonObject.getString("data");
						newsDetailsEntity = NewsDetailsEntity.parseExhibiDetails(data);
						return newsDetailsEntity != null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
			super.onPostExecute(result);
		}
	}
}
