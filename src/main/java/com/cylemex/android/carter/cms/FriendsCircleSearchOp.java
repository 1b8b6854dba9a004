/*
 * Searches circles by name for a user, one page at a time, sending gna, uid and page as JSON under
 * message id 0x70. The reply body is read as a JSON array of circles. Each circle becomes a
 * GroupBean holding its gid and gna, and the resulting list is the operation's result.
 */
package com.cylemex.android.carter.cms;

import cn.mitenix.kartor.domain.GroupBean;
import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.cms.CmsSocketOperation;
import com.cylemex.android.carter.network.cms.CmsSocketResultOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 所有圈子查询
 *
 */
public class FriendsCircleSearchOp extends CmsSocketResultOperation<ArrayList<GroupBean>> {
    private String mCircleName;
    private String mUserId;
    private int mPage;

    public FriendsCircleSearchOp(final String circleName, final String userId, final int page, final CmsSocketOperationListener listener) {
        super(listener);
        mCircleName = circleName;
        mUserId = userId;
        mPage = page;
    }

    @Override
    protected byte[] createRequestData() throws Exception {
        JSONStringer sendJson = new JSONStringer();
        sendJson.object();

        sendJson.key("gna");
        sendJson.value(mCircleName);

        sendJson.key("uid");
        sendJson.value(mUserId);

        sendJson.key("page");
        sendJson.value(mPage);

        sendJson.endObject();

        String requestData = sendJson.toString();

        return CmsUtils.createStringRequestPacket(0x70, requestData);
    }

    @Override
    protected void onHandleResponse(byte[] responseData) throws Exception {
        if (responseData != null) {
            Message messageBack = MessageUtil.toObject(responseData);
            String json = new String(messageBack.getBody(), "UTF-8");
            ArrayList<GroupBean> list = getGroupList(json);
            setResult(list);
            // Success is set for every non-null reply that parses, including one that yields an
            // empty list.
            getOperationResult().isSuccess = true;
        }
    }

    private ArrayList<GroupBean> getGroupList(String json) throws Exception {
        ArrayList<GroupBean> list = new ArrayList<GroupBean>();
        // Bodies shorter than 10 characters are treated as empty without parsing; for example,
        // "[]" gives an empty list. A longer body must be a valid JSON array.
        if (json != null && json.length() >= 10) {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                GroupBean bean = new GroupBean();
                // getString throws if an element lacks gid or gna, which aborts the whole parse
                // and the handling of the reply.
                bean.setGroupId(obj.getString("gid"));
                bean.setGroupName(obj.getString("gna"));
                list.add(bean);
            }
        }
        return list;
    }
}
