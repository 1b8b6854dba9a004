// Stand-in for AChartEngine's PointStyle (no registry serves the library): how a line chart marks its points.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
