package com.velverio.map.geometry.graph;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.util.SparseArray;

import com.velverio.map.geometry.Point;

@RunWith(RobolectricTestRunner.class)
public class ShortestPathTest {

	@Test
	public void routeCrossesFloorsByTheStairs() {
		// floor 1: keys 10,11,12 in a row; floor 2: keys 20,21,22; stairs 12 <-> 22
		SPathGrid<Point> grid = new SPathGrid<Point>();
		for (int k : new int[] { 22, 10, 21, 11, 20, 12 })
			grid.addNode(k, new Point(k % 10, k / 10));
		grid.addNodeEnd();
		grid.connect(10, 21, 100); // a long direct link, improved later (IndexMinPQ.change)
		for (int f = 10; f <= 20; f += 10)
			for (int x = 0; x < 2; x++) {
				grid.connect(f + x, f + x + 1, 1);
				grid.connect(f + x + 1, f + x, 1);
			}
		grid.connect(12, 22, 10);
		grid.connect(22, 12, 10);

		// as Building does: vertices are positions in the key-sorted SparseArray
		SparseArray<Point> nodes = grid.getPoints();
		WeightedEdgeDigraph g = new WeightedEdgeDigraph(nodes.size());
		for (DirectedWeightedEdge e : grid.edges())
			g.addEdge(new DirectedWeightedEdge(nodes.indexOfKey(e.from()), nodes.indexOfKey(e.to()), e.weight()));

		int start = nodes.indexOfKey(10), end = nodes.indexOfKey(20);
		DirectedWeightedEdge[] edgeTo = new DirectedWeightedEdge[nodes.size()];
		double[] dist = new double[nodes.size()];
		java.util.Arrays.fill(dist, Double.POSITIVE_INFINITY);
		dist[start] = 0;
		IndexMinPQ<Double> pq = new IndexMinPQ<Double>(nodes.size());
		pq.insert(start, 0.0);
		while (!pq.isEmpty()) {
			int v = pq.delMin();
			for (DirectedWeightedEdge e : g.adj(v)) {
				int w = e.to();
				if (dist[w] > dist[v] + e.weight()) {
					dist[w] = dist[v] + e.weight();
					edgeTo[w] = e;
					if (pq.contains(w))
						pq.change(w, dist[w]);
					else
						pq.insert(w, dist[w]);
				}
			}
		}
		Stack<DirectedWeightedEdge> path = new Stack<DirectedWeightedEdge>();
		for (DirectedWeightedEdge e = edgeTo[end]; e != null; e = edgeTo[e.from()])
			path.push(e);
		List<Integer> keys = new ArrayList<Integer>();
		keys.add(nodes.keyAt(start));
		for (DirectedWeightedEdge e : path)
			keys.add(nodes.keyAt(e.to()));
		assertEquals("[10, 11, 12, 22, 21, 20]", keys.toString());
		assertEquals(14.0, dist[end], 0);
	}
}
