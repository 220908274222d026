/*
 * Building-wide routing graph that Floor fills: points keyed by grid keys, weighted directed
 * edges, and stairway links per floor.
 */
package com.velverio.mapdemo.em.datawrap;

import com.velverio.map.geometry.Point;

interface IBuilding {
	Point getDigraphNode(int key);
	void addDigraphNode(int key, Point node);
	void connectDigraphNode(int keyFrom, int keyTo, double weight);
	int getFloorDigraphStart(int floorNum);
	void connectStairway(int floorNum, Stairway stairway);
}
