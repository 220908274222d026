/*
 * Drives the venue, exhibitor guide and news screens end to end under Robolectric. Each test
 * starts from a freshly built MainActivity and follows the intents it fires into activities built
 * from those intents. Helpers click views and then poll with TestApp.waitUntil until text,
 * pictures or list counts show what the server sent. Other helpers send synthetic touch streams to
 * pull-to-refresh lists and to the letter side bar. TestApp.servers must have run once before any
 * test, so every screen has a backend to load from.
 */
package com.velverio.emei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.TestApp;
import com.velverio.emei.entity.ExhibitorsEntity;
import com.velverio.emei.entity.NewsEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The venue, the guide and the news, each from the main screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {

	@BeforeClass
	public static void servers() {
		// Runs once for the class; every screen in these tests loads its data over these servers.
		TestApp.servers();
	}

	/** Clicks a view and starts the screen the app asks for (skipping the Bluetooth prompt). */
	private static <T extends Activity> T open(Activity from, View click, Class<T> cls) {
		click.performClick();
		Intent i;
		// Intents with no component, such as an action-only request, are skipped until the first
		// explicit one. If nothing explicit was queued, getNextStartedActivity returns null and
		// the loop fails with a NullPointerException.
		do {
			i = shadowOf(from).getNextStartedActivity();
		} while (i.getComponent() == null);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// setup drives the activity through create, start and resume, so its loads begin before
		// the helpers start polling.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		return open(from, from.findViewById(id), cls);
	}

	private static <T extends Activity> T item(Activity from, ListView list, int position, Class<T> cls) {
		// The view is null and the id equals the position, so the screen's item listener can only
		// go by position. For a pull list, position 0 is its header.
		list.performItemClick(null, position, position);
		// A bare View has no click listener, so its click does nothing; the call only reuses open
		// to drain and check the intent the item click queued.
		return open(from, new View(from), cls);
	}

	private static void text(final Activity a, final int id, final String start) throws Exception {
		// Matches by prefix because the loaded texts carry more after the part checked.
		TestApp.waitUntil(() -> ((TextView) a.findViewById(id)).getText().toString().startsWith(start));
	}

	/** Waits until the picture from the server (its height tells it from the placeholders) shows. */
	private static void picture(final Activity a, final int id, final int height) throws Exception {
		// Polls because the image arrives asynchronously. The placeholder is shown until the
		// download lands, and the two differ in intrinsic height.
		TestApp.waitUntil(() -> ((ImageView) a.findViewById(id)).getDrawable().getIntrinsicHeight() == height);
	}

	/** Waits until the screen's list holds n rows, and returns it. */
	private static ListView list(final Activity a, final int n) throws Exception {
		// The venue's sponsor items, the exhibitors, the goods and the campaigns all sit in a list
		// with this same id.
		TestApp.waitUntil(() -> ((ListView) a.findViewById(R.id.news_list)).getCount() == n);
		return (ListView) a.findViewById(R.id.news_list);
	}

	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Pavilion per floor, organizer and its items, an item's details, a failed item load. */
	@Test
	public void venueFloorsAndSponsors() throws Exception {
		VenueActivity venue = open(main(), R.id.main_venue_layout, VenueActivity.class);
		int[] floors = { R.id.venue_introduc_floor_one, R.id.venue_introduc_floor_two,
				R.id.venue_introduc_floor_three, R.id.venue_introduc_floor_four };
		// The first floor's text is loaded without any click.
		text(venue, R.id.venue_introduc_content, "1楼展馆");
		// f % 4 indexes floors 1, 2, 3, then 0, so floors two, three and four are clicked, then
		// one again. The expected prefix f % 4 + 1 gives "2楼展馆", "3楼展馆", "4楼展馆", then "1楼展馆",
		// which proves the first floor loads again after being left.
		for (int f = 1; f <= 4; f++) {
			venue.findViewById(floors[f % 4]).performClick();
			text(venue, R.id.venue_introduc_content, (f % 4 + 1) + "楼展馆");
		}
		picture(venue, R.id.venue_introduc_img, 240);

		// Switches the venue screen to its organizer tab, which holds the sponsor text, icon and
		// item list.
		venue.findViewById(R.id.news_title_info).performClick();
		text(venue, R.id.fragment_venue_sponsor_content, "本届旅游博览会由景区管委会主办");
		picture(venue, R.id.fragment_venue_sponsor_icon, 160);
		ListView items = list(venue, 3);
		// Position 1 is the second of the three organizer items.
		CommodityDetailsActivity item = item(venue, items, 1, CommodityDetailsActivity.class);
		text(item, R.id.news_details_content, "银牌赞助：蜀道航空，感谢");
		assertEquals("银牌赞助：蜀道航空", ((TextView) item.findViewById(R.id.top_title)).getText().toString());
		// The gallery's adapter item is read as text, and the check is that the first picture path
		// ends with the custom picture's name.
		assertTrue(((AdapterView<?>) item.findViewById(R.id.main_gallery))
				.getAdapter().getItem(0).toString().endsWith("/pics/custom.png"));

		// The entity is built locally from JSON with an id and no pictures, so its screen must
		// load the details itself. That load fails here.
		Intent gone = new Intent(venue, CommodityDetailsActivity.class).putExtra("entity",
				NewsEntity.parse("[{\"_id\":\"c0\",\"subject\":\"已撤下\",\"pictures\":[]}]").get(0));
		final CommodityDetailsActivity failed = Robolectric.buildActivity(CommodityDetailsActivity.class, gone).setup().get();
		// A failed detail load must close the screen and toast the failure text; polling covers
		// the asynchronous load.
		TestApp.waitUntil(() -> failed.isFinishing());
		assertEquals("获取信息失败!", ShadowToast.getTextOfLatestToast());
	}

	/** Exhibitors A-Z with the side bar, exhibitor and goods details, campaigns, distribution per floor. */
	@Test
	public void guideExhibitorsCampaignsDistribution() throws Exception {
		ExhibiGuideActivity guide = open(main(), R.id.main_guide_layout, ExhibiGuideActivity.class);
		// Twelve exhibitors, each with one sort letter. The letters are read from the adapter
		// items, not from the rows shown.
		final ListView exhibitors = list(guide, 12);
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < 12; i++)
			letters.append(((ExhibitorsEntity) exhibitors.getItemAtPosition(i)).getSortLetters());
		// The letters come in alphabetical order, with '#' last for names outside A–Z. D, F, H and
		// others have no exhibitor.
		assertEquals("ABCEGJLPSWY#", letters.toString());
		View bar = guide.findViewById(R.id.sidrbar);
		// Band 18 of the side bar is S, counting A as 0. S is the ninth letter in the list, so the
		// list must scroll until position 8 is first.
		touch(bar, 18); // S
		TestApp.waitUntil(() -> exhibitors.getFirstVisiblePosition() == 8);
		// Band 3 is D, which no exhibitor has; the list must stay where it was.
		touch(bar, 3); // D: nobody
		// A condition that always holds lets one pass of pending work run, so a scroll the touch
		// might trigger would already have happened before the assertion.
		TestApp.waitUntil(() -> true);
		assertEquals(8, exhibitors.getFirstVisiblePosition());

		// Position 3 in the exhibitor list is the E exhibitor.
		ExhibitorsDetailsActivity exhibitor = item(guide, exhibitors, 3, ExhibitorsDetailsActivity.class);
		text(exhibitor, R.id.fragment_venue_sponsor_content, "峨山绿茶坊展位位于4楼");
		picture(exhibitor, R.id.fragment_venue_sponsor_icon, 150);
		ListView goods = list(exhibitor, 2);
		GoodsDetailsActivity good = item(exhibitor, goods, 1, GoodsDetailsActivity.class);
		text(good, R.id.news_details_content, "峨山绿茶坊特色单品，博览会期间优惠");
		assertEquals("峨山绿茶坊特色单品", ((TextView) good.findViewById(R.id.top_title)).getText().toString());

		View highlight = guide.findViewById(R.id.exhibi_menu_bgimg);
		// The tab highlight slides by whole tab widths, so the info tab's width is the unit for
		// each target.
		int tab = guide.findViewById(R.id.exhibi_info_layout).getWidth();
		guide.findViewById(R.id.exhibi_campaign_layout).performClick();
		// Campaigns is the second tab, so the highlight ends one tab width from the left.
		assertEquals(tab, slidTo(highlight), 0.5f);
		ListView campaigns = list(guide, 3);
		ExhibiCampaignDetailsActivity campaign = item(guide, campaigns, 2, ExhibiCampaignDetailsActivity.class);
		text(campaign, R.id.news_details_content, "幸运寻宝大挑战，地点见展馆公告");
		assertEquals("2026-12-18 09:00 - 2026-12-20 17:00",
				((TextView) campaign.findViewById(R.id.news_details_admin)).getText().toString());

		guide.findViewById(R.id.exhibi_distribu_layout).performClick();
		// Distribution is the third tab, two tab widths along; coming back to the info tab slides
		// it to 0.
		assertEquals(2 * tab, slidTo(highlight), 0.5f);
		text(guide, R.id.venue_introduc_content, "1楼展位分布：1F-01 阿坝牦牛肉");
		// Switching floors reloads both the distribution text and its picture.
		guide.findViewById(R.id.venue_introduc_floor_three).performClick();
		text(guide, R.id.venue_introduc_content, "3楼展位分布：3F-03 成都蜀锦");
		picture(guide, R.id.venue_introduc_img, 240);
		guide.findViewById(R.id.exhibi_info_layout).performClick();
		assertEquals(0, slidTo(highlight), 0.5f);
	}

	/** Where the tab highlight's slide ends. */
	private static float slidTo(View highlight) {
		// Reads where the highlight's slide ends without waiting for it to play on the clock.
		Transformation t = new Transformation();
		Animation slide = highlight.getAnimation();
		// The sizes are 0, so only a translation given in absolute pixels comes out right.
		slide.initialize(0, 0, 0, 0);
		long now = AnimationUtils.currentAnimationTimeMillis();
		// The first sample starts the animation's clock at now. The second sample, one second
		// later, is at the end of any slide that lasts up to a second.
		slide.getTransformation(now, t);
		slide.getTransformation(now + 1000, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		// The x translation of the final matrix is the highlight's resting offset.
		return m[Matrix.MTRANS_X];
	}

	/** News and orations 10 a page: pull up appends, then ends; pull down reloads page 1; an item opens. */
	@Test
	public void newsAndOrationsPageAndOpen() throws Exception {
		NewsActivity news = open(main(), R.id.main_gallery_more, NewsActivity.class);
		// The news list has 11 items: page 1 holds 10, and pulling up adds the eleventh.
		ListView rows = pages(news, 11, "博览会闭幕式安排公告");
		// Position 1 is the first news item, because position 0 is the pull header.
		NewsDetailsActivity details = item(news, rows, 1, NewsDetailsActivity.class);
		text(details, R.id.news_details_content, "秋季旅游博览会今日开幕。详情");

		// The title tab switches the same list to orations, which number 12.
		news.findViewById(R.id.news_title_info).performClick();
		rows = pages(news, 12, "闭幕致辞");
		details = item(news, rows, 1, NewsDetailsActivity.class);
		text(details, R.id.news_details_content, "开幕致辞全文");
	}

	/** A failed orations load ends its pull, so a pull loads again; a reload read but not yet shown leaves taps on the rows shown. */
	@Test
	public void orationsFailedLoadAndReloadUnderTap() throws Exception {
		NewsActivity news = open(main(), R.id.main_gallery_more, NewsActivity.class);
		news.findViewById(R.id.news_title_info).performClick();
		// Page 1 of orations: 10 rows, plus the pull header and footer.
		rows(news, 12);
		final ListView rows = (ListView) news.findViewById(android.R.id.list);
		// While this executor is installed, AsyncTask work runs only on runAll. The test therefore
		// decides when each background load happens, including one run while offline.
		final PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		try {
			TestApp.offline(() -> {
				pull(rows, false);
				// The page-2 load runs while the backend is unreachable, so it fails. Its result
				// is posted to the main looper.
				return background.runAll();
			});
			// Lets the main looper deliver the failed result, which must end the pull.
			TestApp.waitUntil(() -> true);
			// This second pull loads only if the failure ended the first pull.
			pull(rows, false);
			background.runAll();
			// 12 orations plus the header and footer make 14 rows.
			rows(news, 14);
			pull(rows, true);
			// The page-1 reload has been read in the background, but its result still waits on the
			// main looper, so the list still shows all 14 rows.
			background.runAll(); // page 1 read, not yet shown: the last row shown is tapped
			// Row 12 is the last oration shown. Its tap must open that item, not the row that sits
			// there in the reloaded list.
			NewsDetailsActivity details = item(news, rows, 12, NewsDetailsActivity.class);
			background.runAll();
			text(details, R.id.news_details_content, "闭幕致辞全文");
			// Once the pending reload is delivered, the list falls back to page 1's 10 items plus
			// header and footer.
			rows(news, 12);
		} finally {
			// Restores the default executor so later tests run AsyncTask work on their own.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}

	/** Pages through a pull list of n items (the list counts its pull header and footer too). */
	private static ListView pages(final Activity a, int n, String last) throws Exception {
		// Page 1 holds 10 items; the pull header and footer add 2 to getCount.
		rows(a, 12);
		final ListView rows = (ListView) a.findViewById(android.R.id.list);
		pull(rows, false);
		// With n items shown, the list counts n + 2. For example, 11 news items give 13.
		rows(a, n + 2);
		// Position n is the last item, because position 0 is the header.
		assertEquals(last, ((NewsEntity) rows.getItemAtPosition(n)).getSubject());
		// Clears earlier toasts so the end-of-list toast can only come from the next pull.
		ShadowToast.reset();
		pull(rows, false);
		TestApp.waitUntil(() -> "已到最后!".equals(ShadowToast.getTextOfLatestToast()));
		// A pull past the end must not add rows.
		assertEquals(n + 2, rows.getCount());
		pull(rows, true);
		// Pulling down reloads only page 1, dropping the rows appended before.
		rows(a, 12);
		return rows;
	}

	private static void rows(final Activity a, final int n) throws Exception {
		TestApp.waitUntil(() -> ((ListView) a.findViewById(android.R.id.list)).getCount() == n);
	}

	/** Scrolls to the list's top (down) or end (up) and pulls it on. */
	private static void pull(final ListView rows, final boolean down) throws Exception {
		// Scrolls by half screens, at most 9 times, until the list cannot move further toward its
		// top (down) or its end (up). Looper work runs between steps.
		for (int i = 0; i < 9 && rows.canScrollVertically(down ? -1 : 1); i++) {
			rows.scrollListBy((down ? -1 : 1) * rows.getHeight() / 2);
			TestApp.waitUntil(() -> true);
		}
		// The touches go to the list's parent, which is taken to be the pull container.
		View p = (View) rows.getParent();
		// The drag is 300 dp, so its pixel length scales with density. At density 1, d is 300: a
		// pull down starts at y 10 and a pull up at 310.
		float d = 300 * p.getResources().getDisplayMetrics().density, y = down ? 10 : 10 + d;
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 3; i++)
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, down ? y + i * d / 3 : y - i * d / 3, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, down ? y + d : 10, 0));
	}

	private static void touch(View bar, int letter) {
		// The bar is split into 27 equal bands, and the touch lands mid-band. For example, with a
		// height of 540 the bands are 20 px tall, and letter 18 lands at 18.5 × 20 = 370.
		float y = (letter + 0.5f) * bar.getHeight() / 27;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
	}
}
