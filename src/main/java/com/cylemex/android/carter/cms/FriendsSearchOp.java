/*
 * Searches users by nickname for the add-friend flow, one page at a time, sending uid, nna and
 * page as JSON under message id 0x6f. The reply holds a uids array, and each entry becomes a
 * Friend. Before the list is stored as the result, each friend's user name, nickname and sex are
 * written to the local user-info store through DbUtilsUserInfo, keyed by the friend's uid.
 */
package com.cylemex.android.carter.cms;

import android.content.ContentValues;

import cn.mitenix.kartor.db.DbUtilsUserInfo;
import cn.mitenix.kartor.domain.Friend;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * add friend query op
 *
 */
public final class FriendsSearchOp extends CmsSocketResultOperation<ArrayList<Friend>> {
    private String mNickName;
    private String mUserId;
    private int mPage;

    public FriendsSearchOp(final String userId, final String nickName, final int page, final CmsSocketOperationListener listener) {
        super(listener);
        mUserId = userId;
        mNickName = nickName;
        mPage = page;
    }

    @Override
    protected byte[] createRequestData() throws Exception {
        JSONStringer sendJson = new JSONStringer();
        sendJson.object();

        sendJson.key("uid");
        sendJson.value(mUserId);

        sendJson.key("nna");
        sendJson.value(mNickName);

        sendJson.key("page");
        sendJson.value(mPage);

        sendJson.endObject();

        String requestData = sendJson.toString();
        return CmsUtils.createStringRequestPacket(0x6f, requestData);
    }

    @Override
    protected void onHandleResponse(byte[] responseData) throws Exception {
        if (responseData != null) {
            Message messageBack = MessageUtil.toObject(responseData);
            String json = new String(messageBack.getBody(), "UTF-8");
            ArrayList<Friend> list = parseJson(json);
            // Only user name, nickname and sex are written. The uid is passed as the key to
            // updateUserInfo and is not part of the written values.
            for (Friend friend : list) {
                String fId = friend.getuId();
                ContentValues initialValues = new ContentValues();
                initialValues.put("username", friend.getUserName());
                initialValues.put("nickname", friend.getNickName());
                initialValues.put("sex", friend.getSex());
                DbUtilsUserInfo.updateUserInfo(fId, initialValues);
            }
            setResult(list);
            getOperationResult().isSuccess = true;
        }
    }

    private ArrayList<Friend> parseJson(String json) throws Exception {
        ArrayList<Friend> list = new ArrayList<Friend>();
        // Bodies shorter than 10 characters yield an empty list, with no parsing and no database
        // writes. A longer body must be an object containing uids, or getJSONArray throws.
        if (json != null && json.length() >= 10) {
            JSONObject jsonobj = new JSONObject(json);
            JSONArray jsonObjs = jsonobj.getJSONArray("uids");
            for (int i = 0; i < jsonObjs.length(); i++) {
                Friend bean = new Friend();
                JSONObject jsonBean = jsonObjs.getJSONObject(i);
                // optString turns missing fields into empty strings, so a partial entry still
                // produces a Friend.
                bean.setuId(jsonBean.optString("uid"));
                bean.setUserName(jsonBean.optString("una"));
                bean.setSex(jsonBean.optString("sex"));
                bean.setNickName(jsonBean.optString("nna"));
                list.add(bean);
            }
        }
        return list;
    }
}
