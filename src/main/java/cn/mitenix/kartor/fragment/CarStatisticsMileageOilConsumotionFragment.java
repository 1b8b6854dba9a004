/*
 * Shows mileage and oil consumption for a week, month or year as a two-line chart and a list, both
 * built from one list of StatisticsBean passed in the fragment arguments. newInstance packs the
 * list, period type, days in the month and oil price into a Bundle, and onCreate unpacks them.
 * onCreateView finds the chart container and the list. onActivityCreated builds one shared
 * renderer, fills the list and calls drawChart, and drawChart and its helpers all write into that
 * renderer, so it must exist before they run. getChartViewBitmap lets the hosting activity capture
 * the chart area.
 */
package cn.mitenix.kartor.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.activity.CarStatisticsActivity;
import cn.mitenix.kartor.activity.adapter.StatisticsMileAdapter;
import cn.mitenix.kartor.domain.StatisticsBean;
import cn.mitenix.kartor.util.ChartUtils;
import cn.mitenix.kartor.util.MyChartUtils;
import cn.mitenix.kartor.util.ScreenshotUtils;
import cn.mitenix.kartor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public final class CarStatisticsMileageOilConsumotionFragment extends Fragment
		implements CarStatisticsActivity.ShareChart {
	private static final String TAG = "CarStatisticsMileageOilConsumotionFragment";

	public static final int GET_STATISTICS_DATA_BACK = 1;

	private static final String FRAGMENT_ARG_KEY_CAR_BEAN = "bean";
	private static final String FRAGMENT_ARG_KEY_TYPE = "type";
	private static final String MAX_DAY_OF_MONTH = "maxDay";
	/**
	 * Period codes compared with the type argument; a type outside 1 to 3 matches no branch, so no
	 * X range or X text labels are set for it.
	 */
	private static final int WEEK = 1;
	private static final int MONTH = 2;
	private static final int YEAR = 3;
	private static final String FRAGMENT_ARG_OIL_PRICE = "oilPrice";

	private Activity mActivity;

	private ViewGroup chartLayout;
	private ListView lv;

	/**
	 * Overwritten in onCreate whenever arguments exist, and getInt yields 0 for a missing key.
	 */
	private int queryType = WEEK;
	/**
	 * Days in the queried month; only the MONTH case reads it, as the X upper bound maxDay + 1, so
	 * 31 days gives 0 to 32.
	 */
	private int maxDay;

	/**
	 * Stays -1 only when the fragment has no arguments; it is handed to the list adapter.
	 */
	private double oilPrice = -1;

	private GraphicalView mChartView;
	private XYMultipleSeriesRenderer renderer;
	private ArrayList<StatisticsBean> mStatisticsMileageOilBeanList;
	private StatisticsMileAdapter adapter;
	/**
	 * Requested Y label count, used both to compute the label values and for renderer.setYLabels.
	 */
	private int lables = 5;

	public static CarStatisticsMileageOilConsumotionFragment newInstance(
			ArrayList<StatisticsBean> bean, int type, int maxDayOfMonth,
			double oilPrice) {
		CarStatisticsMileageOilConsumotionFragment ff = new CarStatisticsMileageOilConsumotionFragment();
		Log.i(TAG, "newInstance()");
		Bundle args = new Bundle();
		// putSerializable requires the list and its beans to be Serializable so the Bundle can be
		// saved and restored with the fragment.
		args.putSerializable(FRAGMENT_ARG_KEY_CAR_BEAN, bean);
		args.putInt(FRAGMENT_ARG_KEY_TYPE, type);
		args.putInt(MAX_DAY_OF_MONTH, maxDayOfMonth);
		args.putDouble(FRAGMENT_ARG_OIL_PRICE, oilPrice);
		ff.setArguments(args);
		return ff;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate()");

		mActivity = getActivity();
		Bundle bundle = getArguments();
		boolean isArgsValid = false;
		if (bundle != null) {
			mStatisticsMileageOilBeanList = (ArrayList<StatisticsBean>) bundle
					.getSerializable(FRAGMENT_ARG_KEY_CAR_BEAN);

			// Only the list decides validity; the int and double values fall back to 0 when their
			// keys are absent.
			if (mStatisticsMileageOilBeanList != null) {
				isArgsValid = true;
			}

			queryType = bundle.getInt(FRAGMENT_ARG_KEY_TYPE);
			maxDay = bundle.getInt(MAX_DAY_OF_MONTH);
			oilPrice = bundle.getDouble(FRAGMENT_ARG_OIL_PRICE);
		}

		if (!isArgsValid) {
			ToastUtils.showPromptFail(mActivity);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView()");

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View root = inflater.inflate(R.layout.fragment_chart_mile, container,
				false);
		chartLayout = (ViewGroup) root.findViewById(R.id.chart);
		lv = (ListView) root.findViewById(R.id.lv_meter);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated()");

		// One colour and one point style per series: index 0 for mileage, index 1 for oil,
		// matching the order the series are added in drawChart.
		int[] colors = new int[] {
				getResources().getColor(R.color.statistics_legend_1),
				getResources().getColor(R.color.statistics_legend_2), };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,
				PointStyle.CIRCLE };
		// Two scales so mileage and oil each get their own Y axis and range.
		renderer = new XYMultipleSeriesRenderer(2); // 设置多图的属性
		ChartUtils.setRenderer(renderer, colors, styles); // 点样式

		// Turns on filled markers for every series renderer that ChartUtils.setRenderer created.
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer
					.getSeriesRendererAt(i);
			seriesRenderer.setFillPoints(true);
		}
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setMarginsColor(0x01000000);
		renderer.setMargins(new int[] { 65, 50, 10, 35 });// 设置外边框
		renderer.setShowGridY(false);// 设置Y网格
		renderer.setShowGridX(true);

		renderer.setXLabelsAlign(Align.RIGHT);
		renderer.setYLabelsAlign(Align.RIGHT);

		renderer.setZoomButtonsVisible(false);

		renderer.setShowLegend(false);
		renderer.setExternalZoomEnabled(false); // 是否可以放大x图
		renderer.setPanEnabled(false);// x轴不可左右拖动
		renderer.setInScroll(true);// 图表位于滚动容器中

		renderer.setZoomEnabled(false, false);
		renderer.setLabelsColor(Color.WHITE);
		renderer.setXLabelsColor(Color.WHITE);
		renderer.setYLabelsColor(0, Color.WHITE);
		renderer.setYLabelsColor(1, Color.WHITE);
		// Scale 1 (oil) gets its Y axis on the right with labels aligned left, so the two value
		// ranges sit on opposite sides of the plot.
		renderer.setYAxisAlign(Align.RIGHT, 1);
		renderer.setYLabelsAlign(Align.LEFT, 1);

		// The adapter gets the same list the chart reads, so list rows and chart points come from
		// one source.
		adapter = new StatisticsMileAdapter(mStatisticsMileageOilBeanList,
				mActivity, queryType, oilPrice);
		lv.setAdapter(adapter);

		// The empty-state text is added to the list's parent so it is in the view hierarchy;
		// ListView shows it and hides itself while the adapter has no rows, so it starts GONE.
		TextView empty = new TextView(mActivity);
		empty.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		empty.setText("暂无统计数据！");
		empty.setGravity(Gravity.CENTER);
		empty.setVisibility(View.GONE);
		((ViewGroup) lv.getParent()).addView(empty);
		lv.setEmptyView(empty);

		// Runs last because it needs the renderer configured above and chartLayout from
		// onCreateView.
		drawChart();
	}

	/**
	 * Fixed ranges for the no-data case: the same X bounds as real data, Y 0 to 800 for mileage
	 * and 0 to 80 for oil, then the matching X text labels.
	 */
	private void setEmptyLables() {
		if (queryType == WEEK) {
			ChartUtils.setChartSettings(renderer, 0.0, 8, 0, 800, Color.LTGRAY,
					Color.LTGRAY, 0);// 设置x y轴数据
			ChartUtils.setChartSettings(renderer, 0.0, 8, 0, 80, Color.LTGRAY,
					Color.LTGRAY, 1);
		} else if (queryType == MONTH) {
			ChartUtils.setChartSettings(renderer, 0.0, maxDay + 1, 0, 800,
					Color.LTGRAY, Color.LTGRAY, 0);// 设置x y轴数据
			ChartUtils.setChartSettings(renderer, 0.0, maxDay + 1, 0, 80,
					Color.LTGRAY, Color.LTGRAY, 1);
		} else if (queryType == YEAR) {
			ChartUtils.setChartSettings(renderer, 0.0, 13.0, 0, 800, Color.LTGRAY,
					Color.LTGRAY, 0);// 设置x y轴数据
			ChartUtils.setChartSettings(renderer, 0.0, 13.0, 0, 80, Color.LTGRAY,
					Color.LTGRAY, 1);
		}
		setXTextLabel(queryType);
	}

	/**
	 * Copies each bean's x mark, mileage and oil into parallel arrays, derives Y label values for
	 * both series, sets the ranges for the period, then builds a new line chart view and adds it
	 * to chartLayout.
	 */
	private void drawChart() {
		List<StatisticsBean> beans = mStatisticsMileageOilBeanList;
		boolean isEmpty = beans.size() == 0;

		int[] xAxisMarks;
		double[] mileDatas = null;
		double[] oilDatas = null;
		double[] mileLabels = new double[] { 0 };
		double[] oilLabels = new double[] { 0 };
		if (!isEmpty) {
			xAxisMarks = new int[beans.size()];
			mileDatas = new double[beans.size()];
			oilDatas = new double[beans.size()];

			for (int i = 0; i < beans.size(); i++) {
				StatisticsBean b = beans.get(i);
				xAxisMarks[i] = b.getxAxisMark();
				mileDatas[i] = b.getMil();
				oilDatas[i] = b.getOil();
			}

			// If label computation throws, the failing series and any not yet computed keep their
			// {0} array, so that Y range becomes 0 to 0 and setYLables adds nothing for it.
			try {
				mileLabels = MyChartUtils.getAxisLabels(mileDatas, lables);
				oilLabels = MyChartUtils.getAxisLabels(oilDatas, lables);
			} catch (Exception e) {

			}

			// Y bounds come from the first and last label values; labels {0, 50, 100, 150, 200}
			// give a mileage range of 0 to 200.
			if (queryType == WEEK) {
				ChartUtils.setChartSettings(renderer, 0.0, 8, mileLabels[0],
						mileLabels[mileLabels.length - 1], Color.LTGRAY,
						Color.LTGRAY, 0);// 设置x y轴数据
				ChartUtils.setChartSettings(renderer, 0.0, 8, oilLabels[0],
						oilLabels[oilLabels.length - 1], Color.LTGRAY, Color.LTGRAY,
						1);
				setXTextLabel(queryType);
			} else if (queryType == MONTH) {
				ChartUtils.setChartSettings(renderer, 0.0, maxDay + 1,
						mileLabels[0], mileLabels[mileLabels.length - 1],
						Color.LTGRAY, Color.LTGRAY, 0);// 设置x y轴数据
				ChartUtils.setChartSettings(renderer, 0.0, maxDay + 1,
						oilLabels[0], oilLabels[oilLabels.length - 1],
						Color.LTGRAY, Color.LTGRAY, 1);
				setXTextLabel(queryType);
			} else if (queryType == YEAR) {
				ChartUtils.setChartSettings(renderer, 0.0, 13.0, mileLabels[0],
						mileLabels[mileLabels.length - 1], Color.LTGRAY,
						Color.LTGRAY, 0);// 设置x y轴数据
				ChartUtils.setChartSettings(renderer, 0.0, 13.0, oilLabels[0],
						oilLabels[oilLabels.length - 1], Color.LTGRAY, Color.LTGRAY,
						1);
				setXTextLabel(queryType);
			}
		} else {
			// Empty label arrays make setYLables return at once for both scales, leaving the fixed
			// ranges from setEmptyLables.
			xAxisMarks = new int[] {};
			setEmptyLables();
			mileLabels = new double[] {};
			oilLabels = new double[] {};
		}

		renderer.setYLabels(lables);
		setYLables(mileLabels, 0);
		setYLables(oilLabels, 1);

		XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();
		// Series indexes 0 and 1 must match the renderer order from onActivityCreated, so mileage
		// takes the first colour and oil the second colour and the right-hand axis.
		ChartUtils.addXYSeries(dataSet, xAxisMarks, mileDatas, 0);
		ChartUtils.addXYSeries(dataSet, xAxisMarks, oilDatas, 1);
		// A new view is created on each call and added without removing any earlier child of
		// chartLayout.
		mChartView = ChartFactory.getLineChartView(mActivity, dataSet, renderer);// 添加数据集和渲染
		mChartView.setBackgroundColor(Color.TRANSPARENT);
		mChartView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		chartLayout.addView(mChartView);// 添加到主视图上
	}

	/**
	 * Adds a blank text label halfway between each pair of neighbouring label values on the given
	 * scale; labels {0, 20, 40} put "" at 10 and 30. For i == 1 the position is half the gap
	 * without adding labels[0], which equals the midpoint only when labels[0] is 0. Fewer than two
	 * labels adds nothing.
	 */
	private void setYLables(double[] labels, int scale) {
		if (labels == null || labels.length < 2) {
			return;
		}

		for (int i = 1; i < labels.length; i++) {
			if (i == 1) {
				renderer.addYTextLabel((labels[i] - labels[i - 1]) / 2, "",
						scale);
			} else {
				renderer.addYTextLabel(
						(labels[i] - labels[i - 1]) / 2 + labels[i - 1], "",
						scale);
			}
		}
	}

	private void setXTextLabel(int type) {
		// Zero automatic X labels, so only the text labels below are drawn.
		renderer.setXLabels(0);
		if (type == MONTH) {
			// MONTH places labels at 0 to 32 and writes numbers only on multiples of 3 (0, 3, ...,
			// 30), leaving the rest blank.
			for (int i = 0; i <= 32; i++) {
				if (i % 3 == 0) {
					renderer.addXTextLabel(i, i + "");
				} else {
					renderer.addXTextLabel(i, "");
				}
			}
		} else if (type == WEEK) {
			// WEEK numbers 0 to 7 and leaves 8 blank, so the right edge at the X bound 8 carries
			// no number; YEAR does the same with 13.
			for (int i = 0; i <= 8; i++) {
				if (i == 8) {
					renderer.addXTextLabel(i, "");
				} else {
					renderer.addXTextLabel(i, i + "");
				}
			}
		} else if (type == YEAR) {
			for (int i = 0; i <= 13; i++) {
				if (i == 13) {
					renderer.addXTextLabel(i, "");
				} else {
					renderer.addXTextLabel(i, i + "");
				}
			}
		}
	}

	/**
	 * Captures chartLayout for sharing; any exception is swallowed and null is returned, so
	 * callers must handle a null bitmap.
	 */
	@Override
	public Bitmap getChartViewBitmap() {
		Bitmap bitmap = null;
		try {
			bitmap = ScreenshotUtils.takeShot(this.chartLayout);
		} catch (Exception e) {
		}
		return bitmap;
	}
}
