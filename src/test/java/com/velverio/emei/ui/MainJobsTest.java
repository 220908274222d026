/*
 * Tests the main screen: banner and ticker filled from the backend, tiles opening their screens or
 * the login, exiting with BACK twice, the side menu's profile, and an expired token logging the
 * user out. start turns the shadow Bluetooth adapter on, builds MainActivity and waits until both
 * galleries hold items. One test swaps the backend's seeded news by reflection and restores it in
 * a finally block, so other tests still see the full list.
 */
package com.velverio.emei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velverio.emei.JCApplication;
import com.velverio.emei.R;
import com.velverio.emei.TestApp;
import com.velverio.emei.ar.JcActivity;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.NewsEntity;
import com.velverio.emei.https.HttpUtils;
import com.velverio.mapdemo.em.ActivityEMIndoor;
import com.velverio.mapdemo.em.ActivityEMOutdoor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	@BeforeClass
	public static void servers() {
		TestApp.servers();
	}

	private static MainActivity start() throws Exception {
		// With the adapter on before the screen is built, the screen starts with Bluetooth already
		// on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.waitUntil(() -> main.findViewById(R.id.main_gallery_info) != null
				&& ((AdapterView<?>) main.findViewById(R.id.main_gallery_info)).getCount() > 0
				&& ((AdapterView<?>) main.findViewById(R.id.main_gallery)).getCount() > 0);
		return main;
	}

	/** The banner and the ticker fill from the backend; an item opens its details. */
	@Test
	public void newsBannerAndOrationsOpenDetails() throws Exception {
		MainActivity main = start();
		// The backend's news list, read directly, is what the banner must mirror.
		JSONArray news = new JSONObject(HttpUtils.getByHttpClient(null, UrlConfig.newses, null, null)).getJSONArray("data");
		AdapterView<?> banner = (AdapterView<?>) main.findViewById(R.id.main_gallery);
		TestApp.waitUntil(() -> ((TextView) main.findViewById(R.id.main_gallery_title)).getText().length() > 0);
		assertEquals(news.getJSONObject(0).getString("subject"),
				((TextView) main.findViewById(R.id.main_gallery_title)).getText().toString());
		// The indicator holds one dot per news item.
		assertEquals(news.length(), ((android.view.ViewGroup) main.findViewById(R.id.ll_focus_indicator_container)).getChildCount());

		// Position 0 of the banner must open the first news item with its entity in the extras.
		banner.performItemClick(null, 0, 0);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), details.getComponent().getClassName());
		NewsEntity entity = (NewsEntity) details.getSerializableExtra("entity");
		assertEquals(news.getJSONObject(0).getString("subject"), entity.getSubject());
		final NewsDetailsActivity page = Robolectric.buildActivity(NewsDetailsActivity.class, details).setup().get();
		TestApp.waitUntil(() -> ((TextView) page.findViewById(R.id.news_details_content)).getText().length() > 0
				&& ((AdapterView<?>) page.findViewById(R.id.main_gallery)).getCount() > 0);
		assertEquals(news.getJSONObject(0).getString("subject"), ((TextView) page.findViewById(R.id.top_title)).getText().toString());

		AdapterView<?> ticker = (AdapterView<?>) main.findViewById(R.id.main_gallery_info);
		// Position 1 of the ticker opens the second oration, checked against the orations list
		// read from the server.
		ticker.performItemClick(null, 1, 1);
		NewsEntity oration = (NewsEntity) shadowOf(main).getNextStartedActivity().getSerializableExtra("entity");
		JSONArray orations = new JSONObject(HttpUtils.getByHttpClient(null, UrlConfig.orations, null, null)).getJSONArray("data");
		assertEquals(orations.getJSONObject(1).getString("subject"), oration.getSubject());
	}

	/** Back on the main screen, the banner reloads fewer news than the dot that was selected. */
	@Test
	public void bannerReloadsFewerNews() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = c.get();
		final TextView title = main.findViewById(R.id.main_gallery_title);
		TestApp.waitUntil(() -> title.getText().length() > 0);
		((AdapterView<?>) main.findViewById(R.id.main_gallery)).setSelection(10);
		TestApp.waitUntil(() -> title.getText().toString().equals("博览会闭幕式安排公告"));
		// Leaves only two news items in the backend; the previous list is kept for restoring.
		Object all = seed("news", "[{'_id':'n1','subject':'秋季旅游博览会今日开幕','pictures':['news.png']},"
				+ "{'_id':'n2','subject':'山顶日出观赏指南发布','pictures':['news.png']}]");
		try {
			// Pausing and resuming makes the screen reload the news. The old selection, 10, is
			// past the two items now, so the banner must fall back to the first and show two dots.
			c.pause().resume();
			TestApp.waitUntil(() -> ((android.view.ViewGroup) main.findViewById(R.id.ll_focus_indicator_container)).getChildCount() == 2);
			TestApp.waitUntil(() -> title.getText().toString().equals("秋季旅游博览会今日开幕"));
		} finally {
			// Restores the full news list even if a wait fails.
			seed("news", all);
		}
	}

	/** Puts a list (JSON text or the one returned before) in place of the backend's seeded one; returns that. */
	private static Object seed(String name, Object list) throws Exception {
		Object backend = System.getProperties().get("test.backend");
		Field f = backend.getClass().getDeclaredField("seed");
		f.setAccessible(true);
		// The backend's seed object holds its lists by name.
		Object seed = f.get(backend);
		// JSON text is parsed with the Gson class from the backend's own class loader, so the
		// element's class matches what the seed object accepts.
		if (list instanceof String)
			list = backend.getClass().getClassLoader().loadClass("com.google.gson.JsonParser")
					.getMethod("parseString", String.class).invoke(null, list);
		// If nothing is seeded under the name, old is null and the next line throws a
		// NullPointerException.
		Object old = seed.getClass().getMethod("remove", String.class).invoke(seed, name);
		// add takes the superclass of the list removed, the element type, so both a parsed list
		// and one returned earlier can be put back.
		seed.getClass().getMethod("add", String.class, old.getClass().getSuperclass()).invoke(seed, name, list);
		return old;
	}

	/** The tiles open their screens; the login-only ones ask for a login first; BACK twice leaves. */
	@Test
	public void tilesOpenScreensAndBackTwiceLeaves() throws Exception {
		MainActivity main = start();
		((JCApplication) main.getApplication()).setToken(null);
		int[] open = { R.id.main_venue_layout, R.id.main_guide_layout, R.id.main_surround_layout,
				R.id.main_navigation_layout, R.id.main_scanning_ar, R.id.main_gallery_more };
		Class<?>[] screens = { VenueActivity.class, ExhibiGuideActivity.class, ActivityEMOutdoor.class,
				ActivityEMIndoor.class, JcActivity.class, NewsActivity.class };
		for (int i = 0; i < open.length; i++) {
			main.findViewById(open[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		for (int id : new int[] { R.id.main_hunt_layout, R.id.main_news_layout, R.id.main_person_sliding }) {
			main.findViewById(id).performClick();
			assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// Logging in gives the application a token, so the same tiles now open their screens.
		TestApp.login();
		main.findViewById(R.id.main_hunt_layout).performClick();
		Intent hunt = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityEMIndoor.class.getName(), hunt.getComponent().getClassName());
		assertEquals("treasure", hunt.getStringExtra("type"));
		main.findViewById(R.id.main_news_layout).performClick();
		assertEquals(InfoCentreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.main_person_sliding).performClick();
		// The person tile opens the side menu in place; no activity is started.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.findViewById(R.id.person_means_layout).isShown());

		SecurityManager before = System.getSecurityManager();
		// checkExit throws, so a System.exit(0) from the second BACK surfaces as a
		// SecurityException and does not end the test JVM. The empty checkPermission allows
		// everything else, including putting the old manager back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			// The first BACK only toasts and keeps the screen.
			assertFalse(main.isFinishing());
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} catch (SecurityException leaving) {
			assertEquals("exit 0", leaving.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// Whether the exit was thrown or not, the second BACK must leave the screen finishing.
		assertTrue(main.isFinishing());
	}

	/** The side menu shows the profile and opens its screens; an expired token logs out. */
	@Test
	public void sideMenuShowsProfileAndOpensItsScreens() throws Exception {
		String token = TestApp.login();
		TestApp.post(UrlConfig.updateInfo, new JSONObject().put("nickname", "山行客").put("gender", "女"), token);
		// recreated by the system, as after a process death: the side menu is built again
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		main.findViewById(R.id.main_person_sliding).performClick();
		TestApp.waitUntil(() -> "山行客".equals(((TextView) main.findViewById(R.id.person_means_name)).getText().toString()));
		assertEquals("女", ((TextView) main.findViewById(R.id.person_means_sex)).getText().toString());
		int[] items = { R.id.person_means_layout, R.id.person_news_layout, R.id.person_clip_layout, R.id.person_about_layout };
		Class<?>[] screens = { PersonInfoActivity.class, MailboxActivity.class, FeedbackActivity.class, AboutActivity.class };
		for (int i = 0; i < items.length; i++) {
			main.findViewById(items[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Each screen the menu opens must start with the intent it sent.
			Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), next).setup();
		}

		((JCApplication) RuntimeEnvironment.getApplication()).setToken("expired");
		final MainActivity again = start();
		// The first request made with the token the backend rejects must clear it.
		TestApp.waitUntil(() -> ((JCApplication) again.getApplication()).getToken() == null);
		again.findViewById(R.id.main_person_sliding).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
