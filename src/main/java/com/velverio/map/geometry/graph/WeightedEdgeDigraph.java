/*
 * Keeps one edge list per vertex, and lists each edge only under its from() vertex, so adj gives
 * the outgoing edges.
 */
package com.velverio.map.geometry.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * Directed graph with weighted edges over vertices 0..V-1, kept as adjacency lists.
 */
public class WeightedEdgeDigraph {

	private final List<List<DirectedWeightedEdge>> _adj;

	public WeightedEdgeDigraph(int v) {
		_adj = new ArrayList<List<DirectedWeightedEdge>>(v);
		for (int i = 0; i < v; i++)
			_adj.add(new ArrayList<DirectedWeightedEdge>());
	}

	/** Throws IndexOutOfBoundsException when either end is outside 0..V-1. */
	public void addEdge(DirectedWeightedEdge e) {
		if (e.to() < 0 || e.to() >= _adj.size())
			throw new IndexOutOfBoundsException("vertex " + e.to());
		// A from() outside 0..V-1 makes ArrayList.get throw IndexOutOfBoundsException here, after
		// the check on to().
		_adj.get(e.from()).add(e);
	}

	public Iterable<DirectedWeightedEdge> adj(int v) {
		return _adj.get(v);
	}
}
