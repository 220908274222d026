/*
 * Base for the indoor-map fragments. It holds the IIndoorMap passed to the constructor and the
 * host activity captured in onAttach, so _parent stays null until attach. Subclasses implement
 * closeClean, and removeSelf removes the fragment through a committed fragment transaction.
 */
package com.velverio.mapdemo.em.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.velverio.mapdemo.em.IIndoorMap;

public abstract class FragmentIndoorMapAbstract extends Fragment {
	protected Activity _parent;
	protected IIndoorMap _iMap; 
	
	public FragmentIndoorMapAbstract(IIndoorMap iMap) {
		_iMap = iMap;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		_parent = activity;
	}
	
	public abstract void closeClean();

	public void removeSelf(){
		_removeFg(this);
	}
	
	protected void _removeFg(Fragment fg){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(fg).commit();
	}
}
