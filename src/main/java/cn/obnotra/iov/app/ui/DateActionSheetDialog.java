/*
 * Bottom-sheet date picker built from three wheels, whose positions are offsets from the first
 * value each wheel lists. Every change, from setNowDate or from a wheel, goes through applyDate.
 * That method clamps the date to the allowed range, rebuilds the month and day wheels only when
 * their bounds change, and sets the wheel positions. mIsUpdatingWheels keeps the change callbacks
 * from calling applyDate again while this happens. Submit dismisses the sheet and reports the last
 * clamped date.
 */
package cn.obnotra.iov.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelClickedListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import cn.obnotra.iov.app.R;

import java.util.Calendar;

/**
 * 年、月、日三个滚轮的日期选择面板，从底部滑出，确定后通过 OnDoneListener 回报。
 * <p>
 * 月份一律从 1 开始（1 = 一月），与 "yyyy-MM-dd" 拆开后的数字一致：构造参数、setNowDate 和
 * onDone 都是如此。可选日期限制在 [最早日期, 最晚日期] 之内，超出的日期会被拉回到边界。
 * <ul>
 * <li>(Context)：1900-01-01 到今天（生日等不能晚于今天的日期）。</li>
 * <li>(Context, 年, 月, 日)：给定的最早日期到 2038-01-18（按秒存为 int 的时间戳的上限）。</li>
 * <li>(Context, 最早年, 月, 日, 最晚年, 月, 日)：给定的范围。</li>
 * </ul>
 * 初始选中今天（拉回到范围之内）。
 */
public class DateActionSheetDialog extends ActionSheetDialog {

	/**
	 * Default earliest date, 1900-01-01, used by the one-argument constructor.
	 */
	private static final int DEFAULT_MIN_YEAR = 1900;
	private static final int DEFAULT_MIN_MONTH = 1;
	private static final int DEFAULT_MIN_DAY = 1;

	/**
	 * 2038-01-19 03:14:07 UTC 之后按秒计的时间戳超出 int。
	 */
	private static final int DEFAULT_MAX_YEAR = 2038;
	/**
	 * Together with DEFAULT_MAX_YEAR and DEFAULT_MAX_DAY, this gives the default latest date of
	 * 2038-01-18.
	 */
	private static final int DEFAULT_MAX_MONTH = 1;
	private static final int DEFAULT_MAX_DAY = 18;

	private final Context mContext;

	/**
	 * Earliest selectable date, with the month counted from 1.
	 */
	private final int mMinYear, mMinMonth, mMinDay;
	/**
	 * Latest selectable date. The constructor guarantees it is never before the earliest date.
	 */
	private final int mMaxYear, mMaxMonth, mMaxDay;

	// 当前选中的日期，月份从 1 开始
	private int mYear, mMonth, mDay;

	// 月、日滚轮当前列出的范围（含两端）；0 表示尚未建立
	private int mMonthStart, mMonthEnd, mDayStart, mDayEnd;

	// 重建滚轮时为 true，此时滚轮的变化回调不处理
	private boolean mIsUpdatingWheels;

	private AbstractWheel mYearWheel;
	private AbstractWheel mMonthWheel;
	private AbstractWheel mDayWheel;

	private OnDoneListener onDoneListener;

	public DateActionSheetDialog(Context context) {
		this(context, DEFAULT_MIN_YEAR, DEFAULT_MIN_MONTH, DEFAULT_MIN_DAY,
				Calendar.getInstance().get(Calendar.YEAR),
				Calendar.getInstance().get(Calendar.MONTH) + 1,
				Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
	}

	public DateActionSheetDialog(Context context, int minYear, int minMonth, int minDay) {
		this(context, minYear, minMonth, minDay, DEFAULT_MAX_YEAR, DEFAULT_MAX_MONTH, DEFAULT_MAX_DAY);
	}

	public DateActionSheetDialog(Context context, int minYear, int minMonth, int minDay,
			int maxYear, int maxMonth, int maxDay) {
		super(context);
		mContext = context;
		mMinYear = minYear;
		mMinMonth = minMonth;
		mMinDay = minDay;
		// A maximum before the minimum collapses the range to the minimum day.
		if (compare(maxYear, maxMonth, maxDay, minYear, minMonth, minDay) < 0) {
			mMaxYear = minYear;
			mMaxMonth = minMonth;
			mMaxDay = minDay;
		} else {
			mMaxYear = maxYear;
			mMaxMonth = maxMonth;
			mMaxDay = maxDay;
		}
		// The wheels must exist before setNowDate, which sets their positions.
		initView();

		Calendar today = Calendar.getInstance();
		setNowDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
				today.get(Calendar.DAY_OF_MONTH));
	}

	public void setOnDoneListener(OnDoneListener l) {
		onDoneListener = l;
	}

	/**
	 * 设置滚轮选中的日期，month 从 1 开始。超出范围的日期拉回到最早/最晚日期，
	 * 超出当月天数的日拉回到月末。
	 */
	public void setNowDate(int year, int month, int day) {
		applyDate(year, month, day);
	}

	private void initView() {
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.date_action_sheet_dialog, null);

		mYearWheel = (AbstractWheel) rootView.findViewById(R.id.date_sheet_year_wv);
		mMonthWheel = (AbstractWheel) rootView.findViewById(R.id.date_sheet_month_wv);
		mDayWheel = (AbstractWheel) rootView.findViewById(R.id.date_sheet_day_wv);

