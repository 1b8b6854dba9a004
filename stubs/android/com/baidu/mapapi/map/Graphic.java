// Stand-in for the Baidu map SDK 2.x Graphic (no registry serves it): a Geometry with its Symbol, shown by a GraphicsOverlay.
package com.baidu.mapapi.map;

public class Graphic {

	private final Geometry mGeometry;
	private final Symbol mSymbol;

	public Graphic(Geometry geometry, Symbol symbol) {
		mGeometry = geometry;
		mSymbol = symbol;
	}

	public Geometry getGeometry() {
		return mGeometry;
	}

	public Symbol getSymbol() {
		return mSymbol;
	}
}
