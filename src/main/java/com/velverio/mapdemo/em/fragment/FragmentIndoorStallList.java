/*
 * Searchable list of stalls from every floor of the building. onCreateView registers the fragment
 * as a TextWatcher on the activity's search box and fills the adapter with stalls matching
 * _keyword. Each edit triggers afterTextChanged, which filters again and swaps the adapter's list.
 * Each row's locate and AR buttons carry their Stall as the tag and send clicks back to onClick.
 */
package com.velverio.mapdemo.em.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.mapdemo.em.ActivityEMAR;
import com.velverio.mapdemo.em.IIndoorMap;
import com.velverio.mapdemo.em.data.IndoorPOI;
import com.velverio.mapdemo.em.data.JCIndoorPOIDataSource;
import com.velverio.mapdemo.em.datawrap.Building;
import com.velverio.mapdemo.em.datawrap.Floor;
import com.velverio.mapdemo.em.datawrap.Stall;

import java.util.ArrayList;
import java.util.List;

public class FragmentIndoorStallList extends FragmentIndoorMapAbstract implements TextWatcher, View.OnClickListener {
	
	/**
	 * Used only for the first fill; typed text goes straight to _getStallList and is not stored
	 * here. An empty keyword matches every stall.
	 */
	private String _keyword = "";
	private LayoutInflater _inflater;
	private ListView _listStall;
	private StallListAdapter _stallAdapter;
	private EditText _editKeyword;
	private Building _buildingData;
	
	public FragmentIndoorStallList(IIndoorMap iMap, Building buildingData) {
		super(iMap);
		_buildingData = buildingData; 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_inflater = inflater;
		View v = inflater.inflate(R.layout.fragment_em_indoor_stall_list, container, false);
		
		// The search box belongs to the activity layout, not this fragment's view. A listener is
		// added on every onCreateView and removed in onDestroyView.
		_editKeyword = (EditText)_parent.findViewById(R.id.edit_keyword);
		_editKeyword.addTextChangedListener(this);
		
		_listStall = (ListView)v.findViewById(R.id.list_stall);
		_stallAdapter = new StallListAdapter(_getStallList(_keyword));
		_listStall.setAdapter(_stallAdapter);
		
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		_editKeyword.removeTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
			case R.id.btn_item_loc:{
				Stall s = (Stall)v.getTag();
				// Navigates to the stall's location, labelled with its name plus a fixed suffix.
				_iMap.navigateTo(s.location, s.name+"展位");
				break;
			}
			
			case R.id.btn_item_ar:{
				Stall stall = (Stall)v.getTag();
				_startAR(stall);
				break;
			}
		}
	}
	
	/**
	 * Takes the profile of the floor at index 0, whichever floor the stall is on.
	 */
	private void _startAR(Stall s) {
		JCIndoorPOIDataSource ipds = new JCIndoorPOIDataSource(
				_parent, 
				_buildingData.getFloorByIndex(0).getFloorProfile(), 
				_iMap.getCurrentLocation(), 
				new IndoorPOI(s.name, s.location), 
				_iMap.getBuildingData());
		ActivityEMAR.startWithDataSource(_parent, ipds);
	}

	@Override
	public void closeClean() {	
	}

	@Override
	public void afterTextChanged(Editable s) {
		_stallAdapter.updateList(_getStallList(s.toString()));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {	
	}	
	
	/**
	 * Case-sensitive substring match, collected floor by floor in index order. For example, "A"
	 * matches "A12" but not "a12".
	 */
	private List<Stall> _getStallList(String keyword){
		List<Stall> ret = new ArrayList<Stall>();
		int count = _buildingData.getFloorCount();
        for( int i=0; i<count; i++ ){
        	Floor f = _buildingData.getFloorByIndex(i);
        	List<Stall> stalls = f.getStallList();
        	for(Stall s : stalls)
        		if(s.name.contains(keyword))
        			ret.add(s);
        }
        return ret;
	}

	
	public class StallListAdapter extends BaseAdapter{
		
		private List<Stall> _stallList;

		public StallListAdapter(List<Stall> stallList){
			_stallList = stallList;
		}

		/**
		 * Swaps the list reference and notifies, so the ListView redraws with the new rows.
		 */
		public void updateList(List<Stall> stallList){
			_stallList = stallList;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return _stallList.size();
		}

		/**
		 * Rows never go through getItem or getItemId; getView reads _stallList directly.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so the tags and listeners below are set on every call.
			// That keeps a reused row's buttons pointing at its current stall.
			if(convertView == null)
				convertView = _inflater.inflate(R.layout.list_item_em_stall, null);
			
			Stall s = _stallList.get(position);

			TextView lableName = (TextView)convertView.findViewById(R.id.lable_name);
			lableName.setText(s.name);

			View btnLoc = convertView.findViewById(R.id.btn_item_loc);
			btnLoc.setTag(s);
			btnLoc.setOnClickListener(FragmentIndoorStallList.this);
			
			View btnAR = convertView.findViewById(R.id.btn_item_ar);
			btnAR.setTag(s);
			btnAR.setOnClickListener(FragmentIndoorStallList.this);

			return convertView;
		}
	}

}
