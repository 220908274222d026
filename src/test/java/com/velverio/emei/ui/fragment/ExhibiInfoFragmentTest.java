package com.velverio.emei.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.TestApp;
import com.velverio.emei.adapter.ExhibiInfoAdapter;
import com.velverio.emei.entity.ExhibitorsEntity;
import com.velverio.emei.ui.ExhibiGuideActivity;
import com.velverio.emei.widget.SideBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The guide's exhibitor list: touching a letter of the side bar brings that letter's first exhibitor to the top. */
@RunWith(RobolectricTestRunner.class)
public class ExhibiInfoFragmentTest {

	@BeforeClass
	public static void servers() {
		TestApp.servers();
	}

	@Test
	public void sideBarLetterJumpsToFirstExhibitorOfThatLetter() throws Exception {
		ExhibiGuideActivity activity = Robolectric.setupActivity(ExhibiGuideActivity.class);
		final ListView list = (ListView) activity.findViewById(R.id.news_list);
		TestApp.waitUntil(() -> list.getAdapter().getCount() > 0);
		ExhibiInfoAdapter adapter = (ExhibiInfoAdapter) list.getAdapter();
		String letter = letterAt(adapter, 3), first = letterAt(adapter, 0), absent = null;
		for (String l : SideBar.LETTERS) {
			if (firstOf(adapter, l) < 0) {
				absent = l;
			}
		}
		int target = firstOf(adapter, letter);
		assertTrue(target > 0 && absent != null);

		SideBar bar = (SideBar) activity.findViewById(R.id.sidrbar);
		TextView big = (TextView) activity.findViewById(R.id.dialog);
		touch(bar, letter, MotionEvent.ACTION_DOWN);
		assertEquals(target, list.getFirstVisiblePosition());
		assertEquals(letter, big.getText().toString());
		assertEquals(View.VISIBLE, big.getVisibility());
		// sliding on to a letter no exhibitor starts with leaves the list where it is
		touch(bar, absent, MotionEvent.ACTION_MOVE);
		assertEquals(target, list.getFirstVisiblePosition());
		touch(bar, first, MotionEvent.ACTION_MOVE);
		assertEquals(0, list.getFirstVisiblePosition());
		touch(bar, first, MotionEvent.ACTION_UP);
		assertTrue(big.getVisibility() != View.VISIBLE);
	}

	private static String letterAt(ExhibiInfoAdapter adapter, int position) {
		return ((ExhibitorsEntity) adapter.getItem(position)).getSortLetters();
	}

	private static int firstOf(ExhibiInfoAdapter adapter, String letter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (letter.equals(letterAt(adapter, i))) {
				return i;
			}
		}
		return -1;
	}

	private static void touch(SideBar bar, String letter, int action) {
		int index = Arrays.asList(SideBar.LETTERS).indexOf(letter);
		float y = (index + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bar.getWidth() / 2f, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
