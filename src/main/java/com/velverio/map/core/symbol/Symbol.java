/*
 * Base of all symbols; it holds only the immutable ARGB colour.
 */
package com.velverio.map.core.symbol;

/**
 * How a layer's features are drawn: colour (ARGB) and style.
 */
public abstract class Symbol {

	private final int _color;

	protected Symbol(int argb) {
		_color = argb;
	}
}
