/*
 * Keeps app-wide static state for the user's cars: the selected car ID, the raw JSON of the car
 * list, and the IDs deleted since that JSON was stored. getCarList parses the stored JSON on every
 * call and drops the deleted IDs, so deletions show without reloading the list. Storing new JSON
 * clears the deleted IDs. setDefaultCarAsSelectedCar takes its ID from
 * SharedPreferencesUtils.getDefaultCarBean.
 */
package cn.mitenix.kartor.util;

import android.content.Context;

import cn.mitenix.kartor.domain.MyCarBean;

import java.util.ArrayList;
import java.util.List;

public final class MyCarsUtils {

    /**
     * Emptied each time new list JSON is stored through setCarListJsonData.
     */
    private static final ArrayList<String> DELETED_CAR_IDS = new ArrayList<String>();
    
    private static String sSelectedCarId; // 当前将要选择的车辆 ID
    private static String sCarListJsonData;

    public static void setSelectedCarId(String carId) {
        sSelectedCarId = carId;
    }
    
    /**
     * With no stored default car, the selection is cleared to null.
     */
    public static void setDefaultCarAsSelectedCar(Context context) {
        MyCarBean defaultCar = SharedPreferencesUtils.getDefaultCarBean(context);
        if(defaultCar != null) {
            sSelectedCarId = defaultCar.getCid();
        } else {
            sSelectedCarId = null;
        }
    }
    
    public static String getSelectedCarId() {
        return sSelectedCarId;
    }

    public static void setCarListJsonData(String jsonData) {
        sCarListJsonData = jsonData;
        DELETED_CAR_IDS.clear();
    }

    public static void addDeletedCarId(String carId) {
        DELETED_CAR_IDS.add(carId);
    }
    
    public static ArrayList<MyCarBean> getCarList() {
        ArrayList<MyCarBean> list = null;
        try {
            // A parse failure is printed and treated like missing data, so the method returns an
            // empty list and never null.
            list = MyCarBean.parseJson(sCarListJsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null) {
            list = new ArrayList<MyCarBean>();
        }
        
        if (DELETED_CAR_IDS.size() > 0 && list.size() > 0) {
            
            // 从列表中移除已被删除的车辆
            ArrayList<MyCarBean> needRemoveObjects = new ArrayList<MyCarBean>();
            for (MyCarBean car : list) {
                if (car != null && DELETED_CAR_IDS.contains(car.getCid())) {
                    needRemoveObjects.add(car);
                }
            }
            
            for (MyCarBean carBean : needRemoveObjects) {
                list.remove(carBean);
            }
        }
        
        return list;
    }
    
    /**
     * Returns the first item whose ID equals carId. Null items and items without an ID are
     * skipped. A null list or a null carId finds nothing and yields null.
     */
    public static MyCarBean findCarById(List<MyCarBean> list, String carId) {
        
        if (list != null) {
            for (MyCarBean item : list) {
                if (item == null) {
                    continue;
                }
                String cId = item.getCid();
                if (cId == null || carId == null) {
                    continue;
                }
                if (cId.equals(carId)) {
                    return item;
                }
            }
        }
        
        return null;
    }
}
