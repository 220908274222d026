/*
 * Exercises the info centre reached from the main screen's tile: the forum list with paging, a
 * thread with its comments, new threads, complaints and the online chat. Each step logs in through
 * TestApp.login and builds a fresh info centre from the intent the tile fires. The steps share the
 * backend's state: step1 needs the forum empty, and later steps count on the threads posted before
 * them. A step that waits for 20 forum rows, for example, relies on step1's 41 threads. Load more
 * needs its 2-second delay skipped on the shadow clock before the rows appear.
 */
package com.velverio.emei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.TestApp;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.util.Global;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** The info centre, reached from the main screen's tile when logged in. The steps run in name order; step1 runs first, on the empty forum. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InfoCentreJobsTest {

	@BeforeClass
	public static void servers() {
		// Started once; every step reads and writes the same backend data.
		TestApp.servers();
	}

	private static InfoCentreActivity infoCentre() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_news_layout).performClick();
		// A login must already exist, or the tile opens the register screen and the class
		// assertion fails.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(InfoCentreActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(InfoCentreActivity.class, intent).setup().get();
	}

	private static AdapterView<?> list(android.app.Activity a, int id) {
		return (AdapterView<?>) a.findViewById(id);
	}

	private static String text(AdapterView<?> list, int row, int id) {
		// Reads laid-out child views, not adapter items, so the row must be on screen; loadMore
		// therefore also waits on the child count.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Taps "load more", lets its 2 s delay pass and waits for the given row count. */
	private static void loadMore(android.app.Activity a, AdapterView<?> list, int rows) throws Exception {
		a.findViewById(R.id.loadMore).performClick();
		// The load waits out a 2-second delay; moving the shadow clock runs it at once.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		// Both counts must match: the adapter must hold the rows and the list must have laid them
		// out, so text can read any of them.
		TestApp.waitUntil(() -> list.getCount() == rows && list.getChildCount() == rows);
	}

	private static String nickname(String token) throws Exception {
		// Reads the nickname the server holds for this token, as the screens show it.
		return new JSONObject(HttpUtils.getByHttpClient(null, UrlConfig.profile, null, token))
				.getJSONObject("data").getString("nickname");
	}

	/** Empty forum, then 41 threads: 20 a page, newest first, load more. */
	@Test
	public void step1ThreadList() throws Exception {
		String token = TestApp.login();
		InfoCentreActivity ic = infoCentre();
		// With no threads, the forum shows its no-data toast.
		TestApp.waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		for (int i = 1; i <= 41; i++)
			TestApp.post(Global.SUBLIST, new JSONObject().put("subject", "话题" + i).put("content", "内容" + i), token);
		// The newest thread's createdAt, read straight from the server, is the text the first
		// row's date must show.
		JSONObject newest = new JSONObject(HttpUtils.getByHttpClient(null, Global.SUBLIST, null, token))
				.getJSONArray("data").getJSONObject(0);
		ic.findViewById(R.id.info_title_forum).performClick();
		AdapterView<?>[] grid = new AdapterView<?>[1];
		// The one-slot array lets the lambda store the list it found, and the view is looked up
		// again on every poll.
		TestApp.waitUntil(() -> (grid[0] = list(ic, R.id.luntan_gridView)).getChildCount() == 20);
		assertEquals("话题41", text(grid[0], 0, R.id.title_text));
		assertEquals(nickname(token), text(grid[0], 0, R.id.user_title));
		assertEquals(newest.getString("createdAt"), text(grid[0], 0, R.id.data_title));
		// 41 threads at 20 a page: the first load more gives 40, and the button stays visible
		// because one thread remains.
		loadMore(ic, grid[0], 40);
		assertEquals(View.VISIBLE, ic.findViewById(R.id.loadMore).getVisibility());
		// The last page holds one thread; the oldest, 话题1, ends up at position 40.
		loadMore(ic, grid[0], 41);
		assertEquals("话题1", text(grid[0], 40, R.id.title_text));
	}

	/** A thread with 21 comments, load more, an empty comment refused, a comment sent and shown once. */
	@Test
	public void step2ThreadAndComments() throws Exception {
		String token = TestApp.login();
		// Posted last, so this thread heads the newest-first forum list.
		TestApp.post(Global.SUBLIST, new JSONObject().put("subject", "看展路线").put("content", "先看哪个馆？"), token);
		InfoCentreActivity ic = infoCentre();
		TestApp.waitUntil(() -> list(ic, R.id.luntan_gridView).getChildCount() > 0);
		String time = text(list(ic, R.id.luntan_gridView), 0, R.id.data_title);
		list(ic, R.id.luntan_gridView).getChildAt(0).performClick();
		Intent intent = shadowOf(ic).getNextStartedActivity();
		// The detail screen gets the thread by the postId extra, which names the path for the
		// comments.
		String postId = intent.getExtras().getString("postId");
		for (int i = 1; i <= 21; i++)
			TestApp.post(Global.SUBLIST + "/" + postId + "/comment", new JSONObject().put("comment", "评论" + i), token);
		LuntanDetailActivity d = Robolectric.buildActivity(LuntanDetailActivity.class, intent).setup().get();
		AdapterView<?> comments = list(d, R.id.luntan_list_gridView);
		TestApp.waitUntil(() -> comments.getChildCount() == 20);
		assertEquals("看展路线", ((TextView) d.findViewById(R.id.top_title)).getText().toString());
		assertEquals("先看哪个馆？", ((TextView) d.findViewById(R.id.luntan_content)).getText().toString());
		// The author line is the nickname in brackets, then the time shown on the forum row.
		assertEquals("[" + nickname(token) + "] " + time, ((TextView) d.findViewById(R.id.luntan_user)).getText().toString());
		// Comments come oldest first: 21 of them fill a page of 20, then one more.
		assertEquals("评论1", text(comments, 0, R.id.luntan_content));
		loadMore(d, comments, 21);

		TextView input = (TextView) d.findViewById(R.id.message_input);
		// Sending with empty input is refused with a toast, and nothing is posted.
		d.findViewById(R.id.send_button).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		input.setText("我的评论");
		d.findViewById(R.id.send_button).performClick();
		TestApp.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", input.getText().toString());
		AdapterView<?> reloaded = list(d, R.id.luntan_list_gridView);
		// A send reloads page 1, so 20 rows show and load more is offered again.
		TestApp.waitUntil(() -> reloaded.getChildCount() == 20 && d.findViewById(R.id.loadMore).getVisibility() == View.VISIBLE);
		loadMore(d, reloaded, 22);
		Set<String> seen = new HashSet<String>();
		// HashSet.add returns false on a repeat, so a comment appended twice after the reload
		// fails here.
		for (int i = 0; i < 22; i++)
			assertTrue(seen.add(text(reloaded, i, R.id.luntan_content)));
		assertEquals("我的评论", text(reloaded, 21, R.id.luntan_content));
	}

	/** The editor icon opens the new-thread screen; the thread sent heads the forum list. */
	@Test
	public void step3NewThread() throws Exception {
		TestApp.login();
		InfoCentreActivity ic = infoCentre();
		ic.findViewById(R.id.info_title_editer).performClick();
		LuntanSubActivity sub = Robolectric.buildActivity(LuntanSubActivity.class, shadowOf(ic).getNextStartedActivity()).setup().get();
		((TextView) sub.findViewById(R.id.subTitle)).setText("寄存处在哪");
		((TextView) sub.findViewById(R.id.subContent)).setText("行李能寄存吗？");
		sub.findViewById(R.id.luntan_sub).performClick();
		// Posting closes the editor; the thread must then head the forum after the tab reloads.
		TestApp.waitUntil(sub::isFinishing);
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
		ic.findViewById(R.id.info_title_forum).performClick();
		TestApp.waitUntil(() -> list(ic, R.id.luntan_gridView).getChildCount() > 0
				&& "寄存处在哪".equals(text(list(ic, R.id.luntan_gridView), 0, R.id.title_text)));
	}

	/** The complaint tab sends its text; the server's answer is toasted and it keeps the complaint. */
	@Test
	public void step4Complaint() throws Exception {
		TestApp.login();
		InfoCentreActivity ic = infoCentre();
		ic.findViewById(R.id.info_title_complaint).performClick();
		// Runs the main looper so the complaint tab's views exist and are attached before they are
		// used.
		shadowOf(Looper.getMainLooper()).idle();
		TextView input = (TextView) ic.findViewById(R.id.message_input);
		// nanoTime makes the text unique to this run, so the check below cannot match a complaint
		// kept from before.
		String complaint = "洗手间太少 " + System.nanoTime();
		input.setText(complaint);
		ic.findViewById(R.id.send_button).performClick();
		TestApp.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", input.getText().toString());
		// The backend is exposed as a system property. Its feedbacks field, read by reflection,
		// must hold the complaint text.
		Object backend = System.getProperties().get("test.backend");
		Field kept = backend.getClass().getDeclaredField("feedbacks");
		kept.setAccessible(true);
		assertTrue(kept.get(backend).toString().contains(complaint));
	}

	/** The online tab lists another tourist's message on the left with the nickname, mine on the right. */
	@Test
	public void step5OnlineTab() throws Exception {
		// The first login posts as the other tourist; the second login replaces the app's token,
		// so the screen is seen as a different user.
		String other = TestApp.login();
		TestApp.post(UrlConfig.path + "/messages.app", new JSONObject().put("category", "online").put("content", "几点闭馆？"), other);
		TestApp.login();
		InfoCentreActivity ic = infoCentre();
		ic.findViewById(R.id.info_title_overcome).performClick();
		TestApp.waitUntil(() -> list(ic, R.id.online_list).getChildCount() > 0);
		AdapterView<?> online = list(ic, R.id.online_list);
		// The other tourist's message is the last row: left side shown, right side gone.
		View last = online.getChildAt(online.getChildCount() - 1);
		assertEquals(View.VISIBLE, last.findViewById(R.id.item_text_layout_left).getVisibility());
		assertEquals(View.GONE, last.findViewById(R.id.item_text_layout_right).getVisibility());
		assertEquals(nickname(other), text(online, online.getChildCount() - 1, R.id.user_title));
		assertEquals("几点闭馆？", text(online, online.getChildCount() - 1, R.id.sub_title));

		((TextView) ic.findViewById(R.id.online_input)).setText("谢谢");
		ic.findViewById(R.id.online_send).performClick();
		TestApp.waitUntil(() -> {
			AdapterView<?> l = list(ic, R.id.online_list);
			View row = l.getChildAt(l.getChildCount() - 1);
			// The message sent must come back as the last row, on the right, in the other text
			// view.
			return row.findViewById(R.id.item_text_layout_right).getVisibility() == View.VISIBLE
					&& "谢谢".equals(((TextView) row.findViewById(R.id.sub_title1)).getText().toString());
		});
		assertEquals(View.GONE, list(ic, R.id.online_list).getChildAt(list(ic, R.id.online_list).getChildCount() - 1)
				.findViewById(R.id.item_text_layout_left).getVisibility());
	}

	/** The first comment on a thread with none shows; failed loads are told, block nothing, and lose no page. */
	@Test
	public void step6FirstCommentAndFailedLoads() throws Exception {
		String token = TestApp.login();
		TestApp.post(Global.SUBLIST, new JSONObject().put("subject", "无人回复").put("content", "有人吗？"), token);
		InfoCentreActivity ic = infoCentre();
		// Earlier steps left more than 20 threads, so page 1 is full.
		TestApp.waitUntil(() -> list(ic, R.id.luntan_gridView).getChildCount() == 20);
		list(ic, R.id.luntan_gridView).getChildAt(0).performClick();
		Intent intent = shadowOf(ic).getNextStartedActivity();
		LuntanDetailActivity d = Robolectric.buildActivity(LuntanDetailActivity.class, intent).setup().get();
		// A thread with no comments toasts that there is no data.
		TestApp.waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) d.findViewById(R.id.message_input)).setText("沙发");
		d.findViewById(R.id.send_button).performClick();
		TestApp.waitUntil(() -> list(d, R.id.luntan_list_gridView).getChildCount() == 1);
		assertEquals("沙发", text(list(d, R.id.luntan_list_gridView), 0, R.id.luntan_content));

		// Page 2's first subject, read before going offline, is what a later load more must show
		// at row 20.
		String page2 = new JSONObject(HttpUtils.getByHttpClient(null, Global.SUBLIST + "?page=2&pageSize=20", null, token))
				.getJSONArray("data").getJSONObject(0).getString("subject");
		TestApp.offline(() -> {
			// The count of toasts shown, not the text of the latest one, tells that the offline
			// detail load reported its failure.
			int toasts = ShadowToast.shownToastCount();
			Robolectric.buildActivity(LuntanDetailActivity.class, intent).setup();
			TestApp.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// No loading dialog may stay up after the failure.
			assertTrue(dialog == null || !dialog.isShowing());
			ic.findViewById(R.id.loadMore).performClick();
			// Load more fails offline, and the toast tells the user so.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
			TestApp.waitUntil(() -> "获取信息失败!".equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});
		AdapterView<?> grid = list(ic, R.id.luntan_gridView);
		// Back online, load more still fetches page 2. The failed attempt did not advance the
		// page.
		loadMore(ic, grid, 40);
		assertEquals(page2, text(grid, 20, R.id.title_text));
	}
}
