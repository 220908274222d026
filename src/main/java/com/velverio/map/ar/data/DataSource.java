/*
 * An abstract source from which an AR screen takes its marker list.
 */
package com.velverio.map.ar.data;

import com.velverio.map.ar.ui.Marker;

import java.util.List;

/**
 * Supplies the markers of an AR screen.
 */
public abstract class DataSource {
	public abstract List<Marker> getMarkers();
}
