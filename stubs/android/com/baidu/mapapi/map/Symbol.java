// Stand-in for the Baidu map SDK 2.x Symbol (no registry serves it): the colour and width a Graphic is drawn with.
package com.baidu.mapapi.map;

public class Symbol {

	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;

		int toArgb() {
			return android.graphics.Color.argb(alpha, red, green, blue);
		}
	}

	Color lineColor;
	int lineWidth;

	public void setLineSymbol(Color color, int width) {
		lineColor = color;
		lineWidth = width;
	}
}
