/*
 * Lets the user confirm the default car's position on a map and hands that position back to the
 * calling screen. restartActivity reads the default car, shows an error or the plate number in the
 * header, and puts a fresh GetCarMapPositionFragment for that car into the container. The two
 * setters store the coordinates, and the confirm click returns them as strings in the result.
 */
package cn.mitenix.kartor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.obnotra.iov.app.BaseFragmentActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.sys.CarData;
import cn.mitenix.kartor.fragment.GetCarMapPositionFragment;
import cn.mitenix.kartor.util.ToastUtils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity
public class GetCarMapPositionActivity extends BaseFragmentActivity {

	private Context mContext;
	Fragment newFragment;
	
	// 获取车的经纬度
	private double carLg = 0.0;
	private double carLt = 0.0;
	
	public void setCarLon(double longitude){
		carLg = longitude;
	}
	
	public void setCarLat(double latitude){
		carLt = latitude;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_get_car_map_position);
		
		setupMainMenu();
		
		setRefreshOnDefaultCarChanged(true);
		// Takes any fragment already in the container so restartActivity removes it before adding
		// a new one, leaving one fragment shown.
		newFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		restartActivity();
	}
	
	@Override
	protected void refreshSelf() {
		// Rebuilds the screen the same way onCreate does.
		restartActivity();
	}

	private void restartActivity() {
		// Clears the previous car's coordinates so a position from the old car cannot be confirmed
		// for the new one.
		carLg = 0.0;
		carLt = 0.0;
		
		mDefaultCar = CarData.getInstance(mContext).getDefaultCar();
		
		if (CarData.carNotExist(mDefaultCar)){
			showErrorInfo(R.string.error_no_car);
			setHeader("");
			
		} else{
			setHeader(mDefaultCar.getPla());
			if (CarData.carMachineNotExist(mDefaultCar)) {
				showErrorInfo(R.string.error_no_car_machine);
			} else {
				dismissErrorInfo();
				
				FragmentTransaction localFragmentTransaction = getSupportFragmentManager().beginTransaction();
				if (newFragment != null) {
					localFragmentTransaction.remove(newFragment);
				}
				newFragment = GetCarMapPositionFragment.newInstance(mDefaultCar);
				localFragmentTransaction.add(R.id.fragment_container, newFragment);
				localFragmentTransaction.commit();
			}
		}
	}
	
	@Click(resName = "back_btn")
	void onBackClick() {
		this.finish();
	}

	@Click(resName = "confirm")
	void onConfirmClick() {
		// Both values must be above 1, so the 0.0 reset value counts as "no position yet".
		if (carLg>1 && carLt>1) {
			//如果有定位成功
			Intent resultIt = new Intent();
			Bundle bundle = new Bundle();
			String lgString = String.valueOf(carLg);
			String ltString = String.valueOf(carLt);
			bundle.putString("carlt", ltString);
			bundle.putString("carlg", lgString);
			resultIt.putExtras(bundle);
			// RESULT_FIRST_USER, not RESULT_OK, marks success, and the caller reads the values
			// under "carlt" and "carlg".
			this.setResult(Activity.RESULT_FIRST_USER, resultIt);
			this.finish();
			
		} else {
			//如果没有定位成功
			ToastUtils.showPromptErrorShort(this, "无法获取车的位置！");
		}
	}

}
