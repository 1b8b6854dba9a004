/*
 * Shows a car's mileage, speed and fuel-consumption statistics for one selected week, month or
 * year, on two swipeable pages. A date is chosen either with the previous and next buttons or with
 * a bottom wheel popup. Each change to the selected period sets queryType and DATE_INDEX, then
 * calls onDateChanged. That method starts a background TCP query, and the reply comes back through
 * uIhandler into mStatisticsBeanList. onDataLoaded then gives the pager a fresh adapter, so both
 * fragments are rebuilt from the shared fields mStatisticsBeanList, maxDayOfMonth and oilPrice.
 * The date arrays are filled once in onCreate and are shared by the buttons, the query and the
 * popup adapters.
 */
package cn.mitenix.kartor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.AbstractWheelView;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelClickedListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import cn.obnotra.iov.app.BaseFragmentActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.CarData;
import cn.mitenix.kartor.config.Configs;
import cn.mitenix.kartor.content.TempFileProvider;
import cn.mitenix.kartor.domain.StatisticsBean;
import cn.mitenix.kartor.fragment.CarStatisticsMileageOilConsumotionFragment;
import cn.mitenix.kartor.fragment.CarStatisticsSpeedOilConsumotionFragment;
import cn.mitenix.kartor.message.TCPUtil;
import cn.mitenix.kartor.ui.BlockDialog;
import cn.mitenix.kartor.util.AccountUtils;
import cn.mitenix.kartor.util.CarStatisticsUtils;
import cn.mitenix.kartor.util.FileUtils;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.MyJsonUtils;
import cn.mitenix.kartor.util.OilPriceUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.ToastUtils;

import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.androidannotations.annotations.EActivity;
import org.json.JSONStringer;
import cn.mitenix.kartor.comm.Command;

@EActivity
public class CarStatisticsActivity extends BaseFragmentActivity{

	/**
	 * Page titles, filled from string resources in initViewPager; their length also gives the
	 * pager's page count of two.
	 */
	private final String[] mPageTitles = { "", "" };
	private static final int PAGE_INDEX_MILEAGE_OIL_CONSUMPTION = 0;
	private static final int PAGE_INDEX_SPEED_OIL_CONSUMPTION = 1;
	/**
	 * Numeric codes for the period type, sent as "typ" in the request and passed to
	 * StatisticsBean.parseJson and to both fragments.
	 */
	public static final int WEEK=1;
	public static final int MONTH=2;
	public static final int YEAR=3;
	
	private TextView dateShow;
	private Button dayBefore, dayNext;
	private ImageButton shareBtn;
	public final static int GET_STATISTICS_DATA_BACK=1;
	/**
	 * Index into the date array that matches queryType; the newest period is always the last
	 * index.
	 */
	private int DATE_INDEX;
	/**
	 * Day count of the selected month, set only by getCMSDate for a month query; week and year
	 * queries keep the previous value.
	 */
	private int maxDayOfMonth;

	private static final DateFormat DATE_FORMAT_WEEK = new SimpleDateFormat(
			"MM月dd日", Locale.getDefault());;
	private static final DateFormat DATE_FORMAT_YEAR = new SimpleDateFormat(
			"yyyy年", Locale.getDefault());;
	private static final DateFormat DATE_FORMAT_MONTH = new SimpleDateFormat(
			"yyyy年MM月", Locale.getDefault());;
			private static final DateFormat DATE_FORMAT_1= new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
			private static final DateFormat DATE_FORMAT_2=new SimpleDateFormat("yyyy-MM",Locale.getDefault());


	/**
	 * Hold the last 5 years, the last 12 months and the last 8 Monday-to-Sunday weeks, oldest
	 * first, as built by initDatePickerData.
	 */
	private final Date[] mDatePickerDataYears = new Date[5];
	private final Date[] mDatePickerDataMonths = new Date[12];
	private final Date[][] mDatePickerDataWeeks = new Date[8][2];
	private BlockDialog dialog;
	private DateType queryType;
	private DatePickerPopupController mDatePickerPopupController ;
	private double oilPrice;
	private ArrayList<StatisticsBean> mStatisticsBeanList;
	TabPageIndicator indicator;
	ViewPager pager;

