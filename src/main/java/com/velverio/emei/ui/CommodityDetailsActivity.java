/*
 * Shows the detail page for an item passed in the launching intent under the key entity. The title
 * is set at once, then a background task fetches the details by the item's id. The task's result
 * is posted to a handler. On success the handler fills the content text, builds one indicator dot
 * per image path and attaches the gallery adapter; on failure it shows a toast and closes the
 * screen. The gallery's selection listener then moves the highlighted dot, so it relies on
 * pathList and the dots having been set up by the handler first.
 */
package com.velverio.emei.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velverio.emei.R;
import com.velverio.emei.adapter.GalleryDetailsAdapter;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.NewsDetailsEntity;
import com.velverio.emei.entity.NewsEntity;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.widget.MyGallery;

import java.util.List;

import org.json.JSONObject;

public class CommodityDetailsActivity extends Activity{

	private NewsEntity newsEntity;
	private NewsDetailsEntity newsDetailsEntity;
	private RelativeLayout backLayout;
	private ImageView back;
	private TextView top_title;
	private TextView news_details_content;
	private List<String> pathList;
	private MyGallery gallery;
	private LinearLayout ll_focus_indicator_container = null;
	/**
	 * Index of the dot currently highlighted. It starts at 0, the first dot, and is updated on
	 * each selection so the old dot can be reset.
	 */
	private int preSelImgIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_details);
		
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
		top_title.setText(newsEntity.getSubject().toString());
		
		news_details_content = (TextView)findViewById(R.id.news_details_content);
		ll_focus_indicator_container = (LinearLayout)findViewById(R.id.ll_focus_indicator_container);
		
		gallery = (MyGallery) findViewById(R.id.main_gallery);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
              
            @Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int selIndex, long id) {
            	// Reduces the gallery position to a path index; for example, with 3 paths,
            	// position 7 selects dot 1.
            	int i = selIndex % pathList.size();
            	// 原点 
            	ImageView preSelImg = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);
            	preSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus));
            	//gallery移动时原点移动
            	ImageView curSelImg = (ImageView) ll_focus_indicator_container.findViewById(i);
            	curSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_select));
            	
            	preSelImgIndex = i;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}  
        });
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
	};

	/**
	 * Runs on the main thread, so the view updates happen here; what 1 means success and 2 means
	 * failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				news_details_content.setText(newsDetailsEntity.getContent());
				pathList = newsDetailsEntity.getList();
				
				InitFocusIndicatorContainer();

		        GalleryDetailsAdapter adapter = new GalleryDetailsAdapter(CommodityDetailsActivity.this, pathList);
		        gallery.setAdapter(adapter);
		        gallery.setFocusable(true);
				break;
				
			case 2:
				Toast.makeText(CommodityDetailsActivity.this, "获取信息失败!", Toast.LENGTH_LONG).show();
				// On failure the screen closes with the same slide-out animation as the back
				// buttons.
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void InitFocusIndicatorContainer(){
		for (int i = 0; i < pathList.size(); i++) {
			ImageView dot = new ImageView(this);
			// Each dot's id equals its index so the selection listener can look it up. Dots are 24
			// by 24 pixels with 4 pixels of padding.
			dot.setId(i);
			dot.setScaleType(ImageView.ScaleType.FIT_XY);
			dot.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
			dot.setPadding(4, 4, 4, 4);
			dot.setImageResource(R.drawable.ic_focus);
			ll_focus_indicator_container.addView(dot);
		}
	}
	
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
				// The request URL is the organizer_customs base with the item id appended
				// directly, without a separator.
				String result = HttpUtils.getByHttpClient(CommodityDetailsActivity.this,
						UrlConfig.organizer_customs + newsEntity.get_id(), null, null);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("status");
					// Only status 0 is parsed; any other status, a null body or an exception ends
					// in false.
					if (code == 0) {
						String data = jsonObject.getString("data");
						newsDetailsEntity = NewsDetailsEntity.parseExhibi(data);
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
			// Results go to the handler as what 1 or 2 instead of updating views directly.
			if (result) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
			super.onPostExecute(result);
		}
	}
}
