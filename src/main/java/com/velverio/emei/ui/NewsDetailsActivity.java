/*
 * Shows the full text and image gallery of one news item. The item passed as the "entity" extra
 * supplies the title at once and the id used by GetNewsAsyncTask. When that task parses a
 * response, it posts message 1 to the handler, which fills the body, builds the row of indicator
 * dots and attaches the gallery adapter. The gallery's selection listener shares pathList and
 * preSelImgIndex with that dot row. The back icon, its layout and the hardware back key all close
 * the screen with the same slide-out animation.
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

import com.velverio.emei.R;
import com.velverio.emei.adapter.GalleryDetailsAdapter;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.NewsDetailsEntity;
import com.velverio.emei.entity.NewsEntity;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.widget.LoadingDialog;
import com.velverio.emei.widget.MyGallery;

import java.util.List;

import org.json.JSONObject;

public class NewsDetailsActivity extends Activity {
	private RelativeLayout backLayout;
	private ImageView back;
	private TextView top_title, news_details_content;
	private List<String> pathList;
	private NewsEntity newsEntity;
	private LoadingDialog dialog;
	private NewsDetailsEntity newsDetailsEntity;
	private MyGallery gallery;
	private LinearLayout ll_focus_indicator_container = null;
	/**
	 * Index of the dot currently highlighted. It starts at 0, so the first selection resets dot 0
	 * before highlighting the new one.
	 */
	private int preSelImgIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_details);
		// The extra must be present: initControl reads its subject for the title, and the task
		// reads its id to build the request URL.
		newsEntity = (NewsEntity) getIntent().getSerializableExtra("entity");
		initControl();
		new GetNewsAsyncTask().execute();
	}

	private void initControl() {
		backLayout = (RelativeLayout) findViewById(R.id.top_back_layout);
		backLayout.setOnClickListener(clickListener);
		back = (ImageView) findViewById(R.id.top_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(clickListener);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(newsEntity.getSubject().toString());
		news_details_content = (TextView) findViewById(R.id.news_details_content);
		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		gallery = (MyGallery) findViewById(R.id.main_gallery);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int selIndex, long id) {
						// This maps a gallery position onto a dot index, which also works if the
						// adapter reports more positions than paths. For example, position 7 with
						// 3 paths selects dot 1.
						selIndex = selIndex % pathList.size();
						// Dots are found by the ids 0..n-1 given in InitFocusIndicatorContainer.
						// The previous dot is reset and the new one highlighted, and the index is
						// remembered for the next change.
						ImageView preSelImg = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);
						preSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus));
						ImageView curSelImg = (ImageView) ll_focus_indicator_container.findViewById(selIndex);
						curSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_select));
						preSelImgIndex = selIndex;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
	}

	/**
	 * Appends one unselected 24x24 dot per image path, with its index as its view id, so the
	 * selection listener can find it by index. It is called once, from the handler.
	 */
	private void InitFocusIndicatorContainer() {
		for (int i = 0; i < pathList.size(); i++) {
			ImageView dot = new ImageView(this);
			dot.setId(i);
			dot.setScaleType(ImageView.ScaleType.FIT_XY);
			dot.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
			dot.setPadding(4, 4, 4, 4);
			dot.setImageResource(R.drawable.ic_focus);
			ll_focus_indicator_container.addView(dot);
		}
	}

	/**
	 * Runs on the main thread, so the views can be touched here. Message 1 is sent only after
	 * newsDetailsEntity has been parsed to a non-null value.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				news_details_content.setText(newsDetailsEntity.getContent());
				pathList = newsDetailsEntity.getList();
				// The dots must exist before setAdapter, because selecting an item makes the
				// listener look them up by id.
				InitFocusIndicatorContainer();
				GalleryDetailsAdapter adapter = new GalleryDetailsAdapter(NewsDetailsActivity.this, pathList);
				gallery.setAdapter(adapter);
				gallery.setFocusable(true);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity is finished here, but the event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fetches the details in the background. It yields true only when the response parses, has
	 * status 0 and its data parses to a non-null entity. Any exception, including a missing field,
	 * yields false.
	 */
	class GetNewsAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(NewsDetailsActivity.this, "正在加载");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				String baseUrl = UrlConfig.newses;
				StringBuilder builder = new StringBuilder();
				// The request URL is the news base path, then "/", then the item id.
				builder.append(baseUrl).append("/").append(newsEntity.get_id());
				String result = HttpUtils.getByHttpClient(
						NewsDetailsActivity.this, builder.toString(), null,
						null);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("status");
					if (code == 0) {
						String data = jsonObject.getString("data");
						newsDetailsEntity = NewsDetailsEntity.parse(data);
						if (newsDetailsEntity != null) {
							return true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// On failure only the dialog is dismissed, so the screen keeps just its title.
			if (result) {
				handler.sendEmptyMessage(1);
			}
			super.onPostExecute(result);
		}
	}
}
