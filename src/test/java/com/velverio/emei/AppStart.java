/*
 * Runs the whole start sequence in one Robolectric test. It starts the local servers, reports
 * Bluetooth as enabled, and builds and resumes the main activity. It then waits for both galleries
 * to fill from the backend. Finally it prints the title, the banner caption, each news and oration
 * subject, and the texts under the six home tiles.
 */
package com.velverio.emei;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velverio.emei.entity.NewsEntity;
import com.velverio.emei.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The app's start on its host: starts the stand-ins from stubs/ (backend, positioning server), runs
 * MainActivity, the launcher, under Robolectric and prints what the main screen shows.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestApp.servers();
		System.out.println("backend stand-in: " + System.getProperty("tour.api"));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final AdapterView<?> banner = (AdapterView<?>) main.findViewById(R.id.main_gallery);
		final AdapterView<?> orations = (AdapterView<?>) main.findViewById(R.id.main_gallery_info);
		// Both adapters fill after background loading, so the printout waits on their counts
		// rather than on a fixed delay.
		TestApp.waitUntil(() -> banner.getCount() > 0 && orations.getCount() > 0);
		System.out.println("== " + main.getString(R.string.app_name) + " ==");
		System.out.println("banner: " + ((TextView) main.findViewById(R.id.main_gallery_title)).getText());
		// The lists are read from the activity's fields listNews and listNewsInfo by reflection.
		for (NewsEntity news : ReflectionHelpers.<List<NewsEntity>> getField(main, "listNews"))
			System.out.println("  news: " + news.getSubject());
		for (NewsEntity oration : ReflectionHelpers.<List<NewsEntity>> getField(main, "listNewsInfo"))
			System.out.println("  oration: " + oration.getSubject());
		StringBuilder tiles = new StringBuilder("tiles:");
		for (int id : new int[] { R.id.main_venue_layout, R.id.main_guide_layout, R.id.main_surround_layout,
				R.id.main_navigation_layout, R.id.main_hunt_layout, R.id.main_news_layout })
			texts(main.findViewById(id), tiles);
		System.out.println(tiles);
	}

	/**
	 * Walks the tree depth first and appends, in child order, the text of every TextView,
	 * including buttons and other TextView subclasses; other views add nothing.
	 */
	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView)
			out.append(' ').append(((TextView) view).getText());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}
}
