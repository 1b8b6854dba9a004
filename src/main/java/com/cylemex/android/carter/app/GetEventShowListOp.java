/*
 * Loads the list of event items to show for a user and app package by GET, filling uid, the
 * package name taken from the Context and utp into the URL template. The reply is parsed into the
 * EventShowList wrapper. Only when it parses and its code is 200 is the inner list stored in mData
 * and success set. Each EventShow is Serializable, and its type field decides whether it counts as
 * an info item or an activity.
 */
package com.cylemex.android.carter.app;

import android.content.Context;

import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.util.MyJsonUtils;

import com.cylemex.android.carter.network.HttpOperation;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class GetEventShowListOp extends HttpOperation {
    /**
     * Wrapper matching the reply JSON; code is the server's own status, checked separately from
     * the HTTP status.
     */
    public static final class EventShowList {
        public int code;
        public int count;
        public ArrayList<EventShow> list;
    }
    
    public static final class EventShow implements Serializable {
        private static final long serialVersionUID = 4472882583826572971L;
        public String id;
        public String url;
        public String img;
        /**
         * Defaults to -1, so an item without a type field matches neither isTypeInfo (0) nor
         * isTypeActivity (1).
         */
        public int type = -1;
        
        public boolean isTypeInfo() {
            return type == 0;
        }
        
        public boolean isTypeActivity() {
            return type == 1;
        }
    }
    
	private ArrayList<EventShow> mData;

	public ArrayList<EventShow> getData() {
		return mData;
	}

	public GetEventShowListOp(IHttpOperationListener listener,
			String uid, Context context, int utp) {
	    // uid must be non-null; context is used only to read the package name at construction
	    // time.
	    super(WebUrlConfig.APP_GET_EVENT_SHOW_LIST_URL
	    		.replace("@uid", uid)
	    		.replace("@pkg", context.getPackageName())
	    		.replace("@utp", String.valueOf(utp)), "GET", listener, null);
	}
	
	@Override
	protected void onHandleHttpResponse(HttpResponse response) throws Exception {
		try {
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				throw new Exception("发生服务器错误："
						+ response.getStatusLine().getReasonPhrase());
			}
			String result = EntityUtils.toString(response.getEntity(),
					HTTP.UTF_8);
			EventShowList resultData = (EventShowList) MyJsonUtils.jsonToBean(result, EventShowList.class);
			// A null bean or a code other than 200 ends normally with isSuccess false, whereas
			// code 200 with no list throws.
			if (resultData != null && resultData.code == 200) {
			    mData = resultData.list;
			    if (mData == null) {
                    throw new Exception("解析数据失败：" + result);
                }
			    mOperationResult.isSuccess = true;
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
    @Override
    protected HttpEntity createHttpRequestEntity() throws Exception {
        return null;
    }

}