		OnWheelClickedListener clickListener = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(AbstractWheel wheel, int itemIndex) {
				// A tap scrolls the wheel to that item with animation.
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		OnWheelChangedListener changedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// Ignores the callbacks raised while applyDate itself replaces adapters or moves
				// wheels.
				if (mIsUpdatingWheels) {
					return;
				}
				// A new year or month can change which months and days are allowed, so the
				// wheels are rebuilt around the date they now show.
				applyDate(mMinYear + mYearWheel.getCurrentItem(),
						mMonthStart + mMonthWheel.getCurrentItem(),
						mDayStart + mDayWheel.getCurrentItem());
			}
		};
		mYearWheel.addClickingListener(clickListener);
		mMonthWheel.addClickingListener(clickListener);
		mDayWheel.addClickingListener(clickListener);
		mYearWheel.addChangingListener(changedListener);
		mMonthWheel.addChangingListener(changedListener);
		mDayWheel.addChangingListener(changedListener);

		// The year list never changes.
		mYearWheel.setViewAdapter(createAdapter(mMinYear, mMaxYear, R.string.date_action_sheet_year));

		Button cancelBtn = (Button) rootView.findViewById(R.id.date_sheet_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Button submitBtn = (Button) rootView.findViewById(R.id.date_sheet_submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet closes before the listener runs, and closes even with no listener set.
				dismiss();
				// The reported values are the clamped mYear, mMonth and mDay, not raw wheel
				// indices.
				if (onDoneListener != null) {
					onDoneListener.onDone(mYear, mMonth, mDay);
				}
			}
		});

		setContentView(rootView);
	}

	/**
	 * 把日期拉回范围内，记为当前日期，并按它重建月、日滚轮、设置三个滚轮的位置。
	 */
	private void applyDate(int year, int month, int day) {
		// Clamp the year, then the month within that year, then the day within that month.
		year = clamp(year, mMinYear, mMaxYear);
		// Months before the minimum month are listed only in the first year, and months after the
		// maximum month only in the last year.
		int monthFirst = (year == mMinYear) ? mMinMonth : 1;
		int monthLast = (year == mMaxYear) ? mMaxMonth : 12;
		month = clamp(month, monthFirst, monthLast);
		int dayFirst = (year == mMinYear && month == mMinMonth) ? mMinDay : 1;
		// Example: applyDate(2001, 2, 31) with the default range gives dayLast 28, so day becomes
		// 28. In 2038 the month is clamped to 1 and the day to at most 18.
		int dayLast = (year == mMaxYear && month == mMaxMonth) ? mMaxDay : daysOfMonth(year, month);
		day = clamp(day, dayFirst, dayLast);

		mIsUpdatingWheels = true;
		try {
			// The bounds start at 0, and valid months are at least 1, so the first call always
			// builds both adapters. Later calls rebuild a wheel only when its range changes.
			if (monthFirst != mMonthStart || monthLast != mMonthEnd) {
				mMonthWheel.setViewAdapter(createAdapter(monthFirst, monthLast,
						R.string.date_action_sheet_month));
			}
			if (dayFirst != mDayStart || dayLast != mDayEnd) {
				mDayWheel.setViewAdapter(createAdapter(dayFirst, dayLast,
						R.string.date_action_sheet_day));
			}
			mMonthStart = monthFirst;
			mMonthEnd = monthLast;
			mDayStart = dayFirst;
			mDayEnd = dayLast;

			mYear = year;
			mMonth = month;
			mDay = day;

			// Positions are set after the adapters are replaced, so each index is measured against
			// the new list.
			mYearWheel.setCurrentItem(year - mMinYear);
			mMonthWheel.setCurrentItem(month - monthFirst);
			mDayWheel.setCurrentItem(day - dayFirst);
		} finally {
			mIsUpdatingWheels = false;
		}
	}

	/**
	 * first 到 last（含）的数字，按 formatRes（如 "%d年"）显示。
	 */
	private ArrayWheelAdapter<String> createAdapter(int first, int last, int formatRes) {
		// One entry per value, ends included. For example, 1900 to 2038 gives 139 year items.
		String[] items = new String[last - first + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = mContext.getString(formatRes, first + i);
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, items);
		adapter.setItemResource(R.layout.common_wheel_item);
		adapter.setItemTextResource(R.id.common_wheel_item_text);
		return adapter;
	}

	private static int daysOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// Clearing drops the current time fields, and the month is shifted because Calendar counts
		// months from 0. For example, (2000, 2) gives 29 and (2001, 2) gives 28.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private static int clamp(int value, int min, int max) {
		return value < min ? min : (value > max ? max : value);
	}

	/**
	 * Compares year, then month, then day, and returns -1, 0 or 1.
	 */
	private static int compare(int y1, int m1, int d1, int y2, int m2, int d2) {
		if (y1 != y2) {
			return y1 < y2 ? -1 : 1;
		}
		if (m1 != m2) {
			return m1 < m2 ? -1 : 1;
		}
		return d1 < d2 ? -1 : (d1 > d2 ? 1 : 0);
	}

	public interface OnDoneListener {
		/**
		 * month 从 1 开始。
		 */
		public void onDone(int year, int month, int dayOfMonth);
	}
}
