// Stand-in for AMap's search SDK PoiSearch (com.amap.api.services), written from this app's
// callers: answers from the place list in stubs/data/pois.json (a JSON array of
// {name, type, lat, lon, address, tel}). A place matches when the keyword is in its name and its
// type code falls under the category code (trailing "00" pairs of the code mean "any"), and it lies
// within the bound's radius; hits come nearest first, one page at a time (page numbers from 0).
// A query with neither keyword nor category finds nothing.
// The listener is called on the main thread with code 0, or 27 when the list can't be read.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class PoiSearch {

	/**
	 * Read relative to the working directory on every search; the real PoiSearch sends the query
	 * to AMap's online service instead.
	 */
	private static final File DATA = new File("stubs/data/pois.json");

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		new AsyncTask<Void, Void, PoiResult>() {
			private int code;

			@Override
			protected PoiResult doInBackground(Void... v) {
				try {
					return search();
				} catch (Exception e) {
					Log.w("PoiSearch", "can't read " + DATA, e);
					code = 27;
					return new PoiResult(new ArrayList<PoiItem>());
				}
			}

			@Override
			protected void onPostExecute(PoiResult result) {
				listener.onPoiSearched(result, code);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private PoiResult search() throws Exception {
		if (query.query.isEmpty() && query.ctgr.isEmpty()) {
			return new PoiResult(new ArrayList<PoiItem>());
		}
		JSONArray all = new JSONArray(new String(Files.readAllBytes(DATA.toPath()), "UTF-8"));
		String ctg = query.ctgr;
		while (ctg.endsWith("00")) {
			ctg = ctg.substring(0, ctg.length() - 2);
		}
		final Map<PoiItem, Float> dist = new HashMap<PoiItem, Float>();
		ArrayList<PoiItem> hits = new ArrayList<PoiItem>();
		float[] d = new float[1];
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			String name = o.getString("name");
			if (!name.contains(query.query) || !o.getString("type").startsWith(ctg)) {
				continue;
			}
			double lat = o.getDouble("lat"), lon = o.getDouble("lon");
			if (bound != null) {
				Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(), lat, lon, d);
				if (d[0] > bound.radius) {
					continue;
				}
			}
			PoiItem pi = new PoiItem(name, new LatLonPoint(lat, lon), o.optString("address"), o.optString("tel"));
			dist.put(pi, d[0]);
			hits.add(pi);
		}
		Collections.sort(hits, new Comparator<PoiItem>() {
			@Override
			public int compare(PoiItem a, PoiItem b) {
				return Float.compare(dist.get(a), dist.get(b));
			}
		});
		int from = Math.min(hits.size(), query.pageNum * query.pageSize);
		return new PoiResult(new ArrayList<PoiItem>(hits.subList(from, Math.min(hits.size(), from + query.pageSize))));
	}

	public static class Query {
		private final String query, ctgr;
		private int pageSize = 20, pageNum;

		/** city: the city code; the place list holds one city's places only. */
		public Query(String query, String ctgr, String city) {
			this.query = query == null ? "" : query;
			this.ctgr = ctgr == null ? "" : ctgr;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;

		/** A circle: centre and radius in metres. */
		public SearchBound(LatLonPoint center, int radius) {
			this.center = center;
			this.radius = radius;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}
}
