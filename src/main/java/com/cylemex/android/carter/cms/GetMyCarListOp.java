/*
 * Requests one user's car list by sending the JSON body {"uid": userId} and parses the UTF-8 JSON
 * reply into MyCarBean objects. The message type depends on the user type held in UserData for the
 * same Context. The raw reply text is also handed to MyCarsUtils before it is parsed.
 */
package com.cylemex.android.carter.cms;

import android.content.Context;

import cn.obnotra.iov.app.sys.UserData;
import cn.mitenix.kartor.domain.MyCarBean;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;
import cn.mitenix.kartor.util.MyCarsUtils;

import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import java.util.ArrayList;

import org.json.JSONStringer;

public final class GetMyCarListOp extends CmsSocketResultOperation<ArrayList<MyCarBean>> {
    private final Context mContext;
    private final String mUserId;

    public GetMyCarListOp(Context context, String userId, CmsSocketOperationListener listener) {
        super(listener);
        mContext = context;
        mUserId = userId;
    }

    @Override
    protected byte[] createRequestData() throws Exception {
        JSONStringer j = new JSONStringer();
        j.object();
        j.key("uid");
        j.value(mUserId);
        j.endObject();
        String jsonBodyStr = j.toString();
        int msgType;
        // Type 1208 is used when isTypePingAn is true, otherwise 184. LoginOp stores the user type
        // before it starts this operation, so the right type is chosen there.
        if(UserData.getInstance(mContext).isTypePingAn()){
            msgType = 1208;
        } else {
            msgType = 184;
        }
        return CmsUtils.createStringRequestPacket(msgType, jsonBodyStr);
    }

    @Override
    protected void onHandleResponse(byte[] responseData) throws Exception {
        if (responseData != null){
            Message queryContrailBack = MessageUtil.toObject(responseData);
            String json = new String(queryContrailBack.getBody(), "UTF-8");
            // The JSON is stored before parsing, so the new text is kept even if parseJson then
            // throws.
            MyCarsUtils.setCarListJsonData(json);
            final ArrayList<MyCarBean> carList = MyCarBean.parseJson(json);
            // Success is set for every non-null response, whatever parseJson returns.
            setResult(carList);
            getOperationResult().isSuccess = true;
        }
    }
}
