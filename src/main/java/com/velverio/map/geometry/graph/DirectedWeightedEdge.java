/*
 * Immutable weighted edge; SPathGrid fills from and to with node keys, while WeightedEdgeDigraph
 * reads them as vertex indexes.
 */
package com.velverio.map.geometry.graph;

public class DirectedWeightedEdge {

	private final int _from;
	private final int _to;
	private final double _weight;

	public DirectedWeightedEdge(int from, int to, double weight) {
		_from = from;
		_to = to;
		_weight = weight;
	}

	public int from() {
		return _from;
	}

	public int to() {
		return _to;
	}

	public double weight() {
		return _weight;
	}
}
