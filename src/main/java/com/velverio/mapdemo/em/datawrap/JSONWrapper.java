/*
 * Plain holders implementing JSONTool.JSONObjectImp, one for each payload shape: a name, an id, a
 * layer id for a feature query, and an RSSI record, each filled from its constructor arguments.
 */
package com.velverio.mapdemo.em.datawrap;

import com.velverio.map.utils.JSONTool;

public class JSONWrapper {
	
	public static class LayerDownloadJSON_Name implements JSONTool.JSONObjectImp{
		public String JCName;
		
		public LayerDownloadJSON_Name(String name){
			this.JCName = name;
		}
	}
	
	public static class LayerDownloadJSON_Id implements JSONTool.JSONObjectImp{
		public int JC_Id;
		
		public LayerDownloadJSON_Id(int id){
			this.JC_Id = id;
		}
	}

	public static class FeatureLayerQueryJSON implements JSONTool.JSONObjectImp{
		public int JCLayerId;
		
		public FeatureLayerQueryJSON(int layerId){
			this.JCLayerId = layerId;
		}
	}
	
	public static class RecordJSON implements JSONTool.JSONObjectImp{
		public int rssi;
		
		public double dist;
		
		public double accu;
		/**
		 * Stores rssi, dist and accu exactly as passed, with no conversion.
		 */
		public RecordJSON(int r, double d, double a){
			this.rssi = r;
			this.dist = d;
			this.accu = a;
		}
	}
}
