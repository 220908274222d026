/*
 * Line symbol: a colour from Symbol, a width and a dash style, all fixed at construction.
 */
package com.velverio.map.core.symbol;

public class SimpleLineSymbol extends Symbol {

	public enum STYLE {
		SOLID, DASH, DASHDOT, DOT, NULL
	}

	private final int _width;
	private final STYLE _style;

	public SimpleLineSymbol(int argb, int width, STYLE style) {
		super(argb);
		_width = width;
		_style = style;
	}
}
