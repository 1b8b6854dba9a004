/*
 * Shows one car's recorded trips for a single chosen day, with day totals, and lets the user page
 * between days or delete trips; when started for sending, picking a trip sends it into a chat
 * instead. Every date change, from the prev/next buttons or the slide-up
 * DatePickerPopupController, goes through changeSelectedDate(year, month, day), which stores
 * mSelectedDate, updates the buttons and label and calls loadData. The load callback stores
 * mTrackData, and onLoadDataComplete then rebuilds the adapter and recomputes the totals.
 * mMinCalendar and mMaxCalendar bound every date; onCreate sets them before building the popup
 * controller, whose constructor clamps to them and makes the first load. Item taps come back
 * through the TrackListAdapter listener methods at the end.
 */
package cn.mitenix.kartor.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseFragmentActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.CarData;
import cn.mitenix.kartor.activity.adapter.TrackListAdapter;
import cn.mitenix.kartor.domain.ChatMeg;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.domain.TrackIndexBean;
import cn.mitenix.kartor.ui.BlockDialog;
import cn.mitenix.kartor.util.AccountUtils;
import cn.mitenix.kartor.util.ToastUtils;

import com.cylemex.android.carter.cms.DelCarTrackOp;
import com.cylemex.android.carter.cms.GetCarTrackListOp;
import com.cylemex.android.carter.cms.SendChatTrackMsgOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CarTrackListActivity 
	extends BaseFragmentActivity
	implements TrackListAdapter.OnTrackItemClickListener {
	
	
	/**
	 * Placeholder shown in each total before data arrives or when a figure can't be computed, e.g.
	 * "--Km".
	 */
	public static final String TRACK_DATA_NULL_STRING  = "--";
    public static final String TRACK_TONGJI_UNIT_TOTAL_MILES = "Km";
    public static final String TRACK_TONGJI_UNIT_AVERAGE_SPEED = "Km/h";
    public static final String TRACK_TONGJI_UNIT_TOTAL_OIL = "L";
    public static final String TRACK_TONGJI_UNIT_AVERAGE_OIL = "L/100km";
    
    /**
     * Every shown total gets one digit after the point, e.g. 12.34 becomes "12.3".
     */
    public static final DecimalFormat TRACK_TONGJI_DF = new DecimalFormat("0.0");

	
	@ViewById(resName="list_emptyview")
	View mListEmptyView;
	
	@ViewById(resName="edit_btn")
	View mEditBtn;
	
	@ViewById(resName="done_btn")
	View mDoneBtn;
	
	@ViewById(resName="track_tongji_data_layer")
	View mTrackTongjiDataLayer;

	@ViewById(resName="time_picker_layer")
	View mTimePickerLayer;
	
	@ViewById(resName="track_total_miles_blow")
	TextView mTrackTotalMilesBlow;
	
	@ViewById(resName="track_average_speed")
	TextView mTrackAverageSpeed;
	
	@ViewById(resName="track_total_oil_cut")
	TextView mTrackTotalOilCut;
	
	@ViewById(resName="track_average_oil_cut")
	TextView mTrackAverageOilCut;
	
	@ViewById(resName="listview")
	ListView mListView;
	
	@ViewById(resName="mask_loading")
	View mMaskLoading;
	
	@ViewById(resName="mask_load_failed")
	View mMaskLoadFailed;
	
	@ViewById(resName="date_show_tv")
	TextView mDateTextView;
	
	@ViewById(resName="day_before")
	Button mDayBefore;
	
	@ViewById(resName="day_next")
	Button mDayNext;
	
	
	/**
	 * Local midnight of the day whose tracks are shown; null until the popup controller makes the
	 * first selection.
	 */
	Date mSelectedDate;
	/**
	 * Inclusive selection bounds, compared by year, month and day only; both stay null when
	 * onCreate shows an error, and then getDatePrevNextStatus returns null.
	 */
	Calendar mMinCalendar;
	Calendar mMaxCalendar;
	
	TrackListAdapter mTrackListAdapter;
	
	/**
	 * Tracks for mSelectedDate as returned by the server; null after a failed load. Deletions
	 * remove entries here.
	 */
	ArrayList<TrackIndexBean> mTrackData;

	ArrayList<MyCarBean> mCarsBeanList;

	/**
	 * Stays null when onCreate takes an error path.
	 */
	private DatePickerPopupController mDatePickerPopupController;
	
	private BlockDialog mBlockDialog;
	
	
	/**
	 * Month and day are unpadded to match the strings built in changeSelectedDate(year, month,
	 * day); parsing yields local midnight.
	 */
	private static final SimpleDateFormat DATA_FORMAT_SELECTED_DATE = new SimpleDateFormat("yyyy-M-d", Locale.getDefault());
	
	
	/**
	 * Enters edit mode: the adapter redraws its rows in edit form, and the totals and day switcher
	 * stay hidden until Done is pressed.
	 */
	@Click(resName="edit_btn")
	void onEditBtnClick() {
		if(mTrackListAdapter != null) {
			mTrackListAdapter.setEditMode(true);
			mTrackListAdapter.notifyDataSetChanged();
		}
		mEditBtn.setVisibility(View.GONE);
		mDoneBtn.setVisibility(View.VISIBLE);
		mTrackTongjiDataLayer.setVisibility(View.GONE);
		mTimePickerLayer.setVisibility(View.GONE);
	}

	@Click(resName="done_btn")
	void onDoneBtnClick() {
		if(mTrackListAdapter != null) {
			mTrackListAdapter.setEditMode(false);
			mTrackListAdapter.notifyDataSetChanged();
		}
		// Totals are recomputed here because deletions made in edit mode change mTrackData.
		updateTrackTongJiData();
		mEditBtn.setVisibility(View.VISIBLE);
		mDoneBtn.setVisibility(View.GONE);
		mTrackTongjiDataLayer.setVisibility(View.VISIBLE);
		mTimePickerLayer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Both retry texts rerun the load for the current date.
	 */
	@Click(resName={"load_failed_refresh_text1", "load_failed_refresh_text2"})
	void onLoadFailedRefreshTextClick() {
		loadData();
	}
	
	@Click(resName="date_show_tv")
	void onDateTextViewClick() {
		mDatePickerPopupController.showPopup(mSelectedDate);
	}
	
	@Click(resName="day_before")
	void onDayBeforeClick() {
		// updatePrevNextView also disables the buttons; this repeats the rule: -1 means the day is
		// already at the minimum, and null means no move is allowed.
		Integer status = getDatePrevNextStatus();
		if(status != null && status != -1) {
			changeSelectedDate(-1);
		}
	}
	
	@Click(resName="day_next")
	void onDayNextClick() {
		Integer status = getDatePrevNextStatus();
		if(status != null && status != 1) {
			changeSelectedDate(1);
		}
	}

	/**
	 *
	 * @return [null]：前后都限制   [0]：都不限制   [-1]：只限制前一天   [1]：只限制后一天
	 */
	Integer getDatePrevNextStatus() {
		// Stays null when the bounds are missing or when the selection is neither after the min
		// nor before the max, e.g. min and max on the same day. Example: min 2013-1-1, max today,
		// selected today gives comMin 1 and comMax 0, so the result is 1 and only Next is blocked.
		Integer result = null;
		if(mMinCalendar != null && mMaxCalendar != null) {
			Calendar selected = Calendar.getInstance();
			selected.setTime(mSelectedDate);
			
			int comMin = compareCalendar(selected, mMinCalendar);
			int comMax = compareCalendar(selected, mMaxCalendar);
			
			if(comMin > 0 || comMax < 0) {
				if(comMin > 0 && comMax < 0) {
					result = 0;
				} else if(comMin <= 0 && comMax < 0) {
					result = -1;
				} else {
					result = 1;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 比较年月日大小
	 * @param a
	 * @param b
	 * @return [1]：a 比 b大    [0]：相等    [-1]：a 比 b小
	 */
	static int compareCalendar(Calendar a, Calendar b) {
		// Starts at 1 and is lowered only when a is not after b, checking year, then month, then
		// day; time of day is ignored. Example: a 2014-3-5 against b 2014-3-9 reaches the day
		// test, 5 < 9, giving -1.
		int result = 1;
		
		int aY = a.get(Calendar.YEAR);
		int aM = a.get(Calendar.MONTH);
		int aD = a.get(Calendar.DAY_OF_MONTH);
		int bY = b.get(Calendar.YEAR);
		int bM = b.get(Calendar.MONTH);
		int bD = b.get(Calendar.DAY_OF_MONTH);
		
		if(aY <= bY) {
			if(aY == bY) {
				if(aM <= bM) {
					if(aM == bM) {
						if(aD <= bD) {
							if(aD == bD) {
								result = 0;
							} else {
								result = -1;
							}
						}
					} else {
						result = -1;
					}
				}
			} else {
				result = -1;
			}
		}
		
		return result;
	}
	
	void changeSelectedDate(int addDay) {
		Calendar selectedCalendar = Calendar.getInstance();
		selectedCalendar.setTime(mSelectedDate);
		
		// Calendar.add rolls across month and year ends, e.g. 2014-3-1 minus one day gives
		// 2014-2-28, which is passed on with its 0-based month.
		selectedCalendar.add(Calendar.DAY_OF_MONTH, addDay);
		int selectedYear = selectedCalendar.get(Calendar.YEAR);
		int selectedMonth = selectedCalendar.get(Calendar.MONTH);
		int selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);
		
		changeSelectedDate(selectedYear, selectedMonth, selectedDay);
	}
	
    /**
     * 全部重新启动Activity
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void restartActivity() {
    	// From API 11 the activity is recreated in place; older versions restart it from its own
    	// intent and then finish this instance.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		recreate();
    	} else {
    		startActivity(getIntent());
            finish();
    	}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A send-track launch needs all three extras; without them the screen shows a toast and
		// finishes.
		Intent intent = getIntent();
		if(intent != null && ACTION_SEND_TRACK.equals(intent.getAction())) {
			mIsSendTrackMode = true;
			if(intent.hasExtra(EXTRA_KEY_RECEIVE_ID) && intent.hasExtra(EXTRA_KEY_RECEIVE_NICKNAME)
					&& intent.hasExtra(EXTRA_KEY_CHAT_MODE)) {
				mReceiveId = intent.getStringExtra(EXTRA_KEY_RECEIVE_ID);
				mReceiveNickname = intent.getStringExtra(EXTRA_KEY_RECEIVE_NICKNAME);
				// -99 applies only if the extra holds no int, since its presence was checked
				// above.
				mChatMode = intent.getIntExtra(EXTRA_KEY_CHAT_MODE, -99);
			} else {
				ToastUtils.showPromptErrorShort(mActivity, "发生错误");
				finish();
			}
		}
		
		// The annotated view fields are usable only after this call, once the content view exists
		// for them to be bound.
		setContentView(R.layout.activity_car_track_list);
		
		setupBackBtn();
		setupMainMenu();

		setRefreshOnDefaultCarChanged(true);
		
		// mDefaultCar comes from the base class; with no car or no car machine only an error is
		// shown, and the date fields and popup controller stay null.
		if(CarData.carNotExist(mDefaultCar)) {
			showErrorInfo(R.string.error_no_car);
		} else {
			setHeader(mDefaultCar.getPla());
			
			if(CarData.carMachineNotExist(mDefaultCar)) {
				showErrorInfo(R.string.error_no_car_machine);
			} else {
				mBlockDialog = new BlockDialog(mActivity);
				mBlockDialog.setCancelable(false);
				
				mListView.setEmptyView(mListEmptyView);
				
				// The bounds must exist before the popup controller is built, because its
				// constructor clamps the first date to them.
				mMinCalendar = Calendar.getInstance();
				mMinCalendar.set(2013, 0, 1, 0, 0, 0); //最小为 2013年1月1日
				
				mMaxCalendar = Calendar.getInstance();
				mMaxCalendar.setTime(new Date()); //最大为 当前日期
				// If the device clock reads earlier than 2013, max is pinned to min.
				if(mMaxCalendar.before(mMinCalendar)) {
					mMaxCalendar.set(2013, 0, 1, 0, 0, 0);
				}
				
				// Built last: its constructor selects the starting day and so triggers the first
				// loadData.
				mDatePickerPopupController = new DatePickerPopupController(findViewById(R.id.date_picker_popup));
			}
		}
	}
	
	void onDatePickerPopupConfirm(int year, int month, int day) {
		changeSelectedDate(year, month, day);
	}
	
	void changeSelectedDate(int year, int month, int day) {
		// month is 0-based as in Calendar and DatePicker, so 1 is added: (2014, 2, 5) becomes
		// "2014-3-5", parsed to local midnight of March 5.
		String dateStr = new StringBuilder().append(year).append("-").append(month + 1).append("-").append(day).toString();
		Date newDate = null;
		try {
			newDate = DATA_FORMAT_SELECTED_DATE.parse(dateStr);
		} catch (ParseException e) {
			ToastUtils.showPromptErrorShort(mActivity, "选择日期发生错误！");
			finish();
		}
		
		// Reloads only when the day actually changes, so confirming the same date in the popup
		// does nothing; a failed parse leaves newDate null and skips this as well.
		if(newDate != null && (mSelectedDate == null || mSelectedDate.compareTo(newDate) != 0)) {
			mSelectedDate = newDate;
			updatePrevNextView();
			mDateTextView.setText(createDateString(year, month, day));
			loadData();
		}
	}
	
	void loadData() {
		onLoadDataStart();
		
		// The range is in epoch seconds and covers the selected local day inclusively: a start of
		// 1,000,000 gives an end of 1,086,399.
		int start = (int)(mSelectedDate.getTime() / 1000);
		int end = start + 24 * 60 * 60 - 1;
		
		// onLoadDataComplete runs after either outcome, so the list and totals are rebuilt even on
		// failure, then with null data.
		new GetCarTrackListOp(mUserId, mDefaultCar.getMid(), start, end, new CmsSocketOperation.CmsSocketOperationListener() {
			@Override
			public void onOperationComplete(CmsSocketOperation operation) {
				if(operation.getOperationResult().isSuccess) {
					onLoadDataSuccess((ArrayList<TrackIndexBean>)((GetCarTrackListOp)operation).getResult());
				} else {
					onLoadDataFailed();
				}
				onLoadDataComplete();
			}
		}).startThreaded();
	}
	
	void onLoadDataSuccess(ArrayList<TrackIndexBean> data) {
		mTrackData = data;
		mMaskLoadFailed.setVisibility(View.GONE);
	}
	
	void onLoadDataFailed() {
		// Clearing the data lets the list show its empty view and the totals show placeholders.
		mTrackData = null;
		mMaskLoadFailed.setVisibility(View.VISIBLE);
	}
	
	void onLoadDataStart() {
		// In send mode the edit button is left alone.
		if(!mIsSendTrackMode) {
			mEditBtn.setEnabled(false);
			mEditBtn.setVisibility(View.INVISIBLE);
		}
		
		mMaskLoading.setVisibility(View.VISIBLE);
	}
	
	void onLoadDataComplete() {
		// A new adapter is built on every load, with this activity as its click listener;
		// mTrackData may be null here after a failure.
		mTrackListAdapter = new TrackListAdapter(mActivity, mTrackData, mUserId, mDefaultCar.getMid(), this);
		mListView.setAdapter(mTrackListAdapter);
		
		updateTrackTongJiData();
		
		// The loading mask stays up 200 ms after the list is set, and the edit button returns only
		// when there are tracks to edit. new Handler() binds to the looper of the calling thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!mIsSendTrackMode) {
					mEditBtn.setEnabled(true);
					if(mTrackData == null || mTrackData.size() <= 0) {
						mEditBtn.setVisibility(View.INVISIBLE);
					} else {
						mEditBtn.setVisibility(View.VISIBLE);
					}
				}
				mMaskLoading.setVisibility(View.GONE);
			}
		}, 200);
	}
	
	void updateTrackTongJiData() {
		// Defaults hold when there is no data, e.g. "--L/100km" for average oil.
		String totalMiles = TRACK_DATA_NULL_STRING + TRACK_TONGJI_UNIT_TOTAL_MILES; 
		String averageSpeed = TRACK_DATA_NULL_STRING + TRACK_TONGJI_UNIT_AVERAGE_SPEED;
		String totalOil = TRACK_DATA_NULL_STRING + TRACK_TONGJI_UNIT_TOTAL_OIL;
		String averageOil = TRACK_DATA_NULL_STRING + TRACK_TONGJI_UNIT_AVERAGE_OIL;
		
		if(mTrackData != null && mTrackData.size() > 0) {
			double milesSum = 0;
			double timeSum = 0;
			double averageSpeedDouble = -1;
			double oilSum = 0;
			double averageOilDouble = -1;
			
			for(TrackIndexBean trackIndexBean : mTrackData) {
				// Live (real-time) tracks and null entries are left out of every sum.
				if(trackIndexBean != null && !trackIndexBean.isRealTimeTrack()) {
					milesSum += trackIndexBean.getMileage();
					// Durations are end minus start; the speed formula below treats them as
					// seconds and mileage as km.
					timeSum += trackIndexBean.getEndTime() - trackIndexBean.getStartTime();
					oilSum += trackIndexBean.getOil(); 
				}
			}

            // Example: 30 km over 1800 s gives 30 / 1800 * 3600 = 60.0Km/h. With a total time of 0
            // and some mileage, or a negative total time, the value stays -1 and the placeholder
            // is kept.
            if(timeSum > 0) {
                averageSpeedDouble = milesSum / timeSum * 3600;
            } else if(milesSum == 0 && timeSum == 0) {
                averageSpeedDouble = 0;
            }
            
            // Example: 3 L over 30 km gives 3 / 30 * 100 = 10.0L/100km; fuel used with zero
            // mileage keeps the placeholder.
            if(milesSum > 0) {
                averageOilDouble = oilSum / milesSum * 100;
            } else if(oilSum == 0 && milesSum == 0) {
                averageOilDouble = 0;
            }

            // Totals are shown as 0.0 even when every track was live.
            totalMiles = TRACK_TONGJI_DF.format(milesSum) + TRACK_TONGJI_UNIT_TOTAL_MILES;
            if(averageSpeedDouble >= 0) {
                averageSpeed = TRACK_TONGJI_DF.format(averageSpeedDouble) + TRACK_TONGJI_UNIT_AVERAGE_SPEED;
            }
            totalOil = TRACK_TONGJI_DF.format(oilSum) + TRACK_TONGJI_UNIT_TOTAL_OIL;
            if(averageOilDouble >= 0) {
                averageOil = TRACK_TONGJI_DF.format(averageOilDouble) + TRACK_TONGJI_UNIT_AVERAGE_OIL;
            }
		}
		
		mTrackTotalMilesBlow.setText(totalMiles);
		mTrackAverageSpeed.setText(averageSpeed);
		mTrackTotalOilCut.setText(totalOil);
		mTrackAverageOilCut.setText(averageOil);
	}
	
	void updatePrevNextView() {
		// null disables both buttons, -1 only Prev, 1 only Next, and 0 neither.
		Integer status = getDatePrevNextStatus();
		if(status == null) {
			mDayBefore.setEnabled(false);
			mDayNext.setEnabled(false);
		} else if (status == -1) {
			mDayBefore.setEnabled(false);
			mDayNext.setEnabled(true);
		} else if (status == 1) {
			mDayBefore.setEnabled(true);
			mDayNext.setEnabled(false);
		} else {
			mDayBefore.setEnabled(true);
			mDayNext.setEnabled(true);
		}
	}
	
	/**
	 * Height of the bar holding the day switcher. The popup slides from the parent's height minus
	 * this: a 1000 px parent and a 100 px bar start the popup 900 px below its place.
	 */
	int getDatePickerPopupStartYOffset() {
		return findViewById(R.id.time_picker_layout).getHeight();
	}
	
	/**
	 * Uses the same 0-based month rule: (2014, 2, 5) gives "2014年3月5日".
	 */
	static String createDateString(int year, int month, int day) {
		return new StringBuilder().append(year).append("年").append(month + 1).append("月").append(day).append("日").toString();
	}
	
	@Override
	public boolean onKeyDown2(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		
		// Back closes an open date popup first and is consumed; otherwise the base class handles
		// it.
		if(keyCode == KeyEvent.KEYCODE_BACK && mDatePickerPopupController != null && mDatePickerPopupController.isPopupShowing()) {
			mDatePickerPopupController.dismissPopup();
			isHandled = true;
		}
		
		return isHandled ? true : super.onKeyDown2(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops the decoded images that the shared ImageLoader holds in memory when this screen is
		// destroyed.
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	
	/**
	 * Runs the slide-up date picker panel inside R.id.date_picker_popup. It reads the outer
	 * activity's bounds and calls changeSelectedDate, so it must be built after mMinCalendar and
	 * mMaxCalendar are set.
	 */
	private final class DatePickerPopupController {
		final View mRootView;
		final DatePicker mDatePickerView;
		final TextView mTitleView;
		final View mCancelView;
		final View mConfirmView;
		
		public DatePickerPopupController(View rootView) {
			mRootView = rootView;
			mDatePickerView = (DatePicker)rootView.findViewById(R.id.date_picker);
			mTitleView = (TextView)rootView.findViewById(R.id.date_picker_popup_title);
			
			mCancelView = rootView.findViewById(R.id.date_picker_popup_cancel);
			mCancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissPopup();
				}
			});
			
			mConfirmView = rootView.findViewById(R.id.date_picker_popup_confirm);
			mConfirmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The panel is dismissed before the date is reported, and the picker's 0-based
					// month is passed on as is.
					dismissPopup();
					onDatePickerPopupConfirm(mDatePickerView.getYear(), mDatePickerView.getMonth(), mDatePickerView.getDayOfMonth());
				}
			});
			
			// The starting day is today clamped into [min, max]; initDate may then refer to a
			// bound calendar itself, which is only read.
			Calendar initDate = Calendar.getInstance();
			if(initDate.after(mMaxCalendar)) {
				initDate = mMaxCalendar;
			} else if(initDate.before(mMinCalendar)) {
				initDate = mMinCalendar;
			}
			int initYear = initDate.get(Calendar.YEAR);
			int initMonth = initDate.get(Calendar.MONTH);
			int initDay = initDate.get(Calendar.DAY_OF_MONTH);
			mDatePickerView.init(initYear, initMonth, initDay, new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// A date scrolled outside the bounds snaps the picker back to the nearest
					// bound and registers this same listener again; the title is updated only for
					// dates inside the bounds.
					Calendar selected = Calendar.getInstance();
					selected.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
					if(selected.after(mMaxCalendar)) {
						view.init(mMaxCalendar.get(Calendar.YEAR), mMaxCalendar.get(Calendar.MONTH), mMaxCalendar.get(Calendar.DAY_OF_MONTH), this);
					} else if(selected.before(mMinCalendar)) {
						view.init(mMinCalendar.get(Calendar.YEAR), mMinCalendar.get(Calendar.MONTH), mMinCalendar.get(Calendar.DAY_OF_MONTH), this);
					} else {
						updateTitle(year, monthOfYear, dayOfMonth);
					}
				}
			});
			updateTitle(initYear, initMonth, initDay);
			
			// Makes the first selection, which loads that day's tracks.
			changeSelectedDate(initYear, initMonth, initDay);
		}
		
		/**
		 * Resets the picker and title to the shown date, so an earlier scroll that was never
		 * confirmed is discarded.
		 */
		private void updateView(Date date) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			mDatePickerView.updateDate(year, month, day);
			updateTitle(year, month, day);
		}
		
		void updateTitle(int year, int month, int day) {
			mTitleView.setText(createDateString(year, month, day));
		}
		
		public void showPopup(Date date) {
			updateView(date);
			
			// The Y offset starts at the parent's height minus the switcher bar's height and ends
			// at 0, so the panel slides up into place.
			TranslateAnimation anim = new TranslateAnimation(0, 0, ((View)mRootView.getParent()).getHeight() - getDatePickerPopupStartYOffset(), 0);
			anim.setDuration(getResources().getInteger(R.integer.config_popup_anim_time));
			mRootView.startAnimation(anim);
			// isPopupShowing depends on this visibility.
			mRootView.setVisibility(View.VISIBLE);
		}
		
		public void dismissPopup() {
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, ((View)mRootView.getParent()).getHeight() - getDatePickerPopupStartYOffset());
			anim.setDuration(getResources().getInteger(R.integer.config_popup_anim_time));
			mRootView.startAnimation(anim);
			// INVISIBLE, not GONE, keeps the panel's layout space while it is hidden and makes
			// isPopupShowing return false.
			mRootView.setVisibility(View.INVISIBLE);
		}
		
		public boolean isPopupShowing() {
			return mRootView.getVisibility() == View.VISIBLE;
		}
		
	}

	
	/**
	 * Set in onCreate when the activity is launched with ACTION_SEND_TRACK; it turns item taps
	 * from opening details into sending a chat message.
	 */
	private boolean mIsSendTrackMode;
	
	private String mReceiveId;
	private String mReceiveNickname;
	/**
	 * Overwritten from the intent extra in send mode.
	 */
	private int mChatMode = -1;
    public static final String ACTION_SEND_TRACK = "ACTION_SEND_TRACK";

    public static final String EXTRA_KEY_RECEIVE_ID = "EXTRA_KEY_RECEIVE_ID";
    public static final String EXTRA_KEY_RECEIVE_NICKNAME = "EXTRA_KEY_RECEIVE_NICKNAME";
    public static final String EXTRA_KEY_CHAT_MODE = "EXTRA_CHAT_MODE";
	
	@Override
	public void onItemClick(int position, TrackIndexBean data) {
		if(mIsSendTrackMode) {
			// Live tracks are refused here; only finished trips are sent, identified by their
			// start and end time.
			if(data.isRealTimeTrack()) {
				ToastUtils.showPromptAlertShort(mActivity, "车辆正在行驶中，请在好友或者圈子里进行实时轨迹分享！");
			} else {
				// The non-cancelable BlockDialog blocks input until the send completes.
				mBlockDialog.show();
				new SendChatTrackMsgOp(mUserId, mReceiveId, mReceiveNickname, data.getStartTime(), data.getEndTime(), 
						mDefaultCar.getMid(), mChatMode, new CmsSocketOperation.CmsSocketOperationListener() {
							@Override
							public void onOperationComplete(CmsSocketOperation operation) {
								mBlockDialog.dismiss();
								
								if(operation.getOperationResult().isSuccess) {
									ToastUtils.showPromptOkShort(mActivity, "发送成功");
									// The sent message goes back to the caller under "bean" with
									// RESULT_OK.
									ChatMeg bean = ((SendChatTrackMsgOp)operation).getResult();
									Intent resultIt = new Intent();
									resultIt.putExtra("bean", bean);
									setResult(RESULT_OK, resultIt);
									finish();
								} else {
									// Result code 2 gets its own message about being removed from
									// the receiver's friends; other failures get a generic one.
									if(((SendChatTrackMsgOp)operation).getResultCode() == 2) {
										ToastUtils.showPromptAlertShort(mActivity, "对方已经把你从好友中删除，无法发送消息！");
									} else {
										ToastUtils.showPromptFail(mActivity);
									}
								}
							}
						}).startThreaded();
			}
		} else {

			// Outside send mode a tap opens the detail screen with the track and the current car.
			Intent i = new Intent(mActivity, CarTrackDetailActivity_.class);
			i.putExtra("bean", data);
			i.putExtra("myCarBean", mDefaultCar);
			startActivity(i);
		}
	}

	@Override
	public void onItemDelClick(final int position, final TrackIndexBean data) {
		// Visitor logins can't delete; the account dialog is shown instead.
		if(AccountUtils.isVisitorLoginMode(mActivity)) {
			AccountUtils.showDialog(mActivity);
		} else {
			new AlertDialog.Builder(mActivity)
			.setTitle("提示")
			.setMessage("是否确认删除该条轨迹?")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mBlockDialog.show();
					new DelCarTrackOp(data.getTrackId(), mDefaultCar.getMid(), new CmsSocketOperation.CmsSocketOperationListener() {
						@Override
						public void onOperationComplete(CmsSocketOperation operation) {
							mBlockDialog.dismiss();
							
							if(operation.getOperationResult().isSuccess) {
								ToastUtils.showPromptOkShort(mActivity, "删除成功");
								// position is the one captured when the dialog opened. The entry
								// leaves mTrackData and the adapter is redrawn, while the totals
								// wait until Done is pressed.
								mTrackData.remove(position);
								mTrackListAdapter.notifyDataSetChanged();
							} else {
								ToastUtils.showPromptFail(mActivity);
							}
						}
					}).startThreaded();
				}
			})
			.setNegativeButton("否", new DialogInterface.OnClickListener() {
						// Cancel only closes the dialog.
						public void onClick(DialogInterface dialog, int which) {
							/* User clicked Cancel */
				        }
				}).show();
		}
	}
}
