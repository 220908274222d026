/*
 * Point marker symbol whose colour and shape are fixed at construction, while the width stays 0
 * until setWidth.
 */
package com.velverio.map.core.symbol;

public class SimpleMarkerSymbol extends Symbol {

	public enum STYLE {
		CIRCLE, SQUARE, CROSS, DIAMOND, X
	}

	private final STYLE _style;
	private int _width;

	public SimpleMarkerSymbol(int argb, STYLE style) {
		super(argb);
		_style = style;
	}

	public void setWidth(int width) {
		_width = width;
	}
}
