/*
 * Shows a bottom sheet with two wheels, one for plate type (regular or temporary) and one for the
 * province abbreviation. The constructor inflates and wires both wheels, and the setters can
 * preselect items before showing. Pressing submit dismisses the sheet and reports the type index
 * together with the selected abbreviation text through the registered OnDoneListener.
 */
package cn.obnotra.iov.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelClickedListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import cn.obnotra.iov.app.R;

import java.util.Arrays;

public class PlateCityActionSheetDialog extends ActionSheetDialog {
	private Context mContext;

	/**
	 * The order matters: index 0 is a regular plate and index 1 a temporary one, and these indices
	 * go to onDone and come back in through setCarNumType.
	 */
	private static final String[] carNumTypeItems = { "正式车牌", "临时车牌" };
	private static final String[] carNumCityItems = { "京", "沪", "津", "渝", "黑",
			"吉", "辽", "蒙", "冀", "新", "甘", "青", "陕", "宁", "豫", "鲁", "晋",
			"皖", "鄂", "湘", "苏", "川", "黔", "滇", "桂", "藏", "浙", "赣", "粤",
			"闽", "台", "琼", "港", "澳" };

	private View rootView;
	private OnDoneListener onDoneListener;

	AbstractWheel plateTypeAW;
	AbstractWheel plateCityAW;

	public PlateCityActionSheetDialog(Context context) {
		super(context);
		mContext = context;
		initCityView();
	}

	public void setOnDoneListener(OnDoneListener l) {
		onDoneListener = l;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	void initCityView() {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		rootView = mInflater.inflate(
				R.layout.my_car_plate_city_action_sheet_, null);

		// car num type
		plateTypeAW = (AbstractWheel) rootView
				.findViewById(R.id.plate_city_type_cwv);
		ArrayWheelAdapter ampmAdapter = new ArrayWheelAdapter<String>(mContext,
				carNumTypeItems);
		ampmAdapter.setItemResource(R.layout.common_wheel_item);
		ampmAdapter.setItemTextResource(R.id.common_wheel_item_text);
		plateTypeAW.setViewAdapter(ampmAdapter);
		plateTypeAW.setCurrentItem(0);
		plateTypeAW.addClickingListener(new OnWheelClickedListener() {

			@Override
			public void onItemClicked(AbstractWheel wheel, int itemIndex) {
				// Tapping a visible item scrolls the wheel to it with animation instead of
				// requiring a drag.
				wheel.setCurrentItem(itemIndex, true);
			}
		});

		// car num city
		plateCityAW = (AbstractWheel) rootView
				.findViewById(R.id.plate_city_city_cwv);
		ArrayWheelAdapter districtAdapter = new ArrayWheelAdapter<String>(
				mContext, carNumCityItems);
		districtAdapter.setItemResource(R.layout.common_wheel_item);
		districtAdapter.setItemTextResource(R.id.common_wheel_item_text);
		plateCityAW.setViewAdapter(districtAdapter);
		plateCityAW.setCurrentItem(0);
		plateCityAW.addClickingListener(new OnWheelClickedListener() {
			public void onItemClicked(AbstractWheel wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		});

		Button submitBtn = (Button) rootView
				.findViewById(R.id.plate_city_submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is dismissed whether or not a listener is set; the listener receives
				// the type as an index but the city as its abbreviation string.
				dismiss();
				if (onDoneListener != null) {
					int typeIndex = plateTypeAW.getCurrentItem();
					int cityIndex = plateCityAW.getCurrentItem();
					onDoneListener.onDone(typeIndex, carNumCityItems[cityIndex]);
				}
			}
		});

		setContentView(rootView);
	}

	/**
	 * Takes the wheel index directly: 0 for a regular plate, 1 for a temporary one.
	 */
	public void setCarNumType(int isTemp) {
		plateTypeAW.setCurrentItem(isTemp);
	}

	public void setCarNumCity(String cityShort) {
		int length = carNumCityItems.length;
		int cityIndex = 0;
		// Linear search by exact string match; null or an unknown abbreviation leaves the index at
		// 0, selecting the first entry.
		for (int i = 0; i < length; i++) {
			if (carNumCityItems[i].equals(cityShort)) {
				cityIndex = i;
				break;
			}
		}
		plateCityAW.setCurrentItem(cityIndex);
	}

	public static String getCarNumCityStr() {
		// Gives the list in Arrays.toString form, bracketed and comma-separated, e.g. "[京, 沪, …]".
		return Arrays.toString(carNumCityItems);
	}

	public interface OnDoneListener {
		public void onDone(int typeIndex, String cityName);
	}
}
