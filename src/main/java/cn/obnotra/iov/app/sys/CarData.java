/*
 * Process-wide singleton that stores the car list and the latest car status as JSON strings in
 * shared preferences, and also keeps one temporary car in memory. Each list change (updateCar,
 * addCar, delCar) goes through updateCarList. That method rewrites the whole JSON, passes the list
 * to SharedPreferencesUtils.setDefaultCar and sends a local default-car-changed broadcast. Readers
 * reparse the JSON on every call. Cars are matched by cid only, and static helpers compare cars or
 * test whether a cid or mid is present.
 */
package cn.obnotra.iov.app.sys;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.util.MyJsonUtils;
import cn.mitenix.kartor.util.SharedPreferencesUtils;

import com.cylemex.android.carter.cms.GetCarStatusDataOp;
import com.cylemex.android.carter.util.MyTextUtils;
import com.cylemex.android.util.IntentUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Car Data
 */
public final class CarData{

	/**
	 * These preference keys are prefixed with the class name; the list key holds a JSON array of
	 * MyCarBean, and the status key holds one CarStatusData.
	 */
	private static final String KEY_CAR_DATA_LIST = "CarData.KEY_CAR_DATA_LIST";
	private static final String KEY_CAR_STATUS_DATA = "CarData.KEY_CAR_STATUS_DATA";

	private static final Object mLock = new Object();
	private static CarData sInstance;

	private final Context mAppContext;
	/**
	 * Held only in memory and never written to preferences.
	 */
	private MyCarBean mTempCarData;

	public synchronized void updateTempCarData(MyCarBean data) {
		mTempCarData = data;
	}

	public MyCarBean getTempCarData() {
		return mTempCarData;
	}

	public void clearTempCarData() {
		mTempCarData = null;
	}

	/**
	 * Get default car in shared preferences
	 */
	public MyCarBean getDefaultCar() {
		// setDefaultCar passes only cid, mid, pla and vin to storage, so the full bean is looked
		// up in the saved list by cid. If that cid is not in the list, the stored bean is returned
		// as is, and the result is null when nothing is stored.
		MyCarBean temp = SharedPreferencesUtils.getDefaultCarBean(mAppContext);

		MyCarBean car = null;
		if (temp != null) {
			car = getCar(temp.getCid()); // get car info with local car list
			if (car == null) {
				car = temp;
			}
		}

		return car;
	}

	/**
	 * Called only from updateCarList, so every list write is followed by a default-car update and
	 * a broadcast.
	 */
	private void refreshDefaultCar() {
		// update default car to shared preferences
		SharedPreferencesUtils.setDefaultCar(mAppContext, getCarList());

		// broadcast default car changed
		LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(
			IntentUtils.getDefaultCarChangedIntent());
	}

	/**
	 * The car must be non-null, or getCid throws; the car list itself is left untouched.
	 */
	public void setDefaultCar(MyCarBean car) {
		// sync update default car to shared preferences
		SharedPreferencesUtils.setDefaultCar(mAppContext, car.getCid(), car.getMid(),
			car.getPla(), car.getVin());

		// broadcast default car changed
		LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(
			IntentUtils.getDefaultCarChangedIntent());
	}

