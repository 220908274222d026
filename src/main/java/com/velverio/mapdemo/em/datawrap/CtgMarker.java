package com.velverio.mapdemo.em.datawrap;

import com.velverio.mapdemo.em.datawrap.dbtables.Feature;

import org.json.JSONException;

/**
 * This class holds the data for the results of category search.
 *
 */
public class CtgMarker {
		public final int floor;
		public final long fid;
		public final String guid;
		public final String name;
		
		/**
		 * Copies the feature's GUID and id at construction; the name comes from the caller, not
		 * the feature.
		 */
		public CtgMarker(int floor, Feature feature, String name) 
				throws JSONException {
			this.floor = floor;
			this.guid = feature.JCGUID;
			this.fid = feature.JC_Id;
			this.name = name;
		}

}
