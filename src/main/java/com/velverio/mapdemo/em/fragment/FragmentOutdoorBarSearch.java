/*
 * Drives the outdoor map's top search bar, and every action goes to the IOutdoorMap given to the
 * constructor. The back button exits the map, and both category buttons toggle the category panel.
 * The keyboard's search key hides the soft keyboard and passes the typed text to the map as a
 * keyword search.
 */
package com.velverio.mapdemo.em.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.map.utils.LogManager;
import com.velverio.mapdemo.em.IOutdoorMap;

public class FragmentOutdoorBarSearch extends FragmentOutdoorMapAbstract implements View.OnClickListener,
		TextView.OnEditorActionListener, View.OnFocusChangeListener {

	/**
	 * A view that takes focus in _giveup, which pulls focus off the search field.
	 */
	private View _dummyFocus;
	private EditText _keyword;

	public FragmentOutdoorBarSearch(IOutdoorMap iMap) {
		super(iMap);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_em_action_bar, container,
				false);
		_dummyFocus = v.findViewById(R.id.dummy_focus);
		_keyword = (EditText) v.findViewById(R.id.edit_search);
		_keyword.setOnEditorActionListener(this);
		_keyword.setOnFocusChangeListener(this);
		v.findViewById(R.id.btn_back).setOnClickListener(this);
		 v.findViewById(R.id.btn_ctg).setOnClickListener(this);
		 v.findViewById(R.id.btn_ctg_text).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ctg:
			_iMap.mapToggleCategory();
			break;
		case R.id.btn_ctg_text:
			_iMap.mapToggleCategory();
			break;
		case R.id.btn_back:
			_iMap.mapExit();
			break;
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		LogManager.amLog("focus change:" + hasFocus);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean hdl = false;
		// Only the IME search action is handled; returning false for any other action leaves it to
		// the default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			((InputMethodManager) v.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					_parent.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			String keyword = v.getText().toString();
			if (keyword.length() <= 0)
				keyword = "";
			// Switches the map into keyword mode before running the search with the typed text.
			onSearch(keyword);
			hdl = true;
		}
		return hdl;
	}

	public void hideIM() {
		// The keyboard is hidden only when the parent activity has a focused view, since the
		// window token comes from that view.
		View focus = _parent.getCurrentFocus();
		if (focus != null)
			((InputMethodManager) _keyword.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void closeClean() {

	}

	public void onSearch(String keyword) {
		// The keyword mode switch comes first, then the search call.
		_iMap.mapGoKeyword();
		_iMap.mapKeywordSearch(keyword);
	}

	private void _giveup() {
		
		_dummyFocus.requestFocus();
	}

}
