/*
 * Shows a zoomable image, a description text and four floor tabs, filled from the exhibition_dists
 * endpoint. onCreateView creates the image loader, wires the views, then starts
 * GetPavilionsAsyncTask with the query string that the first tab also sends. Each tab tap
 * highlights its own label, turns the other three black and starts a new task with its own query
 * string. A successful task parses a PavilionsEntity into a shared field and sends message 1. The
 * handler then writes the description and loads the first picture URL into the image.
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

public class ExhibiDistribuFragment extends Fragment{

	public static final String TAG = "ExhibiDistribuFragment";

	private Activity activity;
	/**
	 * Shows the bundled venue drawable set in initControl until a successful fetch hands its first
	 * picture to the image loader.
	 */
	private ZoomImageView venue_introduc_img; 
	private TextView venue_introduc_content; 
	private FrameLayout venue_introduc_floor_one;
	private FrameLayout venue_introduc_floor_two;
	private FrameLayout venue_introduc_floor_three;
	private FrameLayout venue_introduc_floor_four;

	private TextView venue_introduc_floor_one_text;
	private TextView venue_introduc_floor_two_text;
	private TextView venue_introduc_floor_three_text;
	private TextView venue_introduc_floor_four_text;

	/**
	 * Written by doInBackground and read by handleMessage; each successful fetch overwrites it
	 * with the latest floor's data.
	 */
	private PavilionsEntity pavilionsEntity;

	private LoadingDialog dialog;

	/**
	 * Created in onCreateView before the first fetch, because the handler needs it as soon as
	 * message 1 arrives.
	 */
	private ImageLoaderOriginal imageLoaderOriginal;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_venue_introduc, null);
		imageLoaderOriginal = new ImageLoaderOriginal(activity);
		initControl(view);
		// Uses the same query string as the first floor tab, so the initial content matches that
		// tab.
		new GetPavilionsAsyncTask().execute("JCObjId=4294959104&JCObjMask=0");
		return view;
	}

	private void initControl(View view) {
		venue_introduc_img = (ZoomImageView) view.findViewById(R.id.venue_introduc_img);
		// Placeholder image shown before any fetch succeeds.
		venue_introduc_img.setImageDrawable(getResources().getDrawable(R.drawable.venue_img));
		venue_introduc_content = (TextView) view.findViewById(R.id.venue_introduc_content);

		venue_introduc_floor_one = (FrameLayout) view.findViewById(R.id.venue_introduc_floor_one);
		venue_introduc_floor_two = (FrameLayout) view.findViewById(R.id.venue_introduc_floor_two);
		venue_introduc_floor_three = (FrameLayout) view.findViewById(R.id.venue_introduc_floor_three);
		venue_introduc_floor_four = (FrameLayout) view.findViewById(R.id.venue_introduc_floor_four);
		// All four tabs share one listener, which tells them apart by view id.
		venue_introduc_floor_one.setOnClickListener(clickListener);
		venue_introduc_floor_two.setOnClickListener(clickListener);
		venue_introduc_floor_three.setOnClickListener(clickListener);
		venue_introduc_floor_four.setOnClickListener(clickListener);

		venue_introduc_floor_one_text = (TextView) view.findViewById(R.id.venue_introduc_floor_one_text);
		venue_introduc_floor_two_text = (TextView) view.findViewById(R.id.venue_introduc_floor_two_text);
		venue_introduc_floor_three_text = (TextView) view.findViewById(R.id.venue_introduc_floor_three_text);
		venue_introduc_floor_four_text = (TextView) view.findViewById(R.id.venue_introduc_floor_four_text);
	}

	class GetPavilionsAsyncTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			// Each run assigns a new dialog to the shared field, and onPostExecute dismisses
			// whichever dialog the field holds at that moment.
			dialog = new LoadingDialog(activity, "正在加载");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// params[0] is appended after "?", so the first tab's request becomes the
				// configured URL plus "?JCObjId=4294959104&JCObjMask=0"; executing with no
				// argument makes params[0] throw, which the catch turns into false.
				String result = HttpUtils.getByHttpClient(activity, UrlConfig.exhibition_dists + "?" + params[0], null, null);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					// Unlike optInt, getInt throws when "status" is missing or not numeric; the
					// catch below then returns false.
					int code = jsonObject.getInt("status");
					if (code == 0) {
						String data = jsonObject.getString("data");
						pavilionsEntity = PavilionsEntity.parse(data);
						if (pavilionsEntity != null) return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog != null) dialog.dismiss();
			// A failed fetch sends nothing, so the previous description and image stay visible.
			if (result) handler.sendEmptyMessage(1);
			super.onPostExecute(result);
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				venue_introduc_content.setText(pavilionsEntity.getDescription());
				String url = null;
				// url stays null when the picture list is empty; DisplayImage then receives null
				// together with the main_default_icon resource.
				if (pavilionsEntity.getPicturesList().size() > 0) url = pavilionsEntity.getPicturesList().get(0);
				imageLoaderOriginal.DisplayImage(url, venue_introduc_img, R.drawable.main_default_icon);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Each case sets its own label to top_title_color, sets the other three to black, then
			// starts a new fetch. The cases differ only in which label is highlighted and in the
			// JCObjId value. Tapping the tab that is already selected still starts a fresh
			// request.
			switch (v.getId()) {
			case R.id.venue_introduc_floor_one:
				venue_introduc_floor_one_text.setTextColor(getResources().getColor(R.color.top_title_color));
				venue_introduc_floor_two_text.setTextColor(getResources().getColor(R.color.black));
				venue_introduc_floor_three_text.setTextColor(getResources().getColor(R.color.black));
				venue_introduc_floor_four_text.setTextColor(getResources().getColor(R.color.black));
				new GetPavilionsAsyncTask().execute("JCObjId=4294959104&JCObjMask=0");
				break;
			case R.id.venue_introduc_floor_two:
				venue_introduc_floor_two_text.setTextColor(getResources().getColor(R.color.top_title_color));
				venue_introduc_floor_one_text.setTextColor(getResources().getColor(R.color.black));
				venue_introduc_floor_three_text.setTextColor(getResources().getColor(R.color.black));
				venue_introduc_floor_four_text.setTextColor(getResources().getColor(R.color.black));
				new GetPavilionsAsyncTask().execute("JCObjId=4294961152&JCObjMask=0");
				break;
			case R.id.venue_introduc_floor_three:
				venue_introduc_floor_three_text.setTextColor(getResources().getColor(R.color.top_title_color));
				venue_introduc_floor_one_text.setTextColor(getResources().getColor(R.color.black));
				venue_introduc_floor_two_text.setTextColor(getResources().getColor(R.color.black));
				venue_introduc_floor_four_text.setTextColor(getResources().getColor(R.color.black));
				new GetPavilionsAsyncTask().execute("JCObjId=4294963200&JCObjMask=0");
				break;
			case R.id.venue_introduc_floor_four:
				venue_introduc_floor_four_text.setTextColor(getResources().getColor(R.color.top_title_color));
				venue_introduc_floor_one_text.setTextColor(getResources().getColor(R.color.black));
				venue_introduc_floor_two_text.setTextColor(getResources().getColor(R.color.black));
				venue_introduc_floor_three_text.setTextColor(getResources().getColor(R.color.black));
				new GetPavilionsAsyncTask().execute("JCObjId=4294965248&JCObjMask=0");
				break;

			// Only the four floor frames are registered with this listener, so no other id arrives
			// here.
			default:
				break;
			}
		}
	};
}
