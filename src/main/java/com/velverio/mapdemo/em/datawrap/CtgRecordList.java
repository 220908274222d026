/*
 * Keeps an on/off flag for each of nine category layer names, all on at construction. setCtgOn
 * switches one category on and every other one off, getCtg reads a single flag, and getCtgList
 * returns the names that are on.
 */
package com.velverio.mapdemo.em.datawrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CtgRecordList {
	public final static String CTG_LAYER_WC = "wc";
	public final static String CTG_LAYER_SERV_DESK = "serv_desk";
	public final static String CTG_LAYER_EXIT = "port";
	public final static String CTG_LAYER_STAIRWAY = "stairway";
	public final static String CTG_LAYER_ESCALATOR = "escalator";
	public final static String CTG_LAYER_ELEVATOR = "elevator";
	public final static String CTG_LAYER_MEETING = "meeting_room";
	public final static String CTG_LAYER_NEGOTIATE = "negotiate_room";
	public final static String CTG_LAYER_VIP = "vip_room";
	
	private Map<String, Boolean> _ctgDic;
	
	public CtgRecordList() {		
		_ctgDic = new HashMap<String, Boolean>();
		_ctgDic.put(CTG_LAYER_WC, true);
		_ctgDic.put(CTG_LAYER_SERV_DESK, true);
		_ctgDic.put(CTG_LAYER_EXIT, true);
		_ctgDic.put(CTG_LAYER_STAIRWAY, true);
		_ctgDic.put(CTG_LAYER_ESCALATOR, true);
		_ctgDic.put(CTG_LAYER_ELEVATOR, true);
		_ctgDic.put(CTG_LAYER_MEETING, true);
		_ctgDic.put(CTG_LAYER_NEGOTIATE, true);
		_ctgDic.put(CTG_LAYER_VIP, true);
	}
	
	public void setCtgOn(String ctg) {
		Set<String> keySet = _ctgDic.keySet();
		// Only existing keys are rewritten, so a name that isn't among them switches every
		// category off and adds no new key.
		for (String key : keySet) {
			if (key.equals(ctg)) {
				_ctgDic.put(key, true);
			} else {
				_ctgDic.put(key, false);
			}
		}
	}
	
	public boolean getCtg(String ctg) {
		Boolean ret = _ctgDic.get(ctg);		
		// Names not in the map count as off.
		return ret != null ? ret.booleanValue() : false;
	}
	public List<String> getCtgList() {
		List<String> ctgList = new ArrayList<String>();
		Set<String> keySet = _ctgDic.keySet();
		// The order follows HashMap iteration, which isn't tied to the order the keys were put in.
		for (String key : keySet) {
			boolean v = _ctgDic.get(key).booleanValue();
			if (v) ctgList.add(key);
		}
		return ctgList;
	}
}
