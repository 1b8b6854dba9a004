/*
 * Reports a first app launch to the CMS server as a JSON object holding the user id, coordinates,
 * province, city and product fields, packed by CmsUtils under message id 0xa4. Before building
 * that body, createRequestData starts a reverse-geocoding lookup whose listener writes province
 * and city into the pro and cit fields. onHandleResponse marks the operation successful only when
 * the reply's ret reads as 0.
 */
package com.cylemex.android.carter.cms;

import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.app.GetGeocoderAddressOp;
import com.cylemex.android.carter.network.HttpOperation;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.util.MyTextUtils;
import com.cylemex.android.carter.weather.GetWeatherDataJuheOperation;
import com.cylemex.android.util.location.CoordinateType;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 首次打开app服务
 */

public final class AppTongJiFirstUseOp extends CmsSocketOperation {
    private String uid;
    private double lng;
    private double lat;
    private String pro;
    private String cit;
    private String pid;
    private String ver;
    private String pty;
    private String pak;

    private CoordinateType coordinateType;

    public AppTongJiFirstUseOp(String uid, double lng, double lat, CoordinateType coordinateType, String pid, String ver, String pty, String pak, CmsSocketOperationListener listener) {
        super(listener);
        this.uid = uid;
        this.lng = lng;
        this.lat = lat;
        this.coordinateType = coordinateType;
        this.pid = pid;
        this.ver = ver;
        this.pty = pty;
        this.pak = pak;
    }

    @Override
    protected byte[] createRequestData() throws Exception {
        // The listener copies province and city only when the lookup reports success; on failure
        // pro and cit keep their current values, which the blank checks below then replace with a
        // placeholder.
        GetGeocoderAddressOp getGeocoderAddressOp = new GetGeocoderAddressOp(lng, lat, coordinateType, new HttpOperation.IHttpOperationListener() {
            @Override
            public void onHttpOperationComplete(HttpOperation operation) {
                if (operation.getOperationResult().isSuccess) {
                    GetWeatherDataJuheOperation.GeocoderAddress data = ((GetGeocoderAddressOp) operation).getData();
                    pro = data.result.addressComponent.province;
                    cit = data.result.addressComponent.city;
                }
            }
        });
        // start() is called before the JSON is built, and the body reads pro and cit as they stand
        // at the moment each is written.
        getGeocoderAddressOp.start();
        JSONStringer stringer = new JSONStringer();
        stringer.object();

        stringer.key("uid");
        stringer.value(uid);

        stringer.key("lng");
        stringer.value(lng);

        stringer.key("lat");
        stringer.value(lat);

        stringer.key("pro");
        if (MyTextUtils.isBlank(pro)) {
            // The placeholder 未知 (unknown) is written back into the field, so the field is no
            // longer blank on any later call on this instance.
            pro = "未知";
        }
        stringer.value(pro);

        stringer.key("cit");
        if (MyTextUtils.isBlank(cit)) {
            cit = "未知";
        }
        stringer.value(cit);

        stringer.key("pid");
        stringer.value(pid);

        stringer.key("pst");
        // A constant 2, sent as a long on every request.
        stringer.value(2L);

        stringer.key("ver");
        stringer.value(ver);

        stringer.key("pty");
        stringer.value(pty);

        stringer.key("pak");
        stringer.value(pak);

        stringer.endObject();

        String requestData = stringer.toString();
        return CmsUtils.createStringRequestPacket(0xa4, requestData);
    }

    @Override
    protected void onHandleResponse(byte[] responseData) throws Exception {
        boolean isSuccess = false;
        if (responseData != null) {
            try {
                Message messageBack = MessageUtil.toObject(responseData);
                String json = new String(messageBack.getBody(), "UTF-8");
                JSONObject transferResultObj = new JSONObject(json);
                // ret is read with get and turned into text, so a numeric 0 and the string "0"
                // both count as success. A missing ret or an unparsable body throws, the empty
                // catch absorbs it, and isSuccess stays false.
                String resultStr = String.valueOf(transferResultObj.get("ret"));

                if ("0".equals(resultStr)) {
                    isSuccess = true;
                }
            } catch (Exception e) {
            }
        }

        // A null response also arrives here with isSuccess false.
        getOperationResult().isSuccess = isSuccess;
    }

    @Override
    protected void onReset() {
    }
}
