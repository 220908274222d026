/*
 * Category picker with nine buttons. Each button is tagged with its category key and stored in
 * _ctgBtns. onCreateView highlights the buttons for the categories that CtgRecordList reports.
 * Clicking a button turns that category on through setCtgOn and then calls goBack on the map.
 */
package com.velverio.mapdemo.em.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velverio.emei.R;
import com.velverio.mapdemo.em.IIndoorMap;
import com.velverio.mapdemo.em.datawrap.CtgRecordList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentIndoorCategory extends FragmentIndoorMapAbstract implements View.OnClickListener{
	/**
	 * Maps category key to button; filled only by _initCateBtn, so it must be complete before the
	 * highlighting loop runs.
	 */
	private Map<String, View> _ctgBtns = new HashMap<String, View>();
	
	private Drawable _drawableSelect;
	private CtgRecordList _ctgRecordList;
	
	public FragmentIndoorCategory(CtgRecordList ctgRecordList, IIndoorMap iMap) {
		super(iMap);
		_ctgRecordList = ctgRecordList;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_em_indoor_category, container, false);
		
		_initCateBtn(v, CtgRecordList.CTG_LAYER_WC, R.id.btn_wc);
		_initCateBtn(v, CtgRecordList.CTG_LAYER_SERV_DESK, R.id.btn_serv_desk);
		_initCateBtn(v, CtgRecordList.CTG_LAYER_EXIT, R.id.btn_exit);
		_initCateBtn(v, CtgRecordList.CTG_LAYER_STAIRWAY, R.id.btn_stairway);
		_initCateBtn(v, CtgRecordList.CTG_LAYER_ESCALATOR, R.id.btn_escalator);
		_initCateBtn(v, CtgRecordList.CTG_LAYER_ELEVATOR, R.id.btn_elevator);
		_initCateBtn(v, CtgRecordList.CTG_LAYER_MEETING, R.id.btn_meeting);
		_initCateBtn(v, CtgRecordList.CTG_LAYER_NEGOTIATE, R.id.btn_negotiate);
		_initCateBtn(v, CtgRecordList.CTG_LAYER_VIP, R.id.btn_vip);
		
		// Loaded after the buttons are registered but before highlighting, which sets this
		// drawable as the background.
		_drawableSelect = _parent.getResources().getDrawable(R.drawable.shape_category_select);
		
		List<String> ctgList = _ctgRecordList.getCtgList();
		for(String ctg : ctgList){
			// Each key from getCtgList must be one of the nine registered above; any other key
			// yields null here.
			View selectBtn = _ctgBtns.get(ctg);
			_checkCateBtn(selectBtn, true);
		}
		
		return v;
	}
	
	private void _initCateBtn(View base, String ctg, int btnId){
		View btn = base.findViewById(btnId);
		btn.setTag(ctg);
		btn.setOnClickListener(this);
		_ctgBtns.put(ctg, btn);
	}

	/**
	 * Selected buttons all share the one drawable; false clears the background entirely.
	 */
	private void _checkCateBtn(View btn, boolean check){
		if(check)
			btn.setBackground(_drawableSelect);
		else
			btn.setBackground(null);
	}

	@Override
	public void closeClean() {
		
	}

	@Override
	public void onClick(View view) {
		// The tag is the category key set in _initCateBtn.
		String ctg = (String)view.getTag();
		_ctgRecordList.setCtgOn(ctg);
		_iMap.goBack();
	}

}
