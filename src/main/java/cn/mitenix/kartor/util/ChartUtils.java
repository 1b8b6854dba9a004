package cn.mitenix.kartor.util;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * AChartEngine 折线图的通用设置。scale 为坐标轴序号：0 为左侧 Y 轴，1 为右侧 Y 轴。
 */
public final class ChartUtils {

    private ChartUtils() {
    }

    /**
     * 为每种颜色添加一条序列的渲染器，颜色与点样式一一对应（按两者较短的长度）。
     */
    public static void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
        int length = Math.min(colors.length, styles.length);
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
            seriesRenderer.setColor(colors[i]);
            seriesRenderer.setPointStyle(styles[i]);
            renderer.addSeriesRenderer(seriesRenderer);
        }
    }

    /**
     * 设置第 scale 个坐标系的 X、Y 范围，以及坐标轴和标签颜色。
     */
    public static void setChartSettings(XYMultipleSeriesRenderer renderer, double xMin, double xMax,
            double yMin, double yMax, int axesColor, int labelsColor, int scale) {
        renderer.setXAxisMin(xMin, scale);
        renderer.setXAxisMax(xMax, scale);
        renderer.setYAxisMin(yMin, scale);
        renderer.setYAxisMax(yMax, scale);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
    }

    /**
     * 添加一条属于第 scale 个坐标系的序列，点为 (x[i], y[i])。y 为 null 时添加一条空序列，
     * 使序列序号仍与渲染器对应。
     */
    public static void addXYSeries(XYMultipleSeriesDataset dataset, int[] x, double[] y, int scale) {
        XYSeries series = new XYSeries("", scale);
        if (x != null && y != null) {
            int length = Math.min(x.length, y.length);
            for (int i = 0; i < length; i++) {
                series.add(x[i], y[i]);
            }
        }
        dataset.addSeries(series);
    }
}
