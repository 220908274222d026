/*
 * Holds routing nodes under int keys, plus directed weighted edges between those keys. Nodes come
 * first: addNodeEnd clears any edges, and connect then adds edges that must name existing keys.
 * Callers read both back through getPoints and edges, which return the live collections.
 */
package com.velverio.map.geometry.graph;

import java.util.ArrayList;
import java.util.List;

import android.util.SparseArray;

/**
 * Routing grid of nodes under int keys, as the map editor stores it. Add every node, call
 * addNodeEnd, then connect keys. Edges are kept by key.
 */
public class SPathGrid<T> {

	private final SparseArray<T> _points = new SparseArray<T>();
	private final List<DirectedWeightedEdge> _edges = new ArrayList<DirectedWeightedEdge>();

	public void addNode(int key, T node) {
		// A repeated key replaces the node, and edges that name the key keep pointing at it.
		_points.put(key, node);
	}

	/** The node set is complete; edges added before are dropped. */
	public void addNodeEnd() {
		_edges.clear();
	}

	/** Throws IllegalArgumentException for a key that was not added. */
	public void connect(int fromKey, int toKey, double weight) {
		if (_points.indexOfKey(fromKey) < 0 || _points.indexOfKey(toKey) < 0)
			throw new IllegalArgumentException("unknown key " + fromKey + " or " + toKey);
		_edges.add(new DirectedWeightedEdge(fromKey, toKey, weight));
	}

	/** Keys ascending. */
	public SparseArray<T> getPoints() {
		return _points;
	}

	/** Edges with from() and to() as keys. */
	public Iterable<DirectedWeightedEdge> edges() {
		return _edges;
	}
}
