/*
 * Fetches the live status of one car by sending uid and cid as JSON under message id 0xb0. The
 * reply is logged, mapped by MyJsonUtils onto CarStatusData and stamped with the requested car id.
 * CarStatusData carries engine, network, GPS, fuel, mileage and speed readings plus a list of
 * per-car locations, and its helpers turn status codes into booleans.
 */
package com.cylemex.android.carter.cms;

import android.util.Log;

import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.MyJsonUtils;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONStringer;

public final class GetCarStatusDataOp extends CmsSocketResultOperation<GetCarStatusDataOp.CarStatusData> {
    private final String mUserId;
    private final String mCarId;

    public GetCarStatusDataOp(final String userId, final String carId, final CmsSocketOperationListener listener) {
        super(listener);

        mUserId = userId;
        mCarId = carId;
    }

    @Override
    protected byte[] createRequestData() throws Exception {
        JSONStringer stringer = new JSONStringer();
        stringer.object();

        stringer.key("uid");
        stringer.value(mUserId);

        stringer.key("cid");
        stringer.value(mCarId);

        stringer.endObject();

        String requestData = stringer.toString();
        return CmsUtils.createStringRequestPacket(0xb0, requestData);
    }

    @Override
    protected void onHandleResponse(byte[] responseData) throws Exception {
        if (responseData != null) {
            Message queryContrailBack = MessageUtil.toObject(responseData);
            String json = new String(queryContrailBack.getBody(), "UTF-8");

            Log.d("GetCarStatusDataOp", json);

            CarStatusData data = (CarStatusData) MyJsonUtils.jsonToBean(json,
                    CarStatusData.class);
            if (data != null) {
                // The car id comes from the request rather than the reply, so the result always
                // names the car that was asked about. A null bean leaves the operation with
                // neither a result nor success.
                data.cid = mCarId;
                setResult(data);
                getOperationResult().isSuccess = true;
            }
        }
    }

    public static class CarStatusData implements Serializable {
        private static final long serialVersionUID = 1093330260471027105L;

        /**
         * Readings start at -1. The boolean helpers compare against exactly 1, so -1 or any other
         * code reads as false.
         */
        public int cnd = -1;//车辆状况检测
        public int drc = -1;//行车状态
        public int gprs = -1;//网络状态(1:在线)
        public int gps = -1;//GPS状态(1:正常)
        public float lve = -1.0f;//剩余油量
        public float mile = -1.0f;//里程
        public int rpm = -1;//发动机转速
        public int run = -1;//引擎状态
        public float spe = -1.0f;//车速
        public String cid;
        /**
         * Per-car locations, each tagged with its cid, which getCarLocation searches.
         */
        public ArrayList<CarLocation> cpsn;

        public boolean isRunning() {
            return run == 1;
        }

        public boolean isGprsOn() {
            return gprs == 1;
        }

        public boolean isGpsOn() {
            return gps == 1;
        }

        /**
         * Returns the first entry whose cid equals the argument, or else a new CarLocation that
         * holds only that cid, with lat, lng and run at -1. For example, with entries for cars A
         * and B, getCarLocation("B") returns B's entry. getCarLocation(null) or an id not in the
         * list returns the new placeholder. Null entries and entries with a null cid are skipped.
         */
        public CarLocation getCarLocation(String cid) {
            CarLocation location = new CarLocation();
            location.cid = cid;
            if (cpsn != null) {
                for (CarLocation tempLocation : cpsn) {
                    if (tempLocation != null) {
                        String tempCid = tempLocation.cid;
                        if (tempCid != null && cid != null && tempCid.equals(cid)) {
                            location = tempLocation;
                            break;
                        }
                    }
                }
            }
            return location;
        }

        public static class CarLocation implements Serializable {
            private static final long serialVersionUID = 7178199386444694038L;
            public String cid;
            public double lat = -1.0d;
            public double lng = -1.0d;
            public int run = -1;//引擎状态

            public boolean isRunning() {
                return run == 1;
            }
        }
    }
}
