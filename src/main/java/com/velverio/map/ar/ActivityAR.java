package com.velverio.map.ar;

/**
 * Settings of the AR screen.
 */
public class ActivityAR {
	/** When true, ARView moves overlapping markers apart, the nearer one keeping its place. */
	public static boolean useCollisionDetection = false;
}
