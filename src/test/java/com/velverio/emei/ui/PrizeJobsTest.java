/*
 * Drives the prize screens end to end under Robolectric, against the endpoints that TestApp posts
 * to and HttpUtils reads back. Each test logs in, loots a number of relics, and walks from the
 * main screen through the hunt to the prizes screen. It then checks what that screen and its
 * children show against both the UI and the server's own lists. The login token lives in a field
 * that prizes() sets, so loot() and get() work only after prizes() has run in the same test.
 * Robolectric only records the intents that clicks fire, so each next screen is built from the
 * intent the previous one recorded.
 */
package com.velverio.emei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.TestApp;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.RouletteBean;
import com.velverio.emei.https.HttpUtils;
import com.velverio.mapdemo.em.ActivityEMIndoor;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrizeJobsTest {
	/**
	 * Set by prizes() from TestApp.login and sent with every post and get; it is null until then,
	 * so each test must call prizes() first.
	 */
	private String token;

	@BeforeClass
	public static void servers() {
		TestApp.servers();
	}

	/** Opens the chest of floor n as the hunt does, for one relic. */
	private void loot(int floor) throws Exception {
		// Posts one find for floor n: major is 10000 + floor (floor 1 gives 10001) and minor stays
		// 11, so calls for different floors differ only in major.
		TestApp.post(UrlConfig.loot + "tg1/loot", new JSONObject().put("uuid", "6B3F1C2A-8D4E-4F5B-9A7C-1E2D3F4A5B6C")
				.put("major", 10000 + floor).put("minor", 11), token);
	}

	/** Main screen → hunt tile → the hunt's prize icon → the prizes screen. */
	private PersonPriceActivity prizes(int relics) throws Exception {
		// Logs in before looting because loot() sends the token returned here.
		token = TestApp.login();
		for (int i = 1; i <= relics; i++)
			loot(i);
		// Bluetooth is switched on in the shadow adapter before any activity is built, so the hunt
		// screen starts with it already enabled.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_hunt_layout).performClick();
		// The hunt activity is built from the intent the tile click recorded; its prize icon may
		// appear only after later work, hence the wait.
		final ActivityEMIndoor hunt = Robolectric.buildActivity(ActivityEMIndoor.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TestApp.waitUntil(() -> hunt.findViewById(R.id.treasure_prize) != null);
		hunt.findViewById(R.id.treasure_prize).performClick();
		return Robolectric.buildActivity(PersonPriceActivity.class, shadowOf(hunt).getNextStartedActivity()).setup().get();
	}

	/**
	 * Throws ClassCastException if the view with this id is not a TextView, and
	 * NullPointerException if the row has no such view.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private JSONArray get(String url) throws Exception {
		// GETs the url with the token and returns its data array; a reply without data throws
		// JSONException, which fails the test.
		return new JSONObject(HttpUtils.getByHttpClient(null, url, null, token)).getJSONArray("data");
	}

	/** No relic shows the empty view; relics found in the hunt are listed. */
	@Test
	public void foundRelics() throws Exception {
		final PersonPriceActivity p = prizes(0);
		// With prizes(0) no relic exists yet, so the empty view must show first.
		TestApp.waitUntil(() -> p.findViewById(R.id.statu_layout).getVisibility() == View.VISIBLE);
		// These finds land after the screen has loaded, so the list below fills only if the
		// mine_box click fetches again.
		loot(1);
		loot(2);
		p.findViewById(R.id.mine_box).performClick();
		TestApp.waitUntil(() -> ((ListView) p.findViewById(R.id.listView_conch)).getChildCount() == 2);
		ListView list = (ListView) p.findViewById(R.id.listView_conch);
		assertEquals(View.GONE, p.findViewById(R.id.statu_layout).getVisibility());
		assertEquals("舍利", text(list.getChildAt(0), R.id.item_title));
		// Row 1's text must equal the second server entry's createdAt, so the list keeps the
		// server's order and shows the timestamp as the server sent it.
		assertEquals(get(UrlConfig.treasures).getJSONObject(1).getString("createdAt"), text(list.getChildAt(1), R.id.item_text));
	}

	/** Prize types with cost and validity; an exchange spends relics, too few are refused. */
	@Test
	public void exchangePrizes() throws Exception {
		// One relic is enough for the first prize, which costs 1, and too few for the third.
		PersonPriceActivity p = prizes(1);
		p.findViewById(R.id.ticket).performClick();
		ExchangePrizesActivity ex = Robolectric.buildActivity(ExchangePrizesActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) ex.findViewById(R.id.news_list);
		TestApp.waitUntil(() -> list.getChildCount() == 3);
		View row = list.getChildAt(0);
		assertEquals("景区明信片", text(row, R.id.exchange_item_name));
		assertEquals("需要花费  1舍利", text(row, R.id.exchange_item_num));
		assertEquals("2027-06-30前有效", text(row, R.id.exchange_item_time));
		row.findViewById(R.id.exchange_item_ex).performClick();
		TestApp.waitUntil(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		// The exchange spent the only relic, and the server now lists the prize.
		assertEquals(0, get(UrlConfig.treasures).length());
		assertEquals("景区明信片", get(UrlConfig.prizes).getJSONObject(0).getString("name"));
		list.getChildAt(2).findViewById(R.id.exchange_item_ex).performClick();
		TestApp.waitUntil(() -> "舍利不足,需要3颗舍利".equals(ShadowToast.getTextOfLatestToast()));
		// The refused exchange left the prize count at one.
		assertEquals(1, get(UrlConfig.prizes).length());
		// Inside TestApp.offline the same exchange button must end in the connection failure toast
		// instead of a result.
		TestApp.offline(() -> {
			list.getChildAt(0).findViewById(R.id.exchange_item_ex).performClick();
			TestApp.waitUntil(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});
	}

	/** Cost and prizes shown; a draw spins the wheel onto the sector of what was won. */
	@Test
	public void luckyDraw() throws Exception {
		// Two relics, exactly the cost of one draw.
		PersonPriceActivity p = prizes(2);
		p.findViewById(R.id.lucky_draw).performClick();
		final LuckDrawActivity luck = Robolectric.buildActivity(LuckDrawActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		TestApp.waitUntil(() -> text(luck.getWindow().getDecorView(), R.id.luck_unm).equals("2颗舍利可以抽奖一次"));
		assertEquals("一等奖  观光车票", text(luck.getWindow().getDecorView(), R.id.luck_prize_first));
		assertEquals("二等奖  纪念徽章", text(luck.getWindow().getDecorView(), R.id.luck_prize_two));
		assertEquals("三等奖  景区明信片", text(luck.getWindow().getDecorView(), R.id.luck_prize_three));
		// a game without a third class still reads its cost and the other classes
		RouletteBean two = RouletteBean.parse("{'cost':2,'firstClass':{'prizeTypeName':'观光车票'},'secondClass':{'prizeTypeName':'纪念徽章'}}");
		// The missing third class reads as an empty string: the expected text ends with a space
		// and nothing after it, where null would have printed as null.
		assertEquals("2 观光车票 纪念徽章 ", two.getCost() + " " + two.getFirstPrizeTypeName() + " "
				+ two.getSecondPrizeTypeName() + " " + two.getThirdPrizeTypeName());

		ImageView wheel = (ImageView) luck.findViewById(R.id.luck_runner_bg_layout);
		luck.findViewById(R.id.luck_runner_start).performClick();
		// the wheel steps 15 degrees per 10 ms on its own thread: move the clock until it rests
		float last = -1;
		// Runs up to 300 rounds, each moving the main looper 100 ms and sleeping 20 ms of real
		// time for the wheel thread. It stops after 10 rounds in a row with the same non-zero
		// rotation. The non-zero check keeps it from stopping before the spin has begun.
		for (int i = 0, still = 0; still < 10 && i < 300; i++, last = wheel.getRotation()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			still = wheel.getRotation() > 0 && wheel.getRotation() == last ? still + 1 : 0;
		}
		JSONArray won = get(UrlConfig.prizes);
		// The draw spent both relics whether or not anything was won.
		assertEquals(0, get(UrlConfig.treasures).length());
		// With no prize won, the pointer must rest on one of these sectors; a won prize replaces
		// the list with that prize's sectors.
		List<Integer> sectors = Arrays.asList(0, 1, 2, 4, 6, 8, 10);
		if (won.length() > 0) {
			String name = won.getJSONObject(0).getString("name");
			sectors = name.equals("观光车票") ? Arrays.asList(5, 11) : name.equals("纪念徽章") ? Arrays.asList(3, 9) : Arrays.asList(7);
		}
		// sector i (30 degrees each, centre at 30 i + 15 clockwise) is under the pointer at the top
		int top = (int) (360 - wheel.getRotation() % 360) % 360;
		// The wheel must stop exactly on a sector centre, not just anywhere inside the sector.
		assertEquals(15, top % 30);
		assertTrue(top + " in " + sectors, sectors.contains(top / 30));
	}

	/** Exchanged prizes listed with their QR image, name and date. */
	@Test
	public void myPrizes() throws Exception {
		final PersonPriceActivity p = prizes(1);
		// The exchange is posted straight to the server after the screen is built, so the list
		// must be fetched when mine_price is clicked.
		TestApp.post(UrlConfig.prizeTypes + "pt1/exchange", new JSONObject(), token);
		p.findViewById(R.id.mine_price).performClick();
		// Waits for both the single row and the QR image, whose drawable must be 120 px wide once
		// loaded.
		TestApp.waitUntil(() -> p.findViewById(R.id.listView) != null && ((ListView) p.findViewById(R.id.listView)).getChildCount() == 1
				&& ((ImageView) p.findViewById(R.id.Qr_code)).getDrawable().getIntrinsicWidth() == 120);
		ListView list = (ListView) p.findViewById(R.id.listView);
		assertEquals("景区明信片", text(list.getChildAt(0), R.id.text_gift));
		assertEquals("2027-06-30", text(list.getChildAt(0), R.id.text_data));
	}
}
