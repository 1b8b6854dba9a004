// Stand-in for AChartEngine's XYMultipleSeriesRenderer (no registry serves the library): the series renderers and chart settings (margins, colours, per-scale axis ranges and labels) that GraphicalView draws with.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	private final int mScaleNumber;

	private boolean mApplyBackgroundColor;
	private int mBackgroundColor = Color.BLACK;
	private int mMarginsColor = Color.TRANSPARENT;
	// top, left, bottom, right
	private int[] mMargins = new int[] { 20, 30, 10, 20 };
	private boolean mShowGridX;
	private boolean mShowGridY;
	private boolean mShowLegend = true;
	private boolean mZoomButtonsVisible;
	private boolean mExternalZoomEnabled;
	private boolean mPanEnabled = true;
	private boolean mZoomXEnabled = true;
	private boolean mZoomYEnabled = true;
	private boolean mInScroll;
	private int mAxesColor = Color.LTGRAY;
	private int mLabelsColor = Color.LTGRAY;
	private int mXLabelsColor = Color.LTGRAY;
	private Align mXLabelsAlign = Align.CENTER;
	private int mXLabels = 5;
	private int mYLabels = 5;
	private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();

	private final double[] mMinX, mMaxX, mMinY, mMaxY;
	private final Align[] mYAxisAlign, mYLabelsAlign;
	private final int[] mYLabelsColor;
	private final List<Map<Double, String>> mYTextLabels = new ArrayList<Map<Double, String>>();

	public XYMultipleSeriesRenderer(int scaleNumber) {
		mScaleNumber = scaleNumber;
		mMinX = unset(scaleNumber, Double.MAX_VALUE);
		mMaxX = unset(scaleNumber, -Double.MAX_VALUE);
		mMinY = unset(scaleNumber, Double.MAX_VALUE);
		mMaxY = unset(scaleNumber, -Double.MAX_VALUE);
		mYAxisAlign = new Align[scaleNumber];
		mYLabelsAlign = new Align[scaleNumber];
		mYLabelsColor = new int[scaleNumber];
		for (int i = 0; i < scaleNumber; i++) {
			mYAxisAlign[i] = Align.LEFT;
			mYLabelsAlign[i] = Align.CENTER;
			mYLabelsColor[i] = Color.LTGRAY;
			mYTextLabels.add(new TreeMap<Double, String>());
		}
	}

	private static double[] unset(int n, double value) {
		double[] a = new double[n];
		java.util.Arrays.fill(a, value);
		return a;
	}

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public int getScalesCount() {
		return mScaleNumber;
	}

	public void setApplyBackgroundColor(boolean apply) { mApplyBackgroundColor = apply; }
	public boolean isApplyBackgroundColor() { return mApplyBackgroundColor; }
	public void setBackgroundColor(int color) { mBackgroundColor = color; }
	public int getBackgroundColor() { return mBackgroundColor; }
	public void setMarginsColor(int color) { mMarginsColor = color; }
	public int getMarginsColor() { return mMarginsColor; }
	public void setMargins(int[] margins) { mMargins = margins; }
	public int[] getMargins() { return mMargins; }
	public void setShowGridX(boolean show) { mShowGridX = show; }
	public boolean isShowGridX() { return mShowGridX; }
	public void setShowGridY(boolean show) { mShowGridY = show; }
	public boolean isShowGridY() { return mShowGridY; }
	/**
	 * These settings are only stored, and GraphicalView here never reads the legend, zoom-button,
	 * external-zoom, pan, zoom or in-scroll settings. In the library they decide whether the
	 * legend and zoom buttons show and how touch pan and zoom behave.
	 */
	public void setShowLegend(boolean show) { mShowLegend = show; }
	public void setZoomButtonsVisible(boolean visible) { mZoomButtonsVisible = visible; }
	public void setExternalZoomEnabled(boolean enabled) { mExternalZoomEnabled = enabled; }
	public void setPanEnabled(boolean enabled) { mPanEnabled = enabled; }
	public void setZoomEnabled(boolean x, boolean y) { mZoomXEnabled = x; mZoomYEnabled = y; }
	public void setInScroll(boolean inScroll) { mInScroll = inScroll; }
	public void setAxesColor(int color) { mAxesColor = color; }
	public int getAxesColor() { return mAxesColor; }
	/** The colour of the axis titles; the axis labels keep their own colours. */
	public void setLabelsColor(int color) { mLabelsColor = color; }
	public void setXLabelsColor(int color) { mXLabelsColor = color; }
	public int getXLabelsColor() { return mXLabelsColor; }
	public void setYLabelsColor(int scale, int color) { mYLabelsColor[scale] = color; }
	public int getYLabelsColor(int scale) { return mYLabelsColor[scale]; }
	public void setXLabelsAlign(Align align) { mXLabelsAlign = align; }
	public Align getXLabelsAlign() { return mXLabelsAlign; }
	public void setYLabelsAlign(Align align) { setYLabelsAlign(align, 0); }
	public void setYLabelsAlign(Align align, int scale) { mYLabelsAlign[scale] = align; }
	public Align getYLabelsAlign(int scale) { return mYLabelsAlign[scale]; }
	public void setYAxisAlign(Align align, int scale) { mYAxisAlign[scale] = align; }
	public Align getYAxisAlign(int scale) { return mYAxisAlign[scale]; }

	/** About how many numeric X labels to draw; 0 leaves only the text labels. */
	public void setXLabels(int xLabels) { mXLabels = xLabels; }
	public int getXLabels() { return mXLabels; }
	public void setYLabels(int yLabels) { mYLabels = yLabels; }
	public int getYLabels() { return mYLabels; }

	public void addXTextLabel(double x, String text) { mXTextLabels.put(x, text); }
	public Map<Double, String> getXTextLabels() { return mXTextLabels; }
	public void addYTextLabel(double y, String text, int scale) { mYTextLabels.get(scale).put(y, text); }
	public Map<Double, String> getYTextLabels(int scale) { return mYTextLabels.get(scale); }

	public void setXAxisMin(double min, int scale) { mMinX[scale] = min; }
	public double getXAxisMin(int scale) { return mMinX[scale]; }
	public void setXAxisMax(double max, int scale) { mMaxX[scale] = max; }
	public double getXAxisMax(int scale) { return mMaxX[scale]; }
	public void setYAxisMin(double min, int scale) { mMinY[scale] = min; }
	public double getYAxisMin(int scale) { return mMinY[scale]; }
	public void setYAxisMax(double max, int scale) { mMaxY[scale] = max; }
	public double getYAxisMax(int scale) { return mMaxY[scale]; }
	public boolean isMinXSet(int scale) { return mMinX[scale] != Double.MAX_VALUE; }
	public boolean isMaxXSet(int scale) { return mMaxX[scale] != -Double.MAX_VALUE; }
	public boolean isMinYSet(int scale) { return mMinY[scale] != Double.MAX_VALUE; }
	public boolean isMaxYSet(int scale) { return mMaxY[scale] != -Double.MAX_VALUE; }
}
