/*
 * Covers the account screens by clicking through them under Robolectric as a user would. Each test
 * starts the main activity and follows the intent each click starts into a freshly built activity.
 * The result of a closing screen is passed back to the screen that opened it through done.
 * Background requests to the local backend are awaited with TestApp.waitUntil. Outcomes are
 * checked on screen, through toasts and view texts, and on the backend, by fetching the profile
 * with the resulting token. Tests that need a user call TestApp.login first, which registers a
 * fresh phone number.
 */
package com.velverio.emei.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.io.ByteStreams;
import com.velverio.emei.JCApplication;
import com.velverio.emei.R;
import com.velverio.emei.TestApp;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.PersonProfileEntity;
import com.velverio.emei.https.HttpUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@BeforeClass
	public static void servers() {
		TestApp.servers();
	}

	private static JCApplication app() {
		return (JCApplication) RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs() {
		return app().getSharedPreferences("token", 0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		// Fails the test when the view has no click listener, since performClick then returns
		// false.
		assertTrue(a.findViewById(id).performClick());
	}

	private static void toast(String expected) throws Exception {
		// Waits rather than asserting at once because the toasts checked this way appear only
		// after a background request returns.
		TestApp.waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The screen the activity's last click asked for, started from its intent as the click does. */
	private static <T extends Activity> T open(Intent i, Class<T> cls) {
		// Fails when the click started a different screen; the new activity receives the same
		// intent, so its extras arrive as the click set them.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Waits until the screen closes, then hands its result to the one that opened it. */
	private static void done(Activity from, Intent request, Activity screen) throws Exception {
		// The screen finishes from its own code, often after a request, so the wait must come
		// before its result code and data are read.
		TestApp.waitUntil(screen::isFinishing);
		// receiveResult matches the request intent to its request code and calls the opener's
		// onActivityResult, as if the screen had returned to it.
		shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static JSONObject profile(String token) throws Exception {
		// Reads the profile straight from the backend with the token, regardless of what the app
		// shows.
		return new JSONObject(HttpUtils.getByHttpClient(null, UrlConfig.profile, null, token)).getJSONObject("data");
	}

	/** The app's start, past its Bluetooth request. */
	private static MainActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drops the intents the start queued, so the next getNextStartedActivity returns what a
		// test's click opened.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	/** Logged in: the main screen's person icon opens the side menu, which loads the profile. */
	private static MainActivity menu() throws Exception {
		MainActivity main = start();
		click(main, R.id.main_person_sliding);
		// No started activity shows the logged-in branch ran: the icon opened the menu instead of
		// registration.
		assertNull(shadowOf(main).getNextStartedActivity());
		// A non-empty name means the profile request has come back and filled the menu.
		TestApp.waitUntil(() -> text(main, R.id.person_means_name).length() > 0);
		return main;
	}

	/** Person icon without a login → register with the printed code → set password → logged in. */
	@Test
	public void register() throws Exception {
		MainActivity main = start();
		click(main, R.id.main_person_sliding);
		// Without a token, the person icon starts registration.
		RegisterActivity reg = open(shadowOf(main).getNextStartedActivity(), RegisterActivity.class);
		String phone = "138" + String.format("%08d", System.nanoTime() % 100000000L);
		type(reg, R.id.register_code_phone, phone);
		click(reg, R.id.register_verification_code);
		toast("请注意查收短信!");
		// After the code is sent but before it is typed, the next button is disabled.
		assertFalse(reg.findViewById(R.id.register_next).isEnabled());
		type(reg, R.id.register_code_ver, TestApp.lastPrintedCode(phone));
		type(reg, R.id.register_code_phone, "13800000000"); // edited after the code was sent
		click(reg, R.id.register_next);
		TestApp.waitUntil(reg::isFinishing);
		// The set-password screen must get the phone the code was sent to, not the edited field
		// text.
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(phone, next.getStringExtra("phone"));
		SetPasswordActivity set = open(next, SetPasswordActivity.class);
		// Five characters are refused by the length check; later, a valid length with a different
		// confirmation is refused by the match check.
		type(set, R.id.register_pwd, "abc12");
		type(set, R.id.register_pwd_again, "abc12");
		click(set, R.id.register_confirm);
		assertEquals("密码位数为6-18位!", ShadowToast.getTextOfLatestToast());
		type(set, R.id.register_pwd, "secret9");
		click(set, R.id.register_confirm);
		assertEquals("两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
		type(set, R.id.register_pwd_again, "secret9");
		click(set, R.id.register_confirm);
		TestApp.waitUntil(set::isFinishing);
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		// Once set-password finishes, the token is expected in the application object and in both
		// preference keys.
		String token = app().getToken();
		assertEquals(token, prefs().getString("token", null));
		assertEquals("Bearer " + token, prefs().getString("item", null));
		assertEquals(phone, profile(token).getString("phone"));
		// Clicking the icon again now opens the menu instead of starting a screen.
		click(main, R.id.main_person_sliding);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Registration's login link → the input checks in their order → wrong password → logged in. */
	@Test
	public void logIn() throws Exception {
		// A fresh user is registered through the backend, then both copies of the token are
		// cleared so the app starts logged out.
		String phone = profile(TestApp.login()).getString("phone");
		app().setToken(null);
		prefs().edit().clear().commit();
		MainActivity main = start();
		click(main, R.id.main_person_sliding);
		RegisterActivity reg = open(shadowOf(main).getNextStartedActivity(), RegisterActivity.class);
		click(reg, R.id.top_login);
		LoginActivity login = open(shadowOf(reg).getNextStartedActivity(), LoginActivity.class);
		// Each row holds an account, a password and the expected toast. Each row passes the checks
		// listed before it, so the rows show the order in which the checks run. A seven-digit
		// account fails the format check.
		String[][] refused = { { "", "", "用户名不能为空!" }, { phone, "", "密码不能为空!" },
				{ "1381234", "secret1", "输入格式不正确!" }, { phone, "abc", "密码位数为6-18位!" } };
		for (String[] r : refused) {
			type(login, R.id.login_account, r[0]);
			type(login, R.id.login_pwd, r[1]);
			click(login, R.id.login_sign);
			assertEquals(r[2], ShadowToast.getTextOfLatestToast());
		}
		// The account field still holds the real phone from the last row, so only the password is
		// wrong here.
		type(login, R.id.login_pwd, "wrong99");
		click(login, R.id.login_sign);
		toast("用户名或密码错误");
		assertNull(app().getToken());
		type(login, R.id.login_pwd, "secret1");
		click(login, R.id.login_sign);
		TestApp.waitUntil(login::isFinishing);
		// A successful login also finishes the registration screen underneath it.
		assertTrue(reg.isFinishing());
		assertEquals(phone, profile(app().getToken()).getString("phone"));
		assertEquals(app().getToken(), prefs().getString("token", null));
	}

	/** My info shows the profile; nickname, sex, age, hometown and avatar edits come back; log out. */
	@Test
	public void myInfo() throws Exception {
		String token = TestApp.login();
		MainActivity main = menu();
		click(main, R.id.person_means_layout);
		Intent infoRequest = shadowOf(main).getNextStartedActivity();
		// infoRequest is kept for the final log-out, whose result goes back to the main screen.
		PersonInfoActivity info = open(infoRequest, PersonInfoActivity.class);
		JSONObject p = profile(token);
		assertEquals(p.getString("phone"), text(info, R.id.person_head_acount));
		assertEquals(p.getString("nickname"), text(info, R.id.person_nick_text));

		click(info, R.id.person_nick_layout);
		Intent request = shadowOf(info).getNextStartedActivity();
		PersonNicknameActivity nick = open(request, PersonNicknameActivity.class);
		assertEquals(p.getString("nickname"), text(nick, R.id.nick_edit));
		type(nick, R.id.nick_edit, "山间客");
		click(nick, R.id.person_group_down);
		// Each edit screen returns through done, and the final checks show the info screen has
		// taken the values from those results.
		done(info, request, nick);

		click(info, R.id.person_sex_layout);
		request = shadowOf(info).getNextStartedActivity();
		PersonSexActivity sex = open(request, PersonSexActivity.class);
		// The sex option is picked by its view id; the expected sex text checked later is the one
		// this option sets.
		click(sex, R.id.window_person_head_album);
		done(info, request, sex);

		click(info, R.id.person_age_layout);
		request = shadowOf(info).getNextStartedActivity();
		PersonAgeActivity age = open(request, PersonAgeActivity.class);
		// 200 is refused with an out-of-range toast and the screen stays open; 36 is then
		// accepted.
		type(age, R.id.nick_edit, "200");
		click(age, R.id.person_group_down);
		assertEquals("超出范围,请重新输入!", ShadowToast.getTextOfLatestToast());
		type(age, R.id.nick_edit, "36");
		click(age, R.id.person_group_down);
		done(info, request, age);

		click(info, R.id.person_address_layout);
		request = shadowOf(info).getNextStartedActivity();
		PersonCityActivity states = open(request, PersonCityActivity.class);
		ListView list = (ListView) states.findViewById(R.id.activity_city_listview);
		// Item 1 of the first list opens a second list titled with that item. Choosing entry 0
		// there closes both lists, the inner one first, and done passes each result back.
		String state = (String) list.getAdapter().getItem(1);
		list.performItemClick(null, 1, 1);
		Intent cityRequest = shadowOf(states).getNextStartedActivity();
		PersonCityItemActivity cities = open(cityRequest, PersonCityItemActivity.class);
		assertEquals(state, text(cities, R.id.spinner_nav));
		list = (ListView) cities.findViewById(R.id.activity_city_listview);
		String city = (String) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		done(states, cityRequest, cities);
		done(info, request, states);

		assertEquals("山间客", text(info, R.id.person_nick_text));
		assertEquals("女", text(info, R.id.person_sex_text));
		assertEquals("36", text(info, R.id.person_age_text));
		// The hometown shown and stored is the two picks joined without a separator.
		assertEquals(state + city, text(info, R.id.person_address_text));
		p = profile(token);
		// The backend must hold all four edits, which shows each screen saved its value and did
		// not only update the view.
		assertEquals("山间客|女|36|" + state + city,
				p.getString("nickname") + "|" + p.getString("gender") + "|" + p.getString("age") + "|" + p.getString("hometown"));

		// Avatar: the album's pick is cancelled at the crop, then a photo is taken, cropped and uploaded;
		// the screen is recreated while the camera and while the crop app is in front.
		click(info, R.id.person_head_layout);
		request = shadowOf(info).getNextStartedActivity();
		assertEquals(ModifyHeadActivity.class.getName(), request.getComponent().getClassName());
		ActivityController<ModifyHeadActivity> heads = Robolectric.buildActivity(ModifyHeadActivity.class, request).setup();
		ModifyHeadActivity head = heads.get();
		click(head, R.id.window_person_head_album);
		Intent pick = shadowOf(head).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(head).getNextStartedActivity();
		assertEquals(picked, crop.getData());
		// Cancelling at the crop step leaves the avatar screen open for another source.
		shadowOf(head).receiveResult(crop, Activity.RESULT_CANCELED, null);
		assertFalse(head.isFinishing());
		click(head, R.id.window_person_head_camer);
		Intent camera = shadowOf(head).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The capture request carries the uri the camera is to fill. The activity is recreated
		// before the result arrives with no data, so it must keep that uri across recreation.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(photo, new byte[] { 1, 2, 3 });
		head = heads.recreate().get();
		shadowOf(head).receiveResult(camera, Activity.RESULT_OK, null);
		crop = shadowOf(head).getNextStartedActivity();
		// The crop request must point at the photo written to the capture uri.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
		byte[] cropped = { (byte) 0x89, 'P', 'N', 'G', 4, 5, 6 };
		write((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), cropped);
		head = heads.recreate().get();
		final Intent cropRequest = crop;
		// The first upload runs with the backend unreachable and must show the failure toast;
		// afterwards the loading dialog must be closed.
		TestApp.offline(() -> {
			shadowOf(heads.get()).receiveResult(cropRequest, Activity.RESULT_OK, new Intent());
			toast("修改失败!");
			return null;
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The same crop result is sent again, now online; the file is uploaded and the screen
		// closes with the new profile in its result.
		shadowOf(head).receiveResult(crop, Activity.RESULT_OK, new Intent());
		done(info, request, head);
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		String avatar = ((PersonProfileEntity) shadowOf(head).getResultIntent().getSerializableExtra("person")).getAvatar();
		assertEquals(profile(token).getString("avatar"), avatar);
		// The avatar link must serve exactly the cropped bytes when it is fetched with the token
		// as the bearer query parameter.
		assertArrayEquals(cropped, ByteStreams.toByteArray(new URL(avatar + "?bearer=" + token).openStream()));

		// Log out finishes the info screen. Its result makes the main screen clear the name and
		// the token, and the icon leads to registration again.
		click(info, R.id.exit_sign);
		done(main, infoRequest, info);
		assertEquals("", text(main, R.id.person_means_name));
		assertNull(app().getToken());
		assertNull(prefs().getString("token", null));
		click(main, R.id.main_person_sliding);
		assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** What the camera and the crop app do with their EXTRA_OUTPUT. */
	private static void write(Uri uri, byte[] bytes) throws Exception {
		// Treats the uri's path as a local file path and creates any missing folders before
		// writing.
		File f = new File(uri.getPath());
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(bytes);
		}
	}

	/** My info → change password (old one checked by the server) → log in with the new one. */
	@Test
	public void changePassword() throws Exception {
		String token = TestApp.login();
		// The app was started logged in: registration was never opened in this process.
		RegisterActivity.instance = null;
		MainActivity main = menu();
		click(main, R.id.person_means_layout);
		PersonInfoActivity info = open(shadowOf(main).getNextStartedActivity(), PersonInfoActivity.class);
		String phone = text(info, R.id.person_head_acount);
		// The loop runs twice: first with a wrong old password, which is only found out when the
		// server answers, then with the right one.
		for (String old : new String[] { "badpass1", "secret1" }) {
			click(info, R.id.person_changePwd_layout);
			ModifyPwdActivity check = open(shadowOf(info).getNextStartedActivity(), ModifyPwdActivity.class);
			type(check, R.id.modify_edit, old);
			click(check, R.id.login_sign);
			ModifyPwdResetActivity reset = open(shadowOf(check).getNextStartedActivity(), ModifyPwdResetActivity.class);
			type(reset, R.id.modify_newpwd_edit, "newpass1");
			type(reset, R.id.modify_newpwd_again_edit, "newpass2");
			click(reset, R.id.login_sign);
			// The mismatch between the new passwords is caught on the screen before any request is
			// sent.
			assertEquals("两次输入的密码不一样!", ShadowToast.getTextOfLatestToast());
			type(reset, R.id.modify_newpwd_again_edit, "newpass1");
			click(reset, R.id.login_sign);
			if (old.equals("badpass1")) {
				toast("原密码错误");
				// After the server refuses, the reset screen stays open and the loop starts over
				// from the info screen.
				assertFalse(reset.isFinishing());
				continue;
			}
			TestApp.waitUntil(reset::isFinishing);
			// A changed password sends the user to the login screen.
			LoginActivity login = open(shadowOf(reset).getNextStartedActivity(), LoginActivity.class);
			type(login, R.id.login_account, phone);
			type(login, R.id.login_pwd, "newpass1");
			click(login, R.id.login_sign);
			TestApp.waitUntil(login::isFinishing);
		}
		// The new login issues a different token for the same phone.
		assertNotEquals(token, app().getToken());
		assertEquals(phone, profile(app().getToken()).getString("phone"));
		JSONObject oldLogin = new JSONObject(HttpUtils.postByHttpClient(null, UrlConfig.auth,
				new JSONObject().put("username", phone).put("password", "secret1"), null));
		// A login request carrying the old password must come back with a non-zero status.
		assertNotEquals(0, oldLogin.getInt("status"));
	}

	/** Side menu → mailbox: messages with subject, date, content; tap expands; edit marks; cancel leaves. */
	@Test
	public void mailbox() throws Exception {
		TestApp.login();
		MainActivity main = menu();
		click(main, R.id.person_news_layout);
		MailboxActivity box = open(shadowOf(main).getNextStartedActivity(), MailboxActivity.class);
		ListView list = (ListView) box.findViewById(R.id.news_list);
		TestApp.waitUntil(() -> list.getChildCount() > 0);
		// The first message is fetched from the backend with the same token, to compare against
		// row 0.
		JSONObject first = new JSONObject(HttpUtils.getByHttpClient(null, UrlConfig.messages, null, app().getToken()))
				.getJSONArray("data").getJSONObject(0);
		View row = list.getChildAt(0);
		assertEquals(first.getString("subject"), ((TextView) row.findViewById(R.id.mailbox_item_subject)).getText().toString());
		assertEquals(first.getString("createdAt"), ((TextView) row.findViewById(R.id.mailbox_item_time)).getText().toString());
		assertEquals(first.getString("content"), ((TextView) row.findViewById(R.id.mailbox_item_content)).getText().toString());
		// The content starts hidden, and a tap on the row shows it.
		assertEquals(View.GONE, row.findViewById(R.id.mailbox_item_content).getVisibility());
		list.performItemClick(row, 0, 0);
		TestApp.waitUntil(() -> list.getChildAt(0).findViewById(R.id.mailbox_item_content).getVisibility() == View.VISIBLE);

		click(box, R.id.top_editer);
		assertEquals(View.VISIBLE, box.findViewById(R.id.top_clane).getVisibility());
		// In edit mode a tap on row 1 marks it with the selection drawable.
		list.performItemClick(list.getChildAt(1), 1, 1);
		TestApp.waitUntil(() -> list.getChildAt(1).findViewById(R.id.mailbox_item_img).getVisibility() == View.VISIBLE
				&& shadowOf(list.getChildAt(1).findViewById(R.id.mailbox_item_img).getBackground())
						.getCreatedFromResId() == R.drawable.mailbox_item_select);
		click(box, R.id.top_clane);
		// Cancel leaves edit mode: the marks are hidden and the back button shows again.
		TestApp.waitUntil(() -> list.getChildAt(1).findViewById(R.id.mailbox_item_img).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, box.findViewById(R.id.top_back).getVisibility());
	}

	/** Side menu → feedback: empty text refused; text sent, the server's msg shown, the screen closes. */
	@Test
	public void feedback() throws Exception {
		TestApp.login();
		MainActivity main = menu();
		click(main, R.id.person_clip_layout);
		FeedbackActivity fb = open(shadowOf(main).getNextStartedActivity(), FeedbackActivity.class);
		// Text made only of spaces counts as empty.
		type(fb, R.id.edit_message, "   ");
		click(fb, R.id.user_send);
		assertEquals("请输入你的意见!", ShadowToast.getTextOfLatestToast());
		assertFalse(fb.isFinishing());
		type(fb, R.id.edit_message, "导览图很清楚");
		click(fb, R.id.user_send);
		// The screen closes after the server answers, and the toast shown is the server's msg.
		TestApp.waitUntil(fb::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	/** Side menu → about: the app's name and version. */
	@Test
	public void about() throws Exception {
		TestApp.login();
		MainActivity main = menu();
		click(main, R.id.person_about_layout);
		AboutActivity about = open(shadowOf(main).getNextStartedActivity(), AboutActivity.class);
		String name = about.getString(R.string.app_name);
		// An empty name is ruled out first so the version check cannot pass on the suffix alone.
		assertFalse(name.isEmpty());
		assertEquals(name + " V1.0", text(about, R.id.about_version));
	}
}
