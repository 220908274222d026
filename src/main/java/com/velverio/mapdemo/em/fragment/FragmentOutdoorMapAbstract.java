/*
 * Base for outdoor map fragments: it keeps the map interface from the constructor and the host
 * activity from onAttach for subclasses, and removes a fragment through a fragment manager
 * transaction.
 */
package com.velverio.mapdemo.em.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.velverio.mapdemo.em.IOutdoorMap;

public abstract class FragmentOutdoorMapAbstract extends Fragment {
	protected Activity _parent;
	protected IOutdoorMap _iMap;
	public FragmentOutdoorMapAbstract(IOutdoorMap iMap) {
		_iMap = iMap;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		_parent = activity;
	}	

	public void removeSelf() {
		_removeFg(this);
	}

	protected void _removeFg(Fragment fg) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(fg).commit();
	}
	
	public abstract void closeClean();
}
