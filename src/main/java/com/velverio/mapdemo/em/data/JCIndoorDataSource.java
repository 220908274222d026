/*
 * Abstract AR data source for an indoor target. Subclasses report the target's name and distance
 * and the angle from the current floor location, refresh these in updateLocation, and supply their
 * markers, marker count and marker clicks. hasArrow returns true and setARView does nothing unless
 * a subclass overrides them.
 */
package com.velverio.mapdemo.em.data;

import com.velverio.map.ar.data.DataSource;
import com.velverio.map.ar.ui.ARView;
import com.velverio.map.ar.ui.Marker;
import com.velverio.mapdemo.em.datawrap.BuildingLoc;

import java.util.List;

public abstract class JCIndoorDataSource extends DataSource {
		
	public abstract float getLocTargetAngle();
	
	public abstract  void updateLocation(BuildingLoc currentLoc);
	
	public abstract String getTargetName();
	
	public abstract double getTargetDistance();
	
	public boolean hasArrow() {
		return true;
	}
	
	public void setARView(ARView v) {
		
	}
	
	public abstract int getMarkerCount();
	
	public abstract List<Marker> getMarkers();
	
	public abstract void onClick(Marker marker);
}
