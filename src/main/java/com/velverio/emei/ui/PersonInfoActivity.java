/*
 * Shows the user's profile from the serialized "person" extra and opens one editor screen for each
 * field, all started with the same request code. When an editor returns result code 1, its
 * "person" extra replaces personProfileBean and the views are refilled. Every back path hands the
 * current profile back to the caller with result code 1. Signing out clears the stored token and
 * returns result code 2 with no data.
 */
package com.velverio.emei.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velverio.emei.JCApplication;
import com.velverio.emei.R;
import com.velverio.emei.entity.PersonProfileEntity;
import com.velverio.emei.util.ImageLoader;
import com.velverio.emei.widget.SelectableRoundedImageView;

public class PersonInfoActivity extends Activity {
	/**
	 * All editor launches share this one code, so onActivityResult cannot tell which editor
	 * answered and simply takes the returned profile whole.
	 */
	private static final int requestCodeInfo = 0;
	private TextView top_title;
	private ImageView back;
	private RelativeLayout backLayout;
	private RelativeLayout person_head_layout;
	private RelativeLayout person_nick_layout;
	private RelativeLayout person_sex_layout;
	private RelativeLayout person_age_layout;
	private RelativeLayout person_address_layout;
	private RelativeLayout person_phone_layout;
	private RelativeLayout person_changePwd_layout;
	private Button exit_sign;
	private SelectableRoundedImageView person_head_icon;
	private TextView person_head_acount;
	private TextView person_nick_text;
	private TextView person_sex_text;
	private TextView person_age_text;
	private TextView person_address_text;
	private TextView person_phone_text;
	/**
	 * Set in onCreate, replaced by onActivityResult, and read by the click handlers and back
	 * paths; when it is null, updateInfo leaves every view at its layout default.
	 */
	private PersonProfileEntity personProfileBean;
	private JCApplication jcApplication;
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		jcApplication = (JCApplication) getApplication();
		imageLoader = new ImageLoader(this);
		// Views must be found before updateInfo writes to them, so this runs ahead of reading the
		// extra.
		initControl();
		personProfileBean = (PersonProfileEntity) getIntent().getSerializableExtra("person");
		updateInfo(personProfileBean);
	}

	private void initControl() {
		backLayout = (RelativeLayout) findViewById(R.id.top_back_layout);
		backLayout.setOnClickListener(clickListener);
		back = (ImageView) findViewById(R.id.top_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(clickListener);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(R.string.person_info);
		// 头像设置
		person_head_layout = (RelativeLayout) findViewById(R.id.person_head_layout);
		person_head_layout.setOnClickListener(clickListener);
		person_head_icon = (SelectableRoundedImageView) findViewById(R.id.person_head_icon);
		person_head_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		person_head_icon.setOval(true);
		person_head_acount = (TextView) findViewById(R.id.person_head_acount);
		// 昵称设置
		person_nick_layout = (RelativeLayout) findViewById(R.id.person_nick_layout);
		person_nick_layout.setOnClickListener(clickListener);
		person_nick_text = (TextView) findViewById(R.id.person_nick_text);
		// 性别设置
		person_sex_layout = (RelativeLayout) findViewById(R.id.person_sex_layout);
		person_sex_layout.setOnClickListener(clickListener);
		person_sex_text = (TextView) findViewById(R.id.person_sex_text);
		// 年龄设置
		person_age_layout = (RelativeLayout) findViewById(R.id.person_age_layout);
		person_age_layout.setOnClickListener(clickListener);
		person_age_text = (TextView) findViewById(R.id.person_age_text);
		// 地址设置
		person_address_layout = (RelativeLayout) findViewById(R.id.person_address_layout);
		person_address_layout.setOnClickListener(clickListener);
		person_address_text = (TextView) findViewById(R.id.person_address_text);
		// 电话设置
		person_phone_layout = (RelativeLayout) findViewById(R.id.person_phone_layout);
		person_phone_layout.setOnClickListener(clickListener);
		person_phone_text = (TextView) findViewById(R.id.person_phone_text);
		// 密码设置
		person_changePwd_layout = (RelativeLayout) findViewById(R.id.person_changePwd_layout);
		person_changePwd_layout.setOnClickListener(clickListener);
		// 登出设置
		exit_sign = (Button) findViewById(R.id.exit_sign);
		exit_sign.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Editors set 1 after a successful update, while PersonNicknameActivity's back paths set
		// RESULT_CANCELED (0), which falls through here and leaves the current profile unchanged.
		if(requestCode == requestCodeInfo && resultCode == 1){    //只处理请求码为0的请求
			personProfileBean = (PersonProfileEntity) intent.getSerializableExtra("person");
			updateInfo(personProfileBean);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void updateInfo(PersonProfileEntity personProfileBean) {
		if (personProfileBean != null) {
			// The session token is appended as a query parameter, so avatar "/a.png" with token
			// "t" loads "/a.png?bearer=t".
			String avatarUrl = personProfileBean.getAvatar() + "?bearer=" + jcApplication.getToken();
			imageLoader.DisplayImage(avatarUrl, person_head_icon, R.drawable.person_head_man);
			// The phone number fills both the account line under the avatar and the phone row.
			person_head_acount.setText(personProfileBean.getPhone());
			person_nick_text.setText(personProfileBean.getNickname());
			person_sex_text.setText(personProfileBean.getGender());
			person_age_text.setText(personProfileBean.getAge());
			person_address_text.setText(personProfileBean.getHometown());
			person_phone_text.setText(personProfileBean.getPhone());
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			// The top back area and the back icon behave the same way: both return the profile,
			// possibly updated, so the caller can refresh.
			case R.id.top_back_layout:
				intent.putExtra("person", personProfileBean);
				setResult(1, intent);
				finish();
				// Called right after finish() so the closing screen slides out to the right with
				// no enter animation.
				overridePendingTransition(0, R.anim.push_right_out);
				break;
			case R.id.top_back:
				intent.putExtra("person", personProfileBean);
				setResult(1, intent);
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				break;
			case R.id.person_head_layout:// 修改头像
				// Unlike the nickname and age editors, the avatar, sex and address editors get no
				// current value in the intent.
				intent.setClass(PersonInfoActivity.this, ModifyHeadActivity.class);
				startActivityForResult(intent, requestCodeInfo);
				break;
			case R.id.person_nick_layout:// 修改昵称
				intent.setClass(PersonInfoActivity.this, PersonNicknameActivity.class);
				intent.putExtra("nickName", personProfileBean.getNickname());
				startActivityForResult(intent, requestCodeInfo);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.person_sex_layout:
				intent.setClass(PersonInfoActivity.this, PersonSexActivity.class);
				startActivityForResult(intent, requestCodeInfo);
				break;
			case R.id.person_age_layout:
				intent.setClass(PersonInfoActivity.this, PersonAgeActivity.class);
				intent.putExtra("age", personProfileBean.getAge());
				startActivityForResult(intent, requestCodeInfo);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.person_address_layout:// 修改地址
				intent.setClass(PersonInfoActivity.this, PersonCityActivity.class);
				startActivityForResult(intent, requestCodeInfo);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.person_changePwd_layout:// 修改密码
				intent.setClass(PersonInfoActivity.this, ModifyPwdActivity.class);
				// Started without a request code, so the password screen's outcome never reaches
				// onActivityResult.
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.exit_sign:
				// The token is cleared both in the application object and in the private "token"
				// preferences; commit() writes synchronously, so the preferences are updated
				// before the screen finishes.
				jcApplication.setToken(null);
				SharedPreferences preferences = getSharedPreferences("token", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("token", null);
				editor.commit();
				// Result code 2 carries no intent, so the caller receives null data and can tell
				// sign-out apart from the code-1 back result.
				setResult(2);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back repeats the top back button: it returns the profile with code 1 and slides
		// out.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("person", personProfileBean);
			setResult(1, intent);
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
