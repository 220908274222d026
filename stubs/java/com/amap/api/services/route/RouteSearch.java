// Stand-in for AMap's search SDK RouteSearch (com.amap.api.services), written from this app's
// callers: a walking route in straight steps, first north or south to the target's latitude, then
// east or west to the target, each with its distance; the listener hears it on the main thread
// with code 0 (no path when start and target are the same point).
package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteSearch {

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
		LatLonPoint corner = new LatLonPoint(to.getLatitude(), from.getLongitude());
		boolean north = to.getLatitude() > from.getLatitude(), east = to.getLongitude() > from.getLongitude();
		List<WalkStep> steps = new ArrayList<WalkStep>();
		if (from.getLatitude() != to.getLatitude()) {
			steps.add(step(from, corner, north ? "北" : "南", "直行"));
		}
		if (from.getLongitude() != to.getLongitude()) {
			String turn = steps.isEmpty() ? "直行" : (north == east ? "右转" : "左转");
			steps.add(step(corner, to, east ? "东" : "西", turn));
		}
		List<WalkPath> paths = new ArrayList<WalkPath>();
		if (!steps.isEmpty()) {
			paths.add(new WalkPath(steps));
		}
		final WalkRouteResult result = new WalkRouteResult(paths, from, to);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWalkRouteSearched(result, 0);
			}
		});
	}

	private static WalkStep step(LatLonPoint a, LatLonPoint b, String direction, String action) {
		float[] d = new float[1];
		Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), d);
		return new WalkStep("向" + direction + "步行" + Math.round(d[0]) + "米", action, "", d[0],
				Arrays.asList(a, b));
	}

	public static class FromAndTo {
		private final LatLonPoint from, to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class WalkRouteQuery {
		private final FromAndTo fromAndTo;

		/** mode: the walking mode; there is one kind of walking route here. */
		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}
	}

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}
}
