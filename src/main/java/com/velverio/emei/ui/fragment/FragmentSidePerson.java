/*
 * Side-menu panel that shows the signed-in user's nickname, gender and avatar, with four rows that
 * open other screens. Every onResume starts GetProfileAsyncTask, which fetches the profile in the
 * background using the application token and stores it in personProfileBean. On success it posts
 * message 3 to handler, which fills the views on the UI thread and saves the avatar URL. The first
 * two rows start their screens with request code 1, and onActivityResult either takes back an
 * edited profile through the same message 3 or clears the panel and closes the menu.
 */
package com.velverio.emei.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velverio.emei.JCApplication;
import com.velverio.emei.R;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.PersonProfileEntity;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.ui.AboutActivity;
import com.velverio.emei.ui.FeedbackActivity;
import com.velverio.emei.ui.MailboxActivity;
import com.velverio.emei.ui.PersonInfoActivity;
import com.velverio.emei.util.ImageLoader;
import com.velverio.emei.widget.SelectableRoundedImageView;
import com.velverio.slidingmenu.lib.SlidingMenu;

import org.json.JSONObject;

public class FragmentSidePerson extends Fragment{
	
	private Activity activity;
	private RelativeLayout person_means_layout;
	private RelativeLayout person_news_layout;
	private RelativeLayout person_clip_layout;
	private RelativeLayout person_about_layout;
	private SelectableRoundedImageView person_head_icon;
	
	private PersonProfileEntity personProfileBean;
	private ImageLoader imageLoader;
	private TextView person_means_name;
	private TextView person_means_sex;
	private SlidingMenu slidingMenu;
	
	private JCApplication jcApplication;
	
	/**
	 * The menu is kept so that a result code of 2 can call showContent on it and slide the panel
	 * away.
	 */
	public FragmentSidePerson(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every later step reads this reference: intents, the application object, preferences, the
		// image loader and the transitions. onAttach must therefore run before the view is created
		// or the task starts.
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_person_side, null);
		// jcApplication supplies the token for both the profile request and the avatar URL.
		jcApplication = (JCApplication) activity.getApplication();
		imageLoader = new ImageLoader(activity);
		
		initControl(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The profile is fetched again on every resume, so coming back from any opened screen
		// refreshes the name, gender and avatar.
		new GetProfileAsyncTask().execute();
	}
	
	/**
	 * This must run before any message 3 arrives, because the handler writes straight into these
	 * views.
	 */
	private void initControl(View view) {
		person_head_icon = (SelectableRoundedImageView) view.findViewById(R.id.person_head_icon);
		person_head_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		person_head_icon.setOval(true);
		
		person_means_name = (TextView) view.findViewById(R.id.person_means_name);
		person_means_sex = (TextView) view.findViewById(R.id.person_means_sex);
		
		person_means_layout = (RelativeLayout) view.findViewById(R.id.person_means_layout);
		person_news_layout = (RelativeLayout) view.findViewById(R.id.person_news_layout);
		person_clip_layout = (RelativeLayout) view.findViewById(R.id.person_clip_layout);
		person_about_layout = (RelativeLayout) view.findViewById(R.id.person_about_layout);
		
		person_means_layout.setOnClickListener(sideClickListener);
		person_news_layout.setOnClickListener(sideClickListener);
		person_clip_layout.setOnClickListener(sideClickListener);
		person_about_layout.setOnClickListener(sideClickListener);
	}
	
	/**
	 * One listener serves all four rows and chooses the target by view id. Only the profile and
	 * mailbox rows use startActivityForResult with code 1, so only they report back to
	 * onActivityResult.
	 */
	private View.OnClickListener sideClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			
			case R.id.person_means_layout:
				// The current profile is passed as "person"; it is still null if no fetch has
				// succeeded yet.
				intent.putExtra("person",personProfileBean);
				intent.setClass(activity, PersonInfoActivity.class);
				startActivityForResult(intent, 1);
				// Called right after starting the screen so that its slide-in animation replaces
				// the default transition.
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.person_news_layout:
				intent.setClass(activity, MailboxActivity.class);
				startActivityForResult(intent, 1);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.person_clip_layout:
				intent.setClass(activity, FeedbackActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.person_about_layout:
				intent.setClass(activity, AboutActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both rows share request code 1, so only the result code tells the outcomes apart: 1
		// returns a profile and 2 clears the panel.
		if (requestCode == 1) {
			if (resultCode == 1) {
				personProfileBean = (PersonProfileEntity) data.getSerializableExtra("person");
				// Message 3 is reused so an edited profile is displayed and saved exactly like a
				// fetched one.
				handler.sendEmptyMessage(3);
				
			}else if (resultCode == 2) {
				// Only the text is blanked here; the avatar image keeps whatever it last showed.
				person_means_name.setText("");
				person_means_sex.setText("");
				slidingMenu.showContent();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 获取个人信息
	 */
	class GetProfileAsyncTask extends AsyncTask<JSONObject, Void, Boolean>{

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				String url = UrlConfig.profile;
				String results = HttpUtils.getByHttpClient(activity, url, null, jcApplication.getToken());
				if (results != null) {
					JSONObject jsonObject = new JSONObject(results);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						String data = jsonObject.getString("data");
						personProfileBean = PersonProfileEntity.parse(data);
						if (personProfileBean != null) {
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
			// Only success posts message 3; on false the views keep their earlier contents.
			if (result) {
				handler.sendEmptyMessage(3);
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Message 3 reads personProfileBean without a null check, so every sender posts it only after
	 * the field has been set.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				person_means_name.setText(personProfileBean.getNickname());
				person_means_sex.setText(personProfileBean.getGender());
				// The token is appended as a bearer query parameter so the image request carries
				// it, e.g. avatar "a.png" becomes "a.png?bearer=<token>".
				String iconUrl = personProfileBean.getAvatar() + "?bearer=" + jcApplication.getToken();
				imageLoader.DisplayImage(iconUrl, person_head_icon, R.drawable.person_head_man);
				SharedPreferences preferences = activity.getSharedPreferences("img", Context.MODE_PRIVATE); 
				SharedPreferences.Editor editors = preferences.edit();
				// The bare avatar URL, without the token, is stored under "headImg" in the "img"
				// preferences. commit writes synchronously on the UI thread.
				editors.putString("headImg",personProfileBean.getAvatar());
				editors.commit();
				
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
}
