// Stand-in for AChartEngine's GraphicalView (no registry serves the library): a plain View that holds its dataset and renderer and draws a line chart (axes per scale, grid, labels, lines and points) with Canvas.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.util.MathHelper;

import java.util.Map;

/**
 * The library's view draws through a chart object and handles touch pan and zoom. This one only
 * draws: it has no touch handling, legend, titles or zoom buttons, and it marks every point with a
 * circle whatever the point style.
 */
public class GraphicalView extends View {

	/**
	 * The grid colour is fixed here, while the library takes the grid colour from the renderer.
	 */
	private static final int GRID_COLOR = 0x4BC8C8C8;

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	// {min, max} of one scale's X (or Y) axis: the renderer's setting, else the data, else 0..1
	private double[] range(int scale, boolean x) {
		double min = x ? mRenderer.getXAxisMin(scale) : mRenderer.getYAxisMin(scale);
		double max = x ? mRenderer.getXAxisMax(scale) : mRenderer.getYAxisMax(scale);
		boolean minSet = x ? mRenderer.isMinXSet(scale) : mRenderer.isMinYSet(scale);
		boolean maxSet = x ? mRenderer.isMaxXSet(scale) : mRenderer.isMaxYSet(scale);
		double dataMin = Double.MAX_VALUE, dataMax = -Double.MAX_VALUE;
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			XYSeries s = mDataset.getSeriesAt(i);
			if (s.getScaleNumber() != scale) {
				continue;
			}
			for (int j = 0; j < s.getItemCount(); j++) {
				double v = x ? s.getX(j) : s.getY(j);
				dataMin = Math.min(dataMin, v);
				dataMax = Math.max(dataMax, v);
			}
		}
		if (!minSet) {
			min = dataMin != Double.MAX_VALUE ? dataMin : 0;
		}
		if (!maxSet) {
			max = dataMax != -Double.MAX_VALUE ? dataMax : min + 1;
		}
		return max > min ? new double[] { min, max } : new double[] { min, min + 1 };
	}

	private static String label(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] m = mRenderer.getMargins();
		float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
		if (right <= left || bottom <= top) {
			return;
		}
		Paint p = mPaint;
		p.setStyle(Paint.Style.FILL);
		if (mRenderer.isApplyBackgroundColor()) {
			canvas.drawColor(mRenderer.getMarginsColor());
			p.setColor(mRenderer.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, p);
		}
		p.setTextSize(10 * mDensity);
		p.setStrokeWidth(1);

		// X axis, its labels and the vertical grid
		double[] xr = range(0, true);
		p.setColor(mRenderer.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, p);
		p.setTextAlign(mRenderer.getXLabelsAlign());
		if (mRenderer.getXLabels() > 0) {
			for (double v : MathHelper.getLabels(xr[0], xr[1], mRenderer.getXLabels())) {
				drawXLabel(canvas, (float) (left + (v - xr[0]) / (xr[1] - xr[0]) * (right - left)), label(v), top, bottom);
			}
		}
		for (Map.Entry<Double, String> e : mRenderer.getXTextLabels().entrySet()) {
			drawXLabel(canvas, (float) (left + (e.getKey() - xr[0]) / (xr[1] - xr[0]) * (right - left)), e.getValue(), top, bottom);
		}

		// one Y axis per scale, on the side it is aligned to
		for (int scale = 0; scale < mRenderer.getScalesCount(); scale++) {
			double[] yr = range(scale, false);
			float axisX = mRenderer.getYAxisAlign(scale) == Align.RIGHT ? right : left;
			p.setColor(mRenderer.getAxesColor());
			canvas.drawLine(axisX, top, axisX, bottom, p);
			Align align = mRenderer.getYLabelsAlign(scale);
			p.setTextAlign(align);
			float textX = axisX + (align == Align.LEFT ? 4 * mDensity : align == Align.RIGHT ? -4 * mDensity : 0);
			if (mRenderer.getYLabels() > 0) {
				for (double v : MathHelper.getLabels(yr[0], yr[1], mRenderer.getYLabels())) {
					drawYLabel(canvas, scale, textX, (float) (bottom - (v - yr[0]) / (yr[1] - yr[0]) * (bottom - top)), label(v), left, right);
				}
			}
			for (Map.Entry<Double, String> e : mRenderer.getYTextLabels(scale).entrySet()) {
				drawYLabel(canvas, scale, textX, (float) (bottom - (e.getKey() - yr[0]) / (yr[1] - yr[0]) * (bottom - top)), e.getValue(), left, right);
			}
		}

		// the series: a line through the points, each point marked
		p.setStrokeWidth(2 * mDensity);
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			XYSeries s = mDataset.getSeriesAt(i);
			SimpleSeriesRenderer r = i < mRenderer.getSeriesRendererCount() ? mRenderer.getSeriesRendererAt(i) : null;
			boolean fill = r instanceof XYSeriesRenderer && ((XYSeriesRenderer) r).isFillPoints();
			double[] sx = range(s.getScaleNumber(), true);
			double[] sy = range(s.getScaleNumber(), false);
			p.setColor(r != null ? r.getColor() : 0xFF0000FF);
			Path path = new Path();
			for (int j = 0; j < s.getItemCount(); j++) {
				float px = (float) (left + (s.getX(j) - sx[0]) / (sx[1] - sx[0]) * (right - left));
				float py = (float) (bottom - (s.getY(j) - sy[0]) / (sy[1] - sy[0]) * (bottom - top));
				if (j == 0) {
					path.moveTo(px, py);
				} else {
					path.lineTo(px, py);
				}
				p.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
				canvas.drawCircle(px, py, 3 * mDensity, p);
			}
			p.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, p);
		}
		p.setStyle(Paint.Style.FILL);
	}

	private void drawXLabel(Canvas canvas, float x, String text, float top, float bottom) {
		if (mRenderer.isShowGridX()) {
			mPaint.setColor(GRID_COLOR);
			canvas.drawLine(x, top, x, bottom, mPaint);
		}
		mPaint.setColor(mRenderer.getXLabelsColor());
		canvas.drawText(text, x, bottom + mPaint.getTextSize() + 2 * mDensity, mPaint);
	}

	private void drawYLabel(Canvas canvas, int scale, float x, float y, String text, float left, float right) {
		if (mRenderer.isShowGridY()) {
			mPaint.setColor(GRID_COLOR);
			canvas.drawLine(left, y, right, y, mPaint);
		}
		mPaint.setColor(mRenderer.getYLabelsColor(scale));
		canvas.drawText(text, x, y + mPaint.getTextSize() / 3, mPaint);
	}
}
