package com.cylemex.android.carter.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.obnotra.iov.app.sys.CarData;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.util.SharedPreferencesUtils;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.cms.GetCarStatusDataOp;
import com.cylemex.android.carter.cms.GetCarStatusDataOp.CarStatusData;
import com.cylemex.android.carter.util.MyTextUtils;

/**
 * 定时获取默认车辆的状态 (CMS 176): stores it with CarData.updateCarStatusData (the car lists read it
 * from there) and sends a local broadcast carrying it. Screens reschedule it in onResume and
 * cancel it in onPause.
 */
public final class GetCarStatusDataService extends ScheduledIntentService {

    private static final String TAG = "GetCarStatusDataService";

    private static final boolean DEBUG = true;

    private static final long SCHEDULE_DELAY = 10 * 1000;
    private static final long WATCHDOG_DELAY = SCHEDULE_DELAY * 6;
    private static final Class<GetCarStatusDataService> SERVICE_CLASS = GetCarStatusDataService.class;

    private static final String BROADCAST_ACTION_CAR_STATUS_DATA =
            "com.cylemex.android.carter.service.GetCarStatusDataService.BROADCAST_ACTION_CAR_STATUS_DATA";
    private static final String BROADCAST_EXTRA_CAR_STATUS_DATA = "BROADCAST_EXTRA_CAR_STATUS_DATA";

    private Context mContext = this;

    public GetCarStatusDataService() {
        super(TAG);
    }

    @Override
    protected void doWork() {
        try {
            getCarStatusData();
            if (DEBUG) {
                Log.i(TAG, "获取结束，安排下一次获取车辆状态");
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "发生错误，安排下一次获取车辆状态", e);
                Utils.writeServicesLog(TAG, "--------获取车辆状态发生错误--------\n" + e.getMessage());
            }
        }
        onDoWorkComplete(true, SCHEDULE_DELAY);
    }

    private void getCarStatusData() {
        String uid = SharedPreferencesUtils.getUserId(mContext);
        MyCarBean car = CarData.getInstance(mContext).getDefaultCar();
        if (!MyTextUtils.isNotBlank(uid) || car == null || !MyTextUtils.isNotBlank(car.getCid())) {
            if (DEBUG) {
                Utils.writeServicesLog(TAG, "--------无法获取userId或默认车辆，不获取车辆状态--------");
            }
            return;
        }

        // start() runs the request on this (the service's worker) thread.
        GetCarStatusDataOp op = new GetCarStatusDataOp(uid, car.getCid(), null);
        op.start();

        CarStatusData data = op.getResult();
        if (op.getOperationResult().isSuccess && data != null) {
            CarData.getInstance(mContext).updateCarStatusData(data);

            // 发送本地广播，通知界面更新车辆状态
            Intent broadcast = new Intent(getBroadcastAction());
            broadcast.putExtra(BROADCAST_EXTRA_CAR_STATUS_DATA, data);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
            if (DEBUG) {
                Utils.writeServicesLog(TAG, "车辆状态已更新，发送广播 cid:" + data.cid);
            }
        } else if (DEBUG) {
            Utils.writeServicesLog(TAG, "获取车辆状态失败");
        }
    }

    public static String getBroadcastAction() {
        return BROADCAST_ACTION_CAR_STATUS_DATA;
    }

    /**
     * The status carried by a broadcast of getBroadcastAction(), or null.
     */
    public static CarStatusData getCarStatusData(Intent intent) {
        return intent == null ? null
                : (CarStatusData) intent.getSerializableExtra(BROADCAST_EXTRA_CAR_STATUS_DATA);
    }

    @Override
    protected void onCanceled() {
    }

    public static void actionReschedule(Context context) {
        actionReschedule(context, SERVICE_CLASS);
    }

    public static void actionCancel(Context context) {
        actionCancel(context, SERVICE_CLASS);
    }

    @Override
    protected Class<?> getServiceClass() {
        return SERVICE_CLASS;
    }

    @Override
    protected long getWatchdogDelay() {
        return WATCHDOG_DELAY;
    }

    @Override
    protected String getDebugTag() {
        return TAG;
    }

}
