/*
 * Push-only stack over a LinkedList: push adds at the head, so pushing 1, 2, 3 iterates as 3, 2,
 * 1.
 */
package com.velverio.map.geometry.graph;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Stack that iterates last in, first out (java.util.Stack iterates the other way).
 */
public class Stack<Item> implements Iterable<Item> {

	private final LinkedList<Item> _items = new LinkedList<Item>();

	public void push(Item item) {
		_items.addFirst(item);
	}

	@Override
	public Iterator<Item> iterator() {
		return _items.iterator();
	}
}
