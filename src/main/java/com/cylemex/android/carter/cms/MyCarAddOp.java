/*
 * Registers a car for a user by writing the fields of a MyCarBean as JSON, with four string fields
 * sent as integers. The message type is chosen by user type. The reply's code, the new car id and
 * the user type come back in an AddCarResult. Success on the operation only means a reply was
 * parsed; ret tells whether the car was added.
 */
package com.cylemex.android.carter.cms;

import android.content.Context;

import cn.obnotra.iov.app.sys.UserData;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.Utils;

import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import org.json.JSONObject;
import org.json.JSONStringer;

public final class MyCarAddOp extends CmsSocketResultOperation<MyCarAddOp.AddCarResult> {
    private final Context mContext;
    private String mUid;
    private MyCarBean mMyCarBean;

    public MyCarAddOp(Context context, MyCarBean carBean, String userId, CmsSocketOperationListener listener) {
        super(listener);
        mContext = context;
        mUid = userId;
        mMyCarBean = carBean;
    }

    @Override
    protected byte[] createRequestData() throws Exception {
        JSONStringer j = new JSONStringer();
        j.object();
        j.key("uid");
        j.value(mUid);
        j.key("cty");
        j.value(mMyCarBean.getCty());
        j.key("tmp");
        j.value(mMyCarBean.getTmp());
        j.key("pla");
        j.value(mMyCarBean.getPla());
        j.key("vin");
        j.value(mMyCarBean.getVin());
        j.key("eno");
        j.value(mMyCarBean.getEno());
        j.key("dno");
        j.value(mMyCarBean.getDno());
        j.key("mid");
        j.value(mMyCarBean.getMid());
        j.key("chk");
        j.value(mMyCarBean.getChk());
        j.key("ali");
        j.value(mMyCarBean.getAli());
        j.key("lti");
        // lti, lst, nxt and bti are held as strings in the bean but sent as integers. An empty
        // value becomes 0 and "30" becomes 30, while non-numeric text throws NumberFormatException
        // out of createRequestData.
        int lti = 0;
        if (!Utils.isStrEmpty(mMyCarBean.getLti())) {
            lti = Integer.parseInt(mMyCarBean.getLti());
        }
        j.value(lti);
        j.key("lst");
        j.value(Utils.isStrEmpty(mMyCarBean.getLst()) ? 0 : Integer.parseInt(mMyCarBean.getLst()));
        j.key("nxt");
        j.value(Utils.isStrEmpty(mMyCarBean.getNxt()) ? 0 : Integer.parseInt(mMyCarBean.getNxt()));
        j.key("ins");
        j.value(mMyCarBean.getIns());
        j.key("bti");
        int bti = 0;
        if (!Utils.isStrEmpty(mMyCarBean.getBti())) {
            bti = Integer.parseInt(mMyCarBean.getBti());
        }
        j.value(bti);
        j.key("sys");
        // sys is always sent as 2.
        j.value(2L);
        j.endObject();
        String jsonBodyStr = j.toString();

        int msgType;
        // Type 1206 is used when isTypePingAn is true, otherwise 182.
        if(UserData.getInstance(mContext).isTypePingAn()){
            msgType = 1206;
        } else {
            msgType = 182;
        }
        return CmsUtils.createStringRequestPacket(msgType, jsonBodyStr);
    }

    @Override
    protected void onHandleResponse(byte[] responseData) throws Exception {
        if (responseData != null) {
            Message queryContrailBack = MessageUtil.toObject(responseData);
            String json = new String(queryContrailBack.getBody(), "UTF-8");
            JSONObject resultObj = new JSONObject(json);
            AddCarResult result = new AddCarResult();
            // getInt throws JSONException when ret is missing, so such a reply ends in an
            // exception rather than a result.
            result.ret = resultObj.getInt("ret");
            // cid and utp are read only when ret is 0. On any other code, cid stays null and
            // userType stays 0.
            if (result.ret == 0) {
                result.cid = resultObj.getString("cid");
                // utp is optional; without it, userType keeps its default of 0.
                if (resultObj.has("utp")) {
                    result.userType = resultObj.getInt("utp");
                }
            }
            setResult(result);
            getOperationResult().isSuccess = true;
        }
    }

    /**
     * ret is the server code, where 0 leads to reading cid, the new car id, and userType, taken
     * from utp when it is present.
     */
    public static class AddCarResult {
        public int ret;

        public String cid;
        public int userType;
    }
}
