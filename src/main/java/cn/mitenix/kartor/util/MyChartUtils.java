/*
 * Picks evenly spaced Y-axis labels for a series of values using AChartEngine's
 * MathHelper.getLabels. getAxisLabels clamps the data to non-negative values and picks rough start
 * and end bounds from the power of ten of the range, plus a step one power lower. computeLabels
 * then widens the bounds by that step, raising the end and, while the start is above zero,
 * alternately lowering it. This goes on until getLabels returns exactly the requested count with
 * the bounds as first and last label, or 10000 tries pass.
 */
package cn.mitenix.kartor.util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;

import org.achartengine.util.MathHelper;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 关于图表方面的工具类
 */
public final class MyChartUtils {

    /**
     * Shared by all calls; computeLabels sets it to five fraction digits before each use.
     */
    private static final NumberFormat FORMAT = NumberFormat.getNumberInstance();

    /**
     * 智能计算坐标轴的“labels”，“labels”是指坐标轴上以相同间隔排列的一组刻度<br>
     * 这是一种很有用的工具，为Y轴生成标签，以显示一组输入值的范围<br>
     * 坐标轴的最小刻度和最大刻度都尽量接近{@param values}输入数组的最小值和最大值<br>
     * 
     * @param values
     *            用于趋势图上绘制趋势线的一系列原始数值
     * @param approximateNumOfLabels
     *            期望生成的labels数
     * @return 返回的labels数组<br>
     *         数组按数字从小到大进行排列<br>
     *         返回的数组第一项是坐标轴的最小刻度，表示从此刻度开始，到最大刻度为止<br>
     *         该数组最后一项为坐标轴的最大刻度，表示从最小刻度开始，到此刻度为止<br>
     *         由于坐标轴最小刻度是根据传入的原始数组计算得到的，所以可能坐标轴的最小刻度比列表中的最小值还要小一个刻度<br>
     *         由于坐标轴最大刻度是根据传入的原始数组计算得到的，所以可能坐标轴的最大刻度比列表中的最大值还要大一个刻度
     */
    public static double[] getAxisLabels(double[] values, int approximateNumOfLabels) {

        if (values == null || values.length < 1) {
            throw new IllegalArgumentException("无效的 values 参数，必须不为null且长度大于 0。");
        }
        if (approximateNumOfLabels < 2) {
            throw new IllegalArgumentException("无效的 approxNumLabels 参数，必须大于 1。");
        }

        // 搜索输入数组中的最小值
        double minValue = MyArrayUtils.getMinValue(values);
        // Negative values clamp to 0, so the axis never starts below zero; an all-negative series
        // falls into the zero case below.
        if (minValue < 0) {
            minValue = 0;
        }

        // 搜索输入数组中的最大值
        double maxValue = MyArrayUtils.getMaxValue(values);
        if (maxValue < 0) {
            maxValue = 0;
        }

        double startValue, endValue, increment;
        // Both values at zero give a fixed axis from 0 to 1 with step 1.
        if (Math.abs(minValue) < 1.0E-7f && Math.abs(maxValue) < 1.0E-7f) { // minValue = maxValue = 0的情况
            startValue = 0;
            endValue = 1;
            increment = 1;
        } else if ((maxValue - minValue) < 1.0E-7f) { // minValue = maxValue 的情况
            // For example, 350 gives start 300 and end 400; log10(300) floors to 2, so the step is
            // 10.
            startValue = roundFloor(maxValue);
            endValue = roundCeil(maxValue);
            increment = Math.pow(10, ((int) (Math.floor(Math.log10(startValue)))) - 1);
        } else { // 一般情况
            // For example, min 12, max 87 and 5 labels give width 15 and power 1, so start 10, end
            // 90 and step 1.
            double labelWidth = (maxValue - minValue) / approximateNumOfLabels;
            int labelPower = (int) Math.floor(Math.log10(labelWidth));
            startValue = (int) Math.floor(minValue * Math.pow(10, -labelPower)) * Math.pow(10, labelPower);
            endValue = (int) Math.ceil(maxValue * Math.pow(10, -labelPower)) * Math.pow(10, labelPower);
            increment = Math.pow(10, labelPower - 1);
        }

        return computeLabels(startValue, endValue, increment, approximateNumOfLabels);
    }

    private static double[] computeLabels(double startValue, double endValue, double increment, int approximateNumOfLabels) {
        FORMAT.setMaximumFractionDigits(5);

        int iterator = 1;
        List<Double> ret = MathHelper.getLabels(startValue, endValue, approximateNumOfLabels);
        boolean lowerValue = false;
        // The double comparisons are exact, so the loop runs until getLabels reproduces these
        // bounds exactly; this is why endValue is rounded through the formatter.
        while ((ret.size() != approximateNumOfLabels || ret.get(0) != startValue || ret.get(ret.size() - 1) != endValue) && iterator < 10000) {
            if (lowerValue) {
                startValue -= increment;
                // 起始值不能小于0
                if (startValue < 0) {
                    startValue = 0;
                }
                lowerValue = false;
            } else {
                endValue += increment;
                // 起始值大于0时，下一次改为降低起始值
                if (startValue > 0) {
                    lowerValue = true;
                }
            }

            // If parsing fails, endValue keeps its unrounded value.
            try {
                // Need to parse strings to avoid things like: 1.87699999 instead of 1.877
                endValue = FORMAT.parse(FORMAT.format(endValue)).doubleValue();
            } catch (ParseException e) {
            }

            ret = MathHelper.getLabels(startValue, endValue, approximateNumOfLabels);
            iterator++;
        }

        // If the 10000-try limit was reached, whatever getLabels last returned is used, even when
        // its count differs from the request.
        Double[] labels = new Double[ret.size()];
        ret.toArray(labels);

        return ArrayUtils.toPrimitive(labels);
    }

    /**
     * Rounds up at the leading digit, for example 350 to 400 and 0.035 to 0.04; it is reached only
     * with a positive value, which log10 requires.
     */
    private static double roundCeil(double val) {
        int powRound = (int) Math.floor(Math.log10(val));
        double roundConst = Math.pow(10, -powRound);
        double round = Math.ceil(roundConst * val);
        return round * Math.pow(10, powRound);
    }

    /**
     * Rounds down at the leading digit, for example 350 to 300 and 0.035 to 0.03.
     */
    private static double roundFloor(double val) {
        int powRound = (int) Math.floor(Math.log10(val));
        double roundConst = Math.pow(10, -powRound);
        double round = Math.floor(roundConst * val);
        return round * Math.pow(10, powRound);
    }
}
