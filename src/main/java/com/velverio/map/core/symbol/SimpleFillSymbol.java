/*
 * Fill symbol for areas: the colour kept by Symbol plus one fill style.
 */
package com.velverio.map.core.symbol;

public class SimpleFillSymbol extends Symbol {

	public enum STYLE {
		SOLID, HORIZONTAL, VERTICAL, CROSS, NULL
	}

	private final STYLE _style;

	public SimpleFillSymbol(int argb, STYLE style) {
		super(argb);
		_style = style;
	}
}
