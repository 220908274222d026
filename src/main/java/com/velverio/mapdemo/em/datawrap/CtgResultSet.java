/*
 * Holds one category's search results for a floor, meaning the graphics layer, the markers and the
 * marker icon, and draws that icon centered on a point. A static table maps each CtgRecordList
 * category key to a display title and a drawable resource, and getTitle and getMarkerIcon both
 * read from it.
 */
package com.velverio.mapdemo.em.datawrap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.velverio.emei.R;
import com.velverio.map.GraphicsLayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtgResultSet {
	private static class CtgData {
		String name;
		int rid;
		
		CtgData(String name, int rid) {
			this.name = name;
			this.rid = rid;
		}
	}
	/**
	 * Covers the nine CtgRecordList keys; getTitle and getMarkerIcon need a category from this
	 * table, because the CtgData they look up is dereferenced directly.
	 */
	private static Map<String, CtgData> CTG_DIC;
	static {
		CTG_DIC = new HashMap<String, CtgData>();
		CTG_DIC.put(CtgRecordList.CTG_LAYER_WC, new CtgData("卫生间", R.drawable.marker_wc));
		CTG_DIC.put(CtgRecordList.CTG_LAYER_SERV_DESK, new CtgData("服务台", R.drawable.marker_serv_desk));
		CTG_DIC.put(CtgRecordList.CTG_LAYER_EXIT, new CtgData("出入口", R.drawable.marker_exit));
		CTG_DIC.put(CtgRecordList.CTG_LAYER_STAIRWAY, new CtgData("楼梯", R.drawable.marker_stairway));
		CTG_DIC.put(CtgRecordList.CTG_LAYER_ESCALATOR, new CtgData("扶梯", R.drawable.marker_escalator));
		CTG_DIC.put(CtgRecordList.CTG_LAYER_ELEVATOR, new CtgData("直升梯", R.drawable.marker_elevator));
		CTG_DIC.put(CtgRecordList.CTG_LAYER_MEETING, new CtgData("会议室", R.drawable.marker_meeting));
		CTG_DIC.put(CtgRecordList.CTG_LAYER_NEGOTIATE, new CtgData("洽谈室", R.drawable.marker_negotiate));
		CTG_DIC.put(CtgRecordList.CTG_LAYER_VIP, new CtgData("贵宾室", R.drawable.marker_vip));
	}
	
	/**
	 * This class binds the results of category search on a floor.
	 *
	 */
	private String _ctg;
	private GraphicsLayer _gl;
	private List<CtgMarker> _markers;
	private Bitmap _markerIcon;
	private float _offsetX, _offsetY;
	
	public CtgResultSet(String ctg, GraphicsLayer gl, List<CtgMarker> markers, Bitmap markerIcon) {
		_ctg = ctg;
		_gl = gl;
		_markers = markers;	
		_markerIcon = markerIcon;
		// Half the icon size, so drawIcon puts the icon's center on the point; integer division
		// drops an odd pixel, so a width of 33 gives 16.
		_offsetX = _markerIcon.getWidth()/2;
		_offsetY = _markerIcon.getHeight()/2;
		
	}
	
	public String getTitle() {
		return CTG_DIC.get(_ctg).name;
	}	
	public GraphicsLayer getGL() {
		return _gl;
	}
	public List<CtgMarker>getMarkers() {
		return _markers;
	}
	public void drawIcon(Canvas canvas, float x, float y) {
		// With a 32 by 48 icon drawn at (100, 200), the top-left corner lands at (84, 176).
		canvas.drawBitmap(_markerIcon, x-_offsetX, y-_offsetY, null);
	}
	
	static public Bitmap getMarkerIcon(Context context, String ctg) {
		Bitmap markerIcon = BitmapFactory
				.decodeResource(context.getResources(), CTG_DIC.get(ctg).rid);		
		return markerIcon;
	}

}
