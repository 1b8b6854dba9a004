// Stand-in for AChartEngine's MathHelper (no registry serves the library): "nice" axis labels, steps of 1, 2 or 5 times a power of ten.
package org.achartengine.util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class MathHelper {

	private static final NumberFormat FORMAT = NumberFormat.getNumberInstance();

	/**
	 * Labels from the first multiple of the step at or above start to the last at or below end,
	 * with a step near (end - start) / approxNumLabels; descending when start > end, and the
	 * single label start when start equals end.
	 */
	public static List<Double> getLabels(double start, double end, int approxNumLabels) {
		List<Double> labels = new ArrayList<Double>();
		if (approxNumLabels <= 0) {
			return labels;
		}
		synchronized (FORMAT) {
			FORMAT.setMaximumFractionDigits(5);
			double[] params = computeLabels(start, end, approxNumLabels);
			int numLabels = params[2] == 0 ? 1 : 1 + (int) ((params[1] - params[0]) / params[2]);
			for (int i = 0; i < numLabels; i++) {
				double z = params[0] + i * params[2];
				try {
					// avoids values like 1.8769999 instead of 1.877
					z = FORMAT.parse(FORMAT.format(z)).doubleValue();
				} catch (ParseException e) {
				}
				labels.add(z);
			}
		}
		return labels;
	}

	// {first label, last label, step}
	private static double[] computeLabels(double start, double end, int approxNumLabels) {
		if (Math.abs(start - end) < 0.0000001f) {
			return new double[] { start, start, 0 };
		}
		double s = Math.min(start, end);
		double e = Math.max(start, end);
		double step = roundUp((e - s) / approxNumLabels);
		double first = step * Math.ceil(s / step);
		double last = step * Math.floor(e / step);
		if (start > end) {
			return new double[] { last, first, -step };
		}
		return new double[] { first, last, step };
	}

	// the smallest of 1, 2, 5, 10 times a power of ten that is at least val
	private static double roundUp(double val) {
		int exponent = (int) Math.floor(Math.log10(val));
		double rval = val * Math.pow(10, -exponent);
		if (rval > 5.0) {
			rval = 10.0;
		} else if (rval > 2.0) {
			rval = 5.0;
		} else if (rval > 1.0) {
			rval = 2.0;
		}
		return rval * Math.pow(10, exponent);
	}
}
