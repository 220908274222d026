/*
 * Orders up to maxN integer indexes by their keys in a binary heap. insert and change place or
 * move an entry by sifting it, and delMin removes the root and refills that slot from the last
 * one. _swap updates _heap and _pos together, so each stays the inverse of the other for every
 * queued index.
 */
package com.velverio.map.geometry.graph;

/**
 * Priority queue of indexes 0..maxN-1, each with a key; delMin returns the index of the smallest
 * key. A binary heap with a position table, so change is O(log n).
 */
public class IndexMinPQ<Key extends Comparable<Key>> {

	private int _n;
	private final int[] _heap; // heap position -> index
	private final int[] _pos; // index -> heap position, -1 if absent
	private final Object[] _keys;

	public IndexMinPQ(int maxN) {
		_heap = new int[maxN];
		_pos = new int[maxN];
		_keys = new Object[maxN];
		java.util.Arrays.fill(_pos, -1);
	}

	public boolean isEmpty() {
		return _n == 0;
	}

	public boolean contains(int i) {
		return _pos[i] != -1;
	}

	public void insert(int i, Key key) {
		if (contains(i))
			throw new IllegalArgumentException("index already in queue: " + i);
		_keys[i] = key;
		_heap[_n] = i;
		_pos[i] = _n;
		_up(_n++);
	}

	public void change(int i, Key key) {
		if (!contains(i))
			throw new IllegalArgumentException("index not in queue: " + i);
		_keys[i] = key;
		// Only one of the two sifts moves the entry, up for a lowered key and down for a raised
		// one, so calling both covers either case.
		_up(_pos[i]);
		_down(_pos[i]);
	}

	public int delMin() {
		if (_n == 0)
			throw new java.util.NoSuchElementException();
		int min = _heap[0];
		// _swap has just set _pos[min] to the old last slot, so it is reset to -1 afterwards.
		_swap(0, --_n);
		_pos[min] = -1;
		_keys[min] = null;
		_down(0);
		return min;
	}

	@SuppressWarnings("unchecked")
	private boolean _less(int a, int b) {
		return ((Key) _keys[_heap[a]]).compareTo((Key) _keys[_heap[b]]) < 0;
	}

	private void _swap(int a, int b) {
		int t = _heap[a];
		_heap[a] = _heap[b];
		_heap[b] = t;
		_pos[_heap[a]] = a;
		_pos[_heap[b]] = b;
	}

	private void _up(int k) {
		// The parent of slot k is (k-1)/2 and its children are 2k+1 and 2k+2; slot 4 has parent 1.
		while (k > 0 && _less(k, (k - 1) / 2)) {
			_swap(k, (k - 1) / 2);
			k = (k - 1) / 2;
		}
	}

	private void _down(int k) {
		while (2 * k + 1 < _n) {
			int c = 2 * k + 1;
			if (c + 1 < _n && _less(c + 1, c))
				c++;
			if (!_less(c, k))
				break;
			_swap(k, c);
			k = c;
		}
	}
}
