/*
 * Shows a venue description and picture for one of four floors, fetched from UrlConfig.pavilions
 * with a floor-specific query string. onCreateView loads a local drawable into the zoomable image
 * and starts GetPavilionsAsyncTask for the first floor. Each floor tab restarts the task with its
 * own query and recolours the four labels so that only the chosen one uses top_title_color. The
 * task stores the parsed PavilionsEntity in a shared field and, on success, posts message 1 to
 * handler, which copies the description and the first picture path into the views.
 */
package com.velverio.emei.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.PavilionsEntity;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.util.ImageLoaderOriginal;
import com.velverio.emei.widget.LoadingDialog;
import com.velverio.emei.widget.ZoomImageView;

import org.json.JSONObject;

public class VenueIntroducFragment extends Fragment {

	private ZoomImageView venue_introduc_img; //场馆图片
	private TextView venue_introduc_content; //场馆内容
	/**
	 * Four clickable floor tabs that all share clickListener.
	 */
	private FrameLayout venue_introduc_floor_one,venue_introduc_floor_two,venue_introduc_floor_three,venue_introduc_floor_four;
	/**
	 * Labels inside the tabs; their colour marks which floor is selected.
	 */
	private TextView venue_introduc_floor_one_text,venue_introduc_floor_two_text,venue_introduc_floor_three_text,venue_introduc_floor_four_text; 
	private Activity activity;
	private LoadingDialog dialog;
	/**
	 * Created in onCreateView and used by handler to load the first picture into
	 * venue_introduc_img.
	 */
	private ImageLoaderOriginal imageLoaderOriginal;

	@Override
	public void onAttach(Activity activity) {
		// Stored before super.onAttach; onCreateView later uses it for the image loader and the
		// task's dialog and request.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so layout attributes on the layout's root element are not
		// resolved against a parent.
		View view = inflater.inflate(R.layout.fragment_venue_introduc, null);
		imageLoaderOriginal = new ImageLoaderOriginal(activity);
		initControl(view);
		// The initial load uses the same query string that the first-floor tab sends.
		new GetPavilionsAsyncTask().execute("JCObjId=4294959104&JCObjMask=0");
		return view;
	}

	private void initControl(View view) {
		venue_introduc_img = (ZoomImageView) view.findViewById(R.id.venue_introduc_img);
		// Local drawable shown before any fetched picture is displayed.
		venue_introduc_img.setImageDrawable(getResources().getDrawable(R.drawable.venue_img));
		venue_introduc_content = (TextView) view.findViewById(R.id.venue_introduc_content);
		venue_introduc_floor_one = (FrameLayout) view.findViewById(R.id.venue_introduc_floor_one);
		venue_introduc_floor_two = (FrameLayout) view.findViewById(R.id.venue_introduc_floor_two);
		venue_introduc_floor_three = (FrameLayout) view.findViewById(R.id.venue_introduc_floor_three);
		venue_introduc_floor_four = (FrameLayout) view.findViewById(R.id.venue_introduc_floor_four);
		venue_introduc_floor_one.setOnClickListener(clickListener);
		venue_introduc_floor_two.setOnClickListener(clickListener);
		venue_introduc_floor_three.setOnClickListener(clickListener);
		venue_introduc_floor_four.setOnClickListener(clickListener);
		venue_introduc_floor_one_text = (TextView) view.findViewById(R.id.venue_introduc_floor_one_text);
		venue_introduc_floor_two_text = (TextView) view.findViewById(R.id.venue_introduc_floor_two_text);
		venue_introduc_floor_three_text = (TextView) view.findViewById(R.id.venue_introduc_floor_three_text);
		venue_introduc_floor_four_text = (TextView) view.findViewById(R.id.venue_introduc_floor_four_text);
	}

	/**
	 * Written by the background task and read in handler; whatever it holds when message 1 is
	 * handled is what the views show.
	 */
	private PavilionsEntity pavilionsEntity;

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the fragment.
	 * Message 1 is posted only after a fetch parsed a non-null entity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				venue_introduc_content.setText(pavilionsEntity.getDescription());
				String path = null;
				// With an empty picture list, path stays null, and DisplayImage is still called
				// with it and the main_default_icon fallback.
				if (pavilionsEntity.getPicturesList().size() > 0) {
					path = pavilionsEntity.getPicturesList().get(0);
				}
				imageLoaderOriginal.DisplayImage(
						path, venue_introduc_img, R.drawable.main_default_icon);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * params[0] is the query string appended after "?"; null is passed where the other fragments
	 * pass a token.
	 */
	class GetPavilionsAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(activity, "正在加载");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String result = HttpUtils.getByHttpClient(activity,
						UrlConfig.pavilions + "?" + params[0], null,
						null);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					// getInt throws when status is missing or not numeric, which lands in the
					// catch and returns false.
					int code = jsonObject.getInt("status");
					if (code == 0) {
						String data = jsonObject.getString("data");
						pavilionsEntity = PavilionsEntity.parse(data);
						if (pavilionsEntity != null) {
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
			// Dismisses the dialog held in the shared field before any view update is requested.
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result) {
				// The view update is posted to handler rather than done here, and a failed fetch
				// leaves the previously shown floor's content on screen.
				handler.sendEmptyMessage(1);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Each tab colours its own label top_title_color and the other three black, then starts a new
	 * fetch with that floor's query. Earlier tasks are not cancelled.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.venue_introduc_floor_one: // 一楼
				venue_introduc_floor_one_text.setTextColor(getResources().getColor(R.color.top_title_color));
				venue_introduc_floor_two_text.setTextColor(getResources().getColor(R.color.black));
				venue_introduc_floor_three_text.setTextColor(getResources().getColor(R.color.black));
				venue_introduc_floor_four_text.setTextColor(getResources().getColor(R.color.black));
				// This matches the query of the initial load in onCreateView.
				new GetPavilionsAsyncTask().execute("JCObjId=4294959104&JCObjMask=0");
				break;
			case R.id.venue_introduc_floor_two: // 二楼
				venue_introduc_floor_two_text.setTextColor(getResources().getColor(R.color.top_title_color));
				venue_introduc_floor_one_text.setTextColor(getResources().getColor(R.color.black));
				venue_introduc_floor_three_text.setTextColor(getResources().getColor(R.color.black));
				venue_introduc_floor_four_text.setTextColor(getResources().getColor(R.color.black));
				new GetPavilionsAsyncTask().execute("JCObjId=4294961152&JCObjMask=0");
				break;
			case R.id.venue_introduc_floor_three: // 三楼
				venue_introduc_floor_three_text.setTextColor(getResources().getColor(R.color.top_title_color));
				venue_introduc_floor_one_text.setTextColor(getResources().getColor(R.color.black));
				venue_introduc_floor_two_text.setTextColor(getResources().getColor(R.color.black));
				venue_introduc_floor_four_text.setTextColor(getResources().getColor(R.color.black));
				new GetPavilionsAsyncTask().execute("JCObjId=4294963200&JCObjMask=0");
				break;
			case R.id.venue_introduc_floor_four: // 四楼
				venue_introduc_floor_four_text.setTextColor(getResources().getColor(R.color.top_title_color));
				venue_introduc_floor_one_text.setTextColor(getResources().getColor(R.color.black));
				venue_introduc_floor_two_text.setTextColor(getResources().getColor(R.color.black));
				venue_introduc_floor_three_text.setTextColor(getResources().getColor(R.color.black));
				new GetPavilionsAsyncTask().execute("JCObjId=4294965248&JCObjMask=0");
				break;
			}
		}
	};

}