	public synchronized void updateCarList(ArrayList<MyCarBean> carList) {
		// A null list is ignored rather than clearing storage; pass an empty list to clear it.
		if (carList == null) return;

		// save json to shared preferences
		try {
			// Failures are printed and swallowed; a failed write also skips the default-car
			// refresh and the broadcast.
			SharedPreferencesUtils.putString(mAppContext, KEY_CAR_DATA_LIST,
				MyJsonUtils.beanToJson(carList));

			refreshDefaultCar();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public ArrayList<MyCarBean> getCarList() {
		ArrayList<MyCarBean> carList = null;
		try {
			// The anonymous TypeToken subclass keeps the generic ArrayList<MyCarBean> type at
			// runtime, which a plain class literal would lose.
			Type listType = new TypeToken<ArrayList<MyCarBean>>(){}.getType();
			carList = (ArrayList<MyCarBean>) MyJsonUtils.jsonToBean(getCarListJson(), listType);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Never returns null: a parse that throws or yields nothing gives an empty list.
		if (carList == null) {
			carList = new ArrayList<MyCarBean>();
		}

		return carList;
	}

	/**
	 * Linear search by cid in which null entries, null cids and a null cId never match. For
	 * example, stored cids "a","b" with cId "b" return the second car.
	 */
	public MyCarBean getCar(String cId) {
		ArrayList<MyCarBean> carList = getCarList();
		if (carList == null) return null;

		for (MyCarBean car : carList) {
			if (car == null) {
				continue;
			}

			String tCid = car.getCid();
			if (tCid == null || cId == null) {
				continue;
			}

			if (tCid.equals(cId)) {
				return car;
			}
		}

		return null;
	}

	/**
	 * Replaces the entry with the same cid at its position; a cid missing from the list leaves
	 * storage unchanged. The nested call into synchronized updateCarList works because Java
	 * monitors are reentrant.
	 */
	public synchronized void updateCar(MyCarBean car) {
		if (car == null) return;

		ArrayList<MyCarBean> carList = getCarList();
		if (carList == null || carList.size() < 1) {
			return;
		}

		int index = findCarIndex(carList, car);

		if (index > -1) {
			carList.set(index, car); // replace object to update data
			updateCarList(carList);
		}
	}

	/**
	 * Appends only when no entry shares the cid. For example, with stored ["a"], adding "b" gives
	 * ["a","b"], while adding "a" again changes nothing and sends no broadcast.
	 */
	public synchronized void addCar(MyCarBean car) {
		if (car == null) return;

		ArrayList<MyCarBean> carList = getCarList();
		if (carList == null) {
			carList = new ArrayList<MyCarBean>();
		}

		int index = findCarIndex(carList, car);

		if (index < 0) {
			carList.add(car);
			updateCarList(carList);
		}
	}

	/**
	 * Returns true once a matching entry has been removed and saved; a null or unknown cId returns
	 * false.
	 */
	public synchronized boolean delCar(String cId) {
		boolean result = false;

		ArrayList<MyCarBean> carList = getCarList();
		int index = findCarIndex(carList, cId);

		if (index > -1) {
			carList.remove(index);
			updateCarList(carList);
			result = true;
		}

		return result;
	}

	public synchronized void updateCarStatusData(GetCarStatusDataOp.CarStatusData data) {
		// Null data is ignored; clearCarStatusData is the way to reset it.
		if (data == null) return;

		// save json to shared preferences
		try {
			SharedPreferencesUtils.putString(mAppContext, KEY_CAR_STATUS_DATA,
				MyJsonUtils.beanToJson(data));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public GetCarStatusDataOp.CarStatusData getCarStatusData() {
		GetCarStatusDataOp.CarStatusData data = null;
		try {
			// A parse that throws is printed and gives null, so callers must handle a null result.
			data = (GetCarStatusDataOp.CarStatusData) MyJsonUtils.jsonToBean(SharedPreferencesUtils.getString(mAppContext,
				KEY_CAR_STATUS_DATA), GetCarStatusDataOp.CarStatusData.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return data;
	}

	public void clearCarStatusData() {
		try {
			// Overwrites the key with an empty string rather than removing it.
			SharedPreferencesUtils.putString(mAppContext, KEY_CAR_STATUS_DATA, "");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reports a change when exactly one car is null, or when the old car's non-null cid differs
	 * from the new one's. Two nulls, or an old car with a null cid, count as unchanged; for
	 * example, old "a" and new "b" give true, and "a" to "a" gives false.
	 */
	public static boolean carChanged(MyCarBean oldCar, MyCarBean newCar) {
		if (oldCar == null && newCar != null) {
			return true;
		}

		if (oldCar != null && newCar == null) {
			return true;
		}

		if (oldCar != null && newCar != null) {
			if (oldCar.getCid() != null && !oldCar.getCid().equals(newCar.getCid())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A car exists only when the bean is non-null and its cid is not blank; carMachineExist
	 * applies the same test to mid.
	 */
	public static boolean carExist(MyCarBean car) {
		return (car != null) && MyTextUtils.isNotBlank(car.getCid());
	}

	public static boolean carNotExist(MyCarBean car) {
		return !carExist(car);
	}

	public static boolean carMachineExist(MyCarBean car) {
		return (car != null) && MyTextUtils.isNotBlank(car.getMid());
	}

	public static boolean carMachineNotExist(MyCarBean car) {
		return !carMachineExist(car);
	}

	private String getCarListJson() {
		return SharedPreferencesUtils.getString(mAppContext, KEY_CAR_DATA_LIST);
	}

	/**
	 * The first cid match wins, null entries and null cids are skipped, and -1 means not found.
	 * The car argument is dereferenced, so it must be non-null; both callers check this first.
	 */
	private static int findCarIndex(List<MyCarBean> carList, MyCarBean car) {
		int index = -1;

		int searchCount = carList.size();
		MyCarBean temp;
		for (int i = 0; i < searchCount; i++) {
			temp = carList.get(i);
			if (temp == null) {
				continue;
			}

			if (temp.getCid() == null) {
				continue;
			}

			if (temp.getCid().equals(car.getCid())) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * This overload matches a raw cId, and a null cId never equals a stored non-null cid.
	 */
	private static int findCarIndex(List<MyCarBean> carList, String cId) {
		int index = -1;

		int searchCount = carList.size();
		MyCarBean temp;
		for (int i = 0; i < searchCount; i++) {
			temp = carList.get(i);
			if (temp == null) {
				continue;
			}

			if (temp.getCid() == null) {
				continue;
			}

			if (temp.getCid().equals(cId)) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Creates the single instance lazily under a static lock and keeps the application context
	 * instead of the caller's.
	 */
	public static CarData getInstance(Context context) {
		synchronized (mLock) {
			if (sInstance == null) {
				sInstance = new CarData(context.getApplicationContext());
			}

			return sInstance;
		}
	}

	private CarData(Context context) {
		mAppContext = context;
	}

}
