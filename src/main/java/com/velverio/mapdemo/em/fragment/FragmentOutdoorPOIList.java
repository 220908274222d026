/*
 * Shows the points of interest around a given location as a list in a fragment over the outdoor
 * map, nearest first. The constructor sets each POI's straight-line distance from that location,
 * sorts by it and gives the list to the inner adapter. onCreateView then inflates the layout,
 * loads the icons and attaches the adapter. Each row button holds its position as a tag, so the
 * shared onClick can find the POI to call or route to. Folding and expanding are requested through
 * _iMap, while foldList and expandList change what is shown.
 */
package com.velverio.mapdemo.em.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.velverio.emei.R;
import com.velverio.map.utils.LogManager;
import com.velverio.mapdemo.em.IOutdoorMap;
import com.velverio.mapdemo.em.data.PoiWrap;
import com.velverio.mapdemo.em.uicontrol.SearchRadiusDropMenu;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentOutdoorPOIList extends FragmentOutdoorMapAbstract implements View.OnClickListener, SearchRadiusDropMenu.OnSelectedSearchRadiusListener {

	
	private SearchRadiusDropMenu _dropMenu;
	private Drawable _drawAdd, _drawMinus, _drawPhoneNo, _drawPhoneOk;
	/**
	 * Starts true, so the list is shown at first; _toggleList reads it to decide whether to ask
	 * the map to fold or to expand.
	 */
	private boolean _showList = true;
	private LayoutInflater _inflater;
	private TextView _lableResult;
	private POIAdapter _poiAdapter;
	private ListView _poiList;
	private ImageView _imgShow;
	private LatLng _currentLoc;
	private List<PoiWrap> _poiWraps;
	private int _type;
	
	// Sorts POIs by ascending distance
	private Comparator<PoiWrap> _distanceComparator = new Comparator<PoiWrap>() {
		
		@Override
		public int compare(PoiWrap p1, PoiWrap p2) {
			// Three-way comparison on distance: 120.5 against 300.0 gives -1, so the nearer POI
			// sorts first.
			int ret = 0;
			if(p1.distance < p2.distance) {
				ret = -1;
			} else if(p1.distance == p2.distance) {
				ret = 0;
			} else if(p1.distance > p2.distance) {
				ret = 1;
			}
			
			return ret;
		}
	};
	
	/**
	 * Writes distance into each given PoiWrap and sorts the caller's list in place, so the caller
	 * sees the new order too.
	 */
	public FragmentOutdoorPOIList(IOutdoorMap iMap, List<PoiWrap> poiWraps, LatLng loc, int type) {
		super(iMap);
		this._type = type;
		this._currentLoc = loc;
		this._poiWraps = poiWraps;
		for(PoiWrap p : this._poiWraps) {
			LatLng targetLoc = new LatLng(p.lat, p.lng);
			// Straight-line distance in metres, shown later with two decimals.
			p.distance = AMapUtils.calculateLineDistance(targetLoc, loc);
			LogManager.amLog("name:" + p.name + ", lat:" + p.lat + ", lng:" + p.lng);
		}
		
		Collections.sort(this._poiWraps, _distanceComparator);
		// The adapter exists before any view, but its getView uses _inflater and the phone icons,
		// which are only set in onCreateView.
		_poiAdapter = new POIAdapter();
		this._poiAdapter.setPOIS(this._poiWraps);
	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		_inflater = inflater;
		final View v = inflater.inflate(R.layout.fragment_em_poi_list, container, false);
		_lableResult = (TextView)v.findViewById(R.id.lable_result);
		_makeResultText();
		_imgShow = (ImageView)v.findViewById(R.id.btn_show);
		_imgShow.setOnClickListener(this);
		// The icons are loaded before setAdapter at the end, because getView draws the phone icon
		// from _drawPhoneOk or _drawPhoneNo.
		_drawAdd = _parent.getResources().getDrawable(R.drawable.btn_add);
		_drawMinus = _parent.getResources().getDrawable(R.drawable.btn_minus);
		
		_drawPhoneOk = _parent.getResources().getDrawable(R.drawable.btn_phone);
		_drawPhoneNo = _parent.getResources().getDrawable(R.drawable.btn_phone_no);
		 final TextView dropText = (TextView)v.findViewById(R.id.spinner_search_radius);
		// The drop menu reports the chosen radius back through onSelectSearchRadius on this
		// fragment.
		_dropMenu = new SearchRadiusDropMenu(this, _parent, v.findViewById(R.id.field_search_radius), dropText);
		_poiList = (ListView)v.findViewById(R.id.list_poi);
		_poiList.setAdapter(this._poiAdapter);
		return v;
	}
	
	
	@Override
	public void onClick(View view) {
		// Serves the show/hide button and both row buttons; a row button's tag is the Integer
		// position that getView set.
		switch(view.getId()) {
		case R.id.btn_show:
			_toggleList();
			break;
		case R.id.btn_item_phone:
			int posLoc = (Integer)view.getTag();
			PoiWrap pww = this._poiAdapter.getItem(posLoc);
			_callPhone(pww.phone);
			break;
		case R.id.btn_item_loc:
			posLoc = (Integer)view.getTag();
			PoiWrap pw = this._poiAdapter.getItem(posLoc);
			_iMap.mapCenterTo(pw.lat, pw.lng);
			_iMap.mapRouteTo(pw.lat, pw.lng, false);
			pw.marker.showInfoWindow();
			// Toggles after moving the map, so a list that is showing is asked to fold and the
			// target is left in view.
			_toggleList();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void closeClean() {
		// Takes every POI marker off the map before this fragment removes itself.
		for(PoiWrap pw : this._poiWraps) {
			pw.marker.remove();
		}
		this.removeSelf();
	}
	
	public void foldList() {
		_showList(false);
	}

	public void expandList() {
		_showList(true);
	}
	
	/**
	 * Uses the list as given: unlike the constructor, it neither computes distances nor sorts.
	 */
	public void updatePoiData(List<PoiWrap> poiWraps) {
		this._poiWraps = poiWraps;
		this._poiAdapter.setPOIS(this._poiWraps);
		_makeResultText();
	}
	
	/**
	 * Leaves _showList unchanged; it only asks the map interface for the change.
	 */
	private void _toggleList() {
		if(_showList) {
			_iMap.mapListFold();
		} else {
			_iMap.mapListExpand();
		}
	}
	
	
	
	public class POIAdapter extends BaseAdapter {

		/**
		 * Holds the same list object as the fragment's _poiWraps.
		 */
		private List<PoiWrap> _poiList;
		
		public void setPOIS(List<PoiWrap> pois) {
			this._poiList = pois;
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// With no list set, the list view shows zero rows.
			return this._poiList == null ? 0 : this._poiList.size();
		}

		@Override
		public PoiWrap getItem(int pos) {
			return this._poiList ==  null ? null : this._poiList.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Rows are recycled, so the listeners, tags and texts below are set again each time,
			// because a reused row may have shown another position.
			if(convertView == null) {
				convertView = _inflater.inflate(R.layout.list_item_em_poi, null);
			}
			
			PoiWrap  pw = this._poiList.get(pos);
			
			View btnPhone = convertView.findViewById(R.id.btn_item_phone);
			btnPhone.setOnClickListener(FragmentOutdoorPOIList.this);
			btnPhone.setTag(Integer.valueOf(pos));
			
			View btnLoc = convertView.findViewById(R.id.btn_item_loc);
			btnLoc.setOnClickListener(FragmentOutdoorPOIList.this);
			btnLoc.setTag(Integer.valueOf(pos));
			
			ImageView imgPhone = (ImageView)convertView.findViewById(R.id.img_phone);
			// An empty phone string shows the no-phone icon; _callPhone uses the same test to do
			// nothing.
			if(pw.phone.length() == 0) {
				imgPhone.setImageDrawable(_drawPhoneNo);
			} else {
				imgPhone.setImageDrawable(_drawPhoneOk);
			}
			
			final TextView lableName = (TextView)convertView.findViewById(R.id.lable_name);
			final TextView lableDistance = (TextView)convertView.findViewById(R.id.lable_distance);
			final TextView lableAddr = (TextView)convertView.findViewById(R.id.lable_addr);
			
			lableName.setText(pw.name);
			// For example, 1234.567 is shown as "1234.57米".
			lableDistance.setText(String.format("%.02f米", pw.distance));
			lableAddr.setText(pw.addr);
			
			return convertView;
		}
	}
	
	
	
	/**
	 * GONE hides the list without keeping its space; the button shows add while hidden and minus
	 * while shown.
	 */
	private void _showList(boolean show) {
		_showList = show;
		if(!_showList) {
			_poiList.setVisibility(View.GONE);
			_imgShow.setImageDrawable(_drawAdd);
		} else {
			_poiList.setVisibility(View.VISIBLE);
			_imgShow.setImageDrawable(_drawMinus);
		}
	}
	
	private void _makeResultText() {
		final Resources res = _parent.getResources();
		// The text joins a prefix string, the POI count and a unit string.
		final String resultStr = new StringBuilder(res.getString(R.string.lable_search_result))
									.append(_poiWraps.size())
									.append(res.getString(R.string.lable_sr_unit)).toString();
		_lableResult.setText(resultStr);
	}
	
	
	private void _callPhone(String phoneData) {
		if(phoneData.length() == 0) {
			return;
		}
		
		// The phone field can hold several numbers joined by ";", and only the first is dialled:
		// "111;222" becomes "tel:111". ACTION_CALL places the call directly rather than opening
		// the dialer.
		final String phoneNum = phoneData.split(";")[0];
		final Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phoneNum)); //action and path to pass to call service
		_parent.startActivity(intent);
	}


	/**
	 * The chosen radius is not used here; it only triggers a new search through the map.
	 */
	@Override
	public void onSelectSearchRadius(int radius) {
		_iMap.mapSearchAgain();
	}
}