	private final View.OnClickListener viewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				// Handles clicks from the share, back, date label, previous and next views.
				int viewId = v.getId();	
				if (viewId == R.id.chart_share_btn) {
					if (AccountUtils
							.isVisitorLoginMode(CarStatisticsActivity.this.mActivity)) {
						AccountUtils
								.showDialog(CarStatisticsActivity.this.mActivity);
					} else {
						shareChart();
					}

				} else if (viewId == R.id.back_btn) {
					CarStatisticsActivity.this.finish();

				} else if (viewId == R.id.date_show_tv) {
					mDatePickerPopupController.showPopup(queryType,DATE_INDEX);

				} else if (viewId == R.id.day_before) {
					 // A status of -1 means the first entry is already selected, so moving earlier
					 // is ignored; null means there is nothing to step through.
					 Integer left=getDatePrevNextStatus();
					 if(left!=null&&left!=-1){
						 
						 DATE_INDEX--;
						 onDateChanged();
					 }
					
				} else if (viewId == R.id.day_next) {				
					 // A status of 1 means the newest entry is selected, so moving later is
					 // ignored.
					 Integer right=getDatePrevNextStatus();
					 if(right!=null&&right!=1){					 
						 DATE_INDEX++;
						 onDateChanged();
					 }
					 
				}
			}
	};
	/**
	 * Runs on the main thread and receives the result of GetStatisticsDataTask: obj 0 carries the
	 * list in the bundle, -1 means the request threw, and -2 means the reply was not JSON.
	 */
	private Handler uIhandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case GET_STATISTICS_DATA_BACK:

				dialog.dismiss();
				Integer resultWhat = (Integer) msg.obj;

				// On failure the list from the previous query stays, so onDataLoaded shows it
				// again after the toast.
				if (resultWhat == 0) {

					Bundle bundle = msg.getData();
					mStatisticsBeanList = (ArrayList<StatisticsBean>)bundle
							.getSerializable("list");					
				} else if (resultWhat == -1) {
					ToastUtils.showPromptException(mActivity);
				} else {
					ToastUtils.showPromptFail(mActivity);
				}
				try {
					// Pages are rebuilt even after a failed query, so the fragments are recreated
					// either way.
					onDataLoaded();

				} catch (Exception e1) {

				}

			}

			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the date arrays before the popup controller wraps them in wheel adapters.
		initDatePickerData();
		mStatisticsBeanList=new ArrayList<StatisticsBean>();

		setContentView(R.layout.activity_car_statistics);
		setupBackBtn();
		setupMainMenu();
		this.setRefreshOnDefaultCarChanged(true);
		boolean isValid = true;
		if (CarData.carNotExist(mDefaultCar)) {
			showErrorInfo(R.string.error_no_car);
			isValid = false;
		}
		this.setHeader(mDefaultCar.getPla());
		if (CarData.carMachineNotExist(mDefaultCar)) {
			showErrorInfo(R.string.error_no_car_machine);
			isValid = false;
		}
		mDatePickerPopupController = new DatePickerPopupController(this,
				findViewById(R.id.date_picker_popup));
		dialog = new BlockDialog(this);
		initViewPager();
		initView();
		// The oil price can arrive at any time, so when it does the pages are rebuilt to pass the
		// price into the mileage fragment.
		OilPriceUtils.getOilPrice(this, new OilPriceUtils.OilPriceCallback() {
			@Override
			public void onResult(double price) {
				oilPrice = price;
				onDataLoaded();
			}
		});
		// The screen starts on the current month, the last of the twelve month entries.
		queryType=DateType.MONTH;	
		if(queryType==DateType.WEEK){
			DATE_INDEX=mDatePickerDataWeeks.length-1;
		}else if(queryType==DateType.MONTH){
			DATE_INDEX=mDatePickerDataMonths.length-1;
		}else if(queryType==DateType.YEAR){
			DATE_INDEX=mDatePickerDataYears.length-1;
		}
		// Queries only when both the car and its device exist; otherwise only the error info is
		// shown.
		if(isValid){
			dialog.show();
			onDateChanged();
		}
	
		
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Drops the pending oil-price callback so it does not rebuild pages after the activity is
		// gone.
		OilPriceUtils.clearCallback();
	}
	private void initView(){
		dayBefore = (Button)findViewById(R.id.day_before);
		dayNext = (Button)findViewById(R.id.day_next);
		dateShow = (TextView)findViewById(R.id.date_show_tv);
		shareBtn = (ImageButton)findViewById(R.id.chart_share_btn);
		dayNext.setOnClickListener(viewListener);
		dayBefore.setOnClickListener(viewListener);
		dateShow.setOnClickListener(viewListener);
		shareBtn.setOnClickListener(viewListener);
		// Demo cars never show the share button.
		if(mDefaultCar.isDemo()){
			shareBtn.setVisibility(View.GONE);
		}
	}

	  /**
	   * Builds the label for the date button: a week range such as "03月04日-03月10日", or a formatted
	   * month or year.
	   */
	  private String getDateString(){
		   String result="";
		   if(queryType==DateType.WEEK){
			   result=DATE_FORMAT_WEEK.format(mDatePickerDataWeeks[DATE_INDEX][0])+"-"+
					   DATE_FORMAT_WEEK.format(mDatePickerDataWeeks[DATE_INDEX][1]);
		   }else if(queryType==DateType.MONTH){
			   result=DATE_FORMAT_MONTH.format(mDatePickerDataMonths[DATE_INDEX]);
		   }else if(queryType==DateType.YEAR){
			   result=DATE_FORMAT_YEAR.format(mDatePickerDataYears[DATE_INDEX]);
		   }
		   
		   return result;
		   
	   }
	  /**
	   * Builds the "sti" start date for the request. A week gives its Monday and a month gives its
	   * first day, both as yyyy-MM-dd; a year gives yyyy-MM of January. Because onDateChanged
	   * calls this before the data arrives, maxDayOfMonth is already current when the pages are
	   * rebuilt.
	   */
	  private String getCMSDate(){
		   String result="";
		   if(queryType==DateType.WEEK){
			   result=DATE_FORMAT_1.format(mDatePickerDataWeeks[DATE_INDEX][0]);
		   }else if(queryType==DateType.MONTH){
			   result=DATE_FORMAT_1.format(mDatePickerDataMonths[DATE_INDEX]);
			    maxDayOfMonth=CarStatisticsUtils.getMaxDateOfMonth(mDatePickerDataMonths[DATE_INDEX]);
		   }else if(queryType==DateType.YEAR){
			   result=DATE_FORMAT_2.format(mDatePickerDataYears[DATE_INDEX]);
		   }
		   
		   return result;
	  }
	   /**
	    * Reports where DATE_INDEX sits in the current type's array: -1 at the first entry, 0 in
	    * between and 1 at the last. For example, with 12 months, index 11 gives 1 and index 0
	    * gives -1. It returns null when the array has fewer than two entries.
	    */
	   private Integer getDatePrevNextStatus(){
		  Integer result=null;
		   int len=0;
		   int index=DATE_INDEX;
		   switch(queryType){	
			   case WEEK:{
				   len= mDatePickerDataWeeks.length;
				    break;
			   }
			   case MONTH:{
				   len=mDatePickerDataMonths.length;
				   break;
			   }
			   case YEAR:{
				   len=mDatePickerDataYears.length;
				   break;
			   }
		   }
		  if(len>1){
			//  -1 存在日期列表中的最前 的边界值 ,0 中间 , 1最后一个
			  if(index<=0){
				  result=-1;
			  }else if(index>0&&index<len-1){
				  result=0;
			  }else if(index>=len-1){
				  result=1;
			  }
			 
		  }
		 
		  return result;
	   }
	   /**
	    * Implemented by the page fragments so the activity can capture the chart that is showing
	    * as a bitmap.
	    */
	   public interface ShareChart{
		   public Bitmap getChartViewBitmap();
	   }
	 private void shareChart() {
		    Bitmap bitmap=null;
		    boolean isSuccess = false;
		    // instantiateItem returns the fragment the adapter already holds for the visible page,
		    // so the bitmap comes from the chart on screen.
		    FragmentStatePagerAdapter pagerAdapter = (FragmentStatePagerAdapter) pager.getAdapter();
			Object f = pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
			if(f instanceof ShareChart){
				ShareChart shareChart = (ShareChart) f;
				try {
					bitmap = shareChart.getChartViewBitmap();
					if (bitmap != null) {
						// The bitmap is written to a temporary file, and only the file path is
						// handed to StatisticsShareItemActivity.
						String imgPath = TempFileProvider.getTempFilePath(mActivity, 103);
						if (FileUtils.saveBitmapToFile(bitmap, imgPath)) {
							Intent intent = new Intent(mActivity,
									StatisticsShareItemActivity.class);
							intent.putExtra("imgPath", imgPath);
							startActivity(intent);
							isSuccess = true;
						} 
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		
			// Any failed step (no ShareChart page, a null bitmap, a failed save or an exception)
			// ends in one error toast.
			if(!isSuccess){
				ToastUtils.showPromptErrorShort(mActivity, "发生错误，请重试！");
			}	
	 } 
	 /**
	  * Shows the blocking dialog, refreshes the date label and the button states, then starts the
	  * query. The dialog is dismissed by uIhandler when the result arrives.
	  */
	 private void onDateChanged(){
		 if(queryType!=null){
			 dialog.show();
			 dateShow.setText(getDateString());
			 updatePrevNextView();
			 new GetStatisticsDataTask().execute(getCMSDate());
		 }
		
	 }
		/**
		 * Disables the previous button at the first entry and the next button at the last; both
		 * are disabled when there is no status.
		 */
		private void updatePrevNextView(){
			Integer status = getDatePrevNextStatus();
			if(status==null){
				   dayBefore.setEnabled(false);
				   dayNext.setEnabled(false);
			   }else if(status==-1){
				   dayBefore.setEnabled(false);
				   dayNext.setEnabled(true);
			   }else if(status==1){
				   dayBefore.setEnabled(true);
				   dayNext.setEnabled(false);
			   }else{
				   dayBefore.setEnabled(true);
				   dayNext.setEnabled(true);
			   }
		}

		/**
		 * Runs the statistics query off the main thread and reports only through uIhandler
		 * messages; it always returns null.
		 */
		class GetStatisticsDataTask extends AsyncTask<Object, Object, Object>{

		
			@Override
			protected Object doInBackground(Object... params) {
				
				
				cn.mitenix.kartor.message.Message message=new cn.mitenix.kartor.message.Message();
				// params[0] is the date string from getCMSDate.
				String mTime=params[0].toString();
				String requestStr="";
				

					// Request JSON: typ is the 1/2/3 period code, uid is the stored user id, mid
					// is the default car's mid, and sti is the start date.
					try {
						JSONStringer js = new JSONStringer();
						js.object();
						js.key("typ");
						js.value(getDateType());
						js.key("uid");
						js.value(SharedPreferencesUtils.getUserId(mActivity));
						js.key("mid");
						js.value(mDefaultCar.getMid());
						js.key("sti");
						js.value(mTime);
						js.endObject();
						requestStr = js.toString();
					} catch (Exception e) {

					}

				// The body is a byte copy of the JSON string in the platform default charset; if
				// building the JSON threw, it is an empty array.
				int len = requestStr.getBytes().length;
				byte[] body = new byte[len];
				Arrays.fill(body, (byte) 0);
				byte bb[] = requestStr.getBytes();
				System.arraycopy(bb, 0, body, 0, len);
				message.setBody(body);
				message.setMsgID(Command.MSG_CP_QUERY_MILEAGE_OIL);

				byte[] msg = message.toBytes();

				try {


						TCPUtil tcp = new TCPUtil(Configs.SERVER_ADDRESS_CMS,

						Configs.SERVER_PORT_CMS);

						// Sends over a new TCP connection and waits for the reply bytes. Any
						// exception from sending or parsing becomes a -1 result.
						byte[] response = tcp.send(true, msg);

						cn.mitenix.kartor.message.Message messageBack = MessageUtil.toObject(response);

						byte[] result = messageBack.getBody();

						String respon = new String(result, "UTF-8");
						
						// Only a JSON reply is parsed, using the same period code that was sent.
						// Anything else is reported as -2.
						if (MyJsonUtils.isJsonString(respon)) {
							ArrayList<StatisticsBean> list = StatisticsBean.parseJson(
									respon, getDateType());
							Message failmessage = uIhandler.obtainMessage(
									GET_STATISTICS_DATA_BACK, 0);
							Bundle bundle = new Bundle();
							bundle.putSerializable("list", list);
							failmessage.setData(bundle);
							failmessage.sendToTarget();
						}else{
							uIhandler.obtainMessage(GET_STATISTICS_DATA_BACK, -2).sendToTarget();
						}

					} catch (Exception e) {
						uIhandler.obtainMessage(GET_STATISTICS_DATA_BACK, -1).sendToTarget();
						e.printStackTrace();
					}

				return null;
				
			}
			
		}

	/**
	 * Sets a new adapter instead of notifying the old one, so FragmentStatePagerAdapter calls
	 * getItem again and builds fresh fragments from the current fields. The indicator is then
	 * moved back to the tab the user was on.
	 */
	private void onDataLoaded(){
		int posi = pager.getCurrentItem();
		if (posi < 0) {
			 posi = 0;
		}
		CarStatisticsPagerAdapter adapter = new CarStatisticsPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		indicator.setCurrentItem(posi);
	}
	private void initViewPager(){
		mPageTitles[PAGE_INDEX_MILEAGE_OIL_CONSUMPTION] = getString(R.string.title_car_statistics_mileage_oil_consumption);
		mPageTitles[PAGE_INDEX_SPEED_OIL_CONSUMPTION] = getString(R.string.title_car_statistics_speed_oil_consumption);
		pager = (ViewPager) findViewById(R.id.pager);
		// This first adapter runs before queryType is set; getDateType then falls back to MONTH
		// and the list is empty.
		CarStatisticsPagerAdapter adapter = new CarStatisticsPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);	
	}
	/**
	 * Maps queryType to the numeric code, and returns MONTH when queryType is null.
	 */
	private int getDateType(){
		int datetype=MONTH;
		if(queryType==DateType.WEEK){
			datetype=WEEK;
		}else if(queryType==DateType.MONTH){
			datetype=MONTH;
		}else if(queryType==DateType.YEAR){
			datetype=YEAR;
		}
		return datetype;
	}
	/**
	 * @param val
	 *            显示为true，隐藏为false
	 */
	private void changeTopBtnStatus(boolean val) {
		// While the popup is open the share button is made INVISIBLE, keeping its space. On close
		// it reappears unless the car is a demo car.
		if (val) {
			if(!mDefaultCar.isDemo()){
				shareBtn.setVisibility(View.VISIBLE);
			}
		
		} else {
			shareBtn.setVisibility(View.INVISIBLE);
		}

	}
	 public enum DateType{
		  WEEK,MONTH,YEAR;
	  }


	
	 /**
	  * Starts a new query only when the confirmed type or index differs from the current one.
	  */
	 private void onDatePickerPopupConfirm(DateType type,int index) {
		
		if(queryType!=type||DATE_INDEX!=index){
			queryType=type;
			DATE_INDEX=index;
			onDateChanged();
		}

	 }
	 /**
	  * The height of the time picker row, which sets how far the popup slides during its
	  * animation.
	  */
	 private int getDatePickerPopupStartYOffset() {
		return findViewById(R.id.time_picker_layout).getHeight();
	}
	// =====================================================================================
	// 内部类
	// =====================================================================================
	private final class CarStatisticsPagerAdapter extends
			FragmentStatePagerAdapter {

		public CarStatisticsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment mF = null;
			switch (position) {
			case PAGE_INDEX_MILEAGE_OIL_CONSUMPTION:
				mF = CarStatisticsMileageOilConsumotionFragment.newInstance(
						mStatisticsBeanList,getDateType(),maxDayOfMonth,oilPrice);
				break;
			case PAGE_INDEX_SPEED_OIL_CONSUMPTION:
				mF= CarStatisticsSpeedOilConsumotionFragment.newInstance(
						mStatisticsBeanList,getDateType(),maxDayOfMonth);
				break;

			}
			return mF;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mPageTitles[position];
		}

		@Override
		public int getCount() {
			return mPageTitles.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				super.destroyItem(container, position, object);
			} catch (Exception e) {

			}
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			try {
				super.destroyItem(container, position, object);
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Drives the bottom date popup: type tabs swap in the matching wheel adapter, the wheel picks
	 * an index, and confirm hands the type and index to onDatePickerPopupConfirm.
	 */
	private final class DatePickerPopupController {
		private final View mRootView;
		private final View mCancelView;
		private final View mConfirmView;
		private final TextView mTitleView;
		private final AbstractWheelView mDatePickerView;
		private  final RadioGroup mTypeTabs;
		/**
		 * mTypesIds and mIdsTypes map each type to its radio button id and back, so tab changes
		 * and showPopup stay in step.
		 */
		private final HashMap<DateType, Integer> mTypesIds = new HashMap<DateType, Integer>();
		private final HashMap<DateType,AbstractWheelTextAdapter> mTypesAdapters = new HashMap<DateType,AbstractWheelTextAdapter>();
		private final SparseArray<DateType> mIdsTypes = new SparseArray<DateType>();
		/**
		 * The type shown in the popup, which can differ from the activity's queryType until
		 * confirm.
		 */
		private DateType mDateType = DateType.WEEK;
		private final Context mActivity;

		@SuppressWarnings("unchecked")
		public DatePickerPopupController(Context context, View rootView) {
			mActivity = context;
			mTypesIds.put(DateType.WEEK, R.id.radio_btn_week);
			mTypesIds.put(DateType.MONTH, R.id.radio_btn_month);
			mTypesIds.put(DateType.YEAR, R.id.radio_btn_year);
			mIdsTypes.put(R.id.radio_btn_week, DateType.WEEK);
			mIdsTypes.put(R.id.radio_btn_month, DateType.MONTH);
			mIdsTypes.put(R.id.radio_btn_year, DateType.YEAR);
			mTypesAdapters.put(DateType.WEEK,new DateWeekAdapter(mActivity,mDatePickerDataWeeks));
			mTypesAdapters.put(DateType.MONTH,new DateMonthAdapter(mActivity,mDatePickerDataMonths));
			mTypesAdapters.put(DateType.YEAR,new DateYearAdapter(mActivity,mDatePickerDataYears));
			mRootView = rootView;

			mTitleView = (TextView) rootView
					.findViewById(R.id.date_picker_popup_title);

			mCancelView = rootView.findViewById(R.id.date_picker_popup_cancel);
			mCancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissPopup();
				}
			});

			mConfirmView = rootView
					.findViewById(R.id.date_picker_popup_confirm);
			mConfirmView.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("unused")
				@Override
				public void onClick(View v) {
					dismissPopup();
					// Reads the wheel position after dismissing; the popup's type and index become
					// the activity's new selection only if they differ.
					onDatePickerPopupConfirm(mDateType,mDatePickerView.getCurrentItem());
				}
			});

			mDatePickerView = (AbstractWheelView) rootView
					.findViewById(R.id.date_picker);
			mDatePickerView
					.addClickingListener(new OnWheelClickedListener() {
						@Override
						public void onItemClicked(AbstractWheel wheel,
								int itemIndex) {
							// Tapping an item scrolls the wheel to it with animation.
							wheel.setCurrentItem(itemIndex, true);
						}
					});
			mDatePickerView.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(AbstractWheel wheel, int oldValue,
						int newValue) {
					updateTitle((AbstractWheelTextAdapter) mDatePickerView
							.getViewAdapter());
				}
			});

			mTypeTabs = (RadioGroup) rootView
					.findViewById(R.id.date_picker_popup_type_tabs);
			mTypeTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {

					mDatePickerView.stopScrolling();

					// Switching tabs by hand passes -1, so the wheel jumps to the newest entry of
					// the new type.
					updateView(mIdsTypes.get(checkedId),-1);
				}
			});

			// Checking the week tab fires the listener above, which installs the week adapter on
			// the newest week.
			mTypeTabs.check(mTypesIds.get(mDateType));
		}

		/**
		 * Checking a different tab here calls the listener, which runs updateView(type, -1) first.
		 * This call then goes on and sets the given dateIndex, so the requested index wins. An
		 * index that is out of range falls back to the last item.
		 */
		private void updateView(DateType type,int dateIndex) {
			mDateType=type;
			if (mTypeTabs.getCheckedRadioButtonId() != mTypesIds
					.get(type)) {
				mTypeTabs.check(mTypesIds.get(type));
			}
			AbstractWheelTextAdapter adapter=mTypesAdapters.get(type);
			mDatePickerView.setViewAdapter(adapter);
			  int index=dateIndex;
			  if(dateIndex<0||dateIndex>=adapter.getItemsCount()){
				  index=adapter.getItemsCount()-1;
			  }
			  mDatePickerView.setCurrentItem(index);
			updateTitle(adapter);
		}

		public void showPopup(DateType type,int dateIndex) {
			updateView(type,dateIndex);
			// Slides the popup in from a start offset equal to the parent's height minus the time
			// picker row's height.
			TranslateAnimation showAnim = new TranslateAnimation(0, 0,
					((View) mRootView.getParent()).getHeight()
							- getDatePickerPopupStartYOffset(), 0);
			
			showAnim.setDuration(getResources().getInteger(
					R.integer.config_popup_anim_time));
			mRootView.startAnimation(showAnim);
			mRootView.setVisibility(View.VISIBLE);
			changeTopBtnStatus(false);
		}

		public void dismissPopup() {
			TranslateAnimation dismissAnim = new TranslateAnimation(0, 0, 0,
					((View) mRootView.getParent()).getHeight()
							- getDatePickerPopupStartYOffset());
			dismissAnim
					.setDuration(getResources().getInteger(R.integer.config_popup_anim_time));
			mRootView.startAnimation(dismissAnim);
			mRootView.setVisibility(View.INVISIBLE);
			changeTopBtnStatus(true);
		}

		public boolean isPopupShowing() {
			return mRootView.getVisibility() == View.VISIBLE;
		}

		/**
		 * Spaces are removed so the month text "yyyy年  MM月" appears in the title without its
		 * padding.
		 */
		private void updateTitle(AbstractWheelTextAdapter adapter) {
			mTitleView.setText(adapter.getItemText(
							mDatePickerView.getCurrentItem()).toString()
							.replace(" ", ""));
		}

	}

	private static final class DateWeekAdapter extends
			AbstractWheelTextAdapter {

		private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
				"MM月dd日", Locale.getDefault());
		private static final String WEEK_STR = "@first-@last";

		private final Date[][] mData;

		protected DateWeekAdapter(Context context, Date[][] data) {
			super(context, R.layout.date_picker_item, R.id.date_text);
			mData = data;
		}

		@Override
		public int getItemsCount() {
			return mData == null ? 0 : mData.length;
		}

		@Override
		public CharSequence getItemText(int index) {
			String text = "";
			// Returns an empty string when the week or either of its dates is missing.
			if(mData != null && mData.length > 0 && mData[index] != null && mData[index][0] != null && mData[index][1] != null) {
				text = WEEK_STR.replace("@first", DATE_FORMAT.format(mData[index][0])).replace("@last", DATE_FORMAT.format(mData[index][1]));
			}
			return text;
		}
	}

	private static final class DateMonthAdapter extends
			AbstractWheelTextAdapter {

		private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
				"yyyy年  MM月", Locale.getDefault());

		private final Date[] mData;

		protected DateMonthAdapter(Context context, Date[] data) {
			super(context, R.layout.date_picker_item, R.id.date_text);
			mData = data;
		}

		@Override
		public int getItemsCount() {
			return mData == null ? 0 : mData.length;
		}

		@Override
		public CharSequence getItemText(int index) {
			String text = "";
			// A missing entry gives an empty string.
			if(mData != null && mData.length > 0 && mData[index] != null) {
				text = DATE_FORMAT.format(mData[index]);
			}
			return text;
		}
	}

	private static final class DateYearAdapter extends
			AbstractWheelTextAdapter {

		private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
				"yyyy年", Locale.getDefault());

		private final Date[] mData;

		protected DateYearAdapter(Context context, Date[] data) {
			super(context, R.layout.date_picker_item, R.id.date_text);
			mData = data;
		}

		@Override
		public int getItemsCount() {
			return mData == null ? 0 : mData.length;
		}

		@Override
		public CharSequence getItemText(int index) {
			String text = "";
			// A missing entry gives an empty string.
			if(mData != null && mData.length > 0 && mData[index] != null) {
				text = DATE_FORMAT.format(mData[index]);
			}
			return text;
		}
	}

	private void initDatePickerData() {
		// Each series starts from today and counts back; the loops step forward before storing, so
		// the last entry is always the current period.
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		// 年数据
		Calendar calendarYears = (Calendar) calendar.clone();
		calendarYears.set(Calendar.MONTH, 0);
		calendarYears.set(Calendar.DAY_OF_MONTH, 1);
		int yearsLen = mDatePickerDataYears.length;
		// Going back 5 years from January 1 and adding one per step fills the entries from 4 years
		// ago up to the current year.
		calendarYears.add(Calendar.YEAR, -yearsLen);
		for (int i = 0; i < yearsLen; i++) {
			calendarYears.add(Calendar.YEAR, 1);
			mDatePickerDataYears[i] = calendarYears.getTime();
		}
		// 月数据
		Calendar calendarMonths = (Calendar) calendar.clone();
		calendarMonths.set(Calendar.DAY_OF_MONTH, 1);
		int monthsLen = mDatePickerDataMonths.length;
		// Going back 12 months from the first of this month and adding one per step ends on this
		// month. For example, in March the entries run from April of last year to March.
		calendarMonths.add(Calendar.MONTH, -monthsLen);
		for (int i = 0; i < monthsLen; i++) {
			calendarMonths.add(Calendar.MONTH, 1);
			mDatePickerDataMonths[i] = calendarMonths.getTime();
		}
		// 周数据
		Calendar calendarWeeks = (Calendar) calendar.clone();
		int weeksLen = mDatePickerDataWeeks.length;
		// 周从周一开始
		calendarWeeks.setFirstDayOfWeek(Calendar.MONDAY);
		// Going back 49 days (7 weeks) and snapping to Monday gives the first of 8 weeks. Each
		// entry then stores the Monday, adds 6 days for the Sunday, and adds 1 more to reach the
		// next Monday.
		calendarWeeks.add(Calendar.DAY_OF_MONTH, (-weeksLen + 1) * 7);
		calendarWeeks.set(Calendar.DAY_OF_WEEK,
				calendarWeeks.getFirstDayOfWeek());
		for (int i = 0; i < weeksLen; i++) {
			mDatePickerDataWeeks[i] = new Date[2];
			mDatePickerDataWeeks[i][0] = calendarWeeks.getTime();
			calendarWeeks.add(Calendar.DAY_OF_MONTH, 6);
			mDatePickerDataWeeks[i][1] = calendarWeeks.getTime();
			calendarWeeks.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
	
	@Override
	public boolean onKeyDown2(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes an open date popup instead of leaving the screen; otherwise the key goes
			// to the superclass.
			if (mDatePickerPopupController.isPopupShowing()) {
				mDatePickerPopupController.dismissPopup();
				flag = true;
			}
			break;
		default:
			break;
		}
		return flag ? true : super.onKeyDown2(keyCode, event);
	}
}
