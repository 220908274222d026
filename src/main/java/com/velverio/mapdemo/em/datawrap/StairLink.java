/*
 * Immutable pair of a target floor and its weight, built by Stairway.
 */
package com.velverio.mapdemo.em.datawrap;

public class StairLink {

	public final int floor;
	public final double weight;
	
	public StairLink(int floor, double weight) {
		this.floor = floor;
		this.weight = weight;
	}
}
