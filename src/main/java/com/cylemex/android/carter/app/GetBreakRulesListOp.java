/*
 * Fetches a user's list of BreakListItemBean entries by GET, appending uid and key query
 * parameters to the configured base URL. onHandleHttpResponse checks the status. Only when the
 * body is recognised as JSON does it hand the body to BreakListItemBean.parseJson, store the list
 * for getData and mark success.
 */
package com.cylemex.android.carter.app;

import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.domain.BreakListItemBean;
import cn.mitenix.kartor.util.MyJsonUtils;

import com.cylemex.android.carter.network.HttpOperation;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class GetBreakRulesListOp extends HttpOperation {
	private ArrayList<BreakListItemBean> mData;

	public ArrayList<BreakListItemBean> getData() {
		return mData;
	}
	
	public GetBreakRulesListOp(String userId,IHttpOperationListener listener) {
		// userId is concatenated without URL encoding, so it must already be URL-safe; a null
		// userId becomes the text null.
		super(WebUrlConfig.SQUARE_BREAK_LIST_URL+"uid="+userId+"&key="+"YOUR_API_KEY", "GET", listener, null);
	}

	@Override
	protected HttpEntity createHttpRequestEntity() throws Exception {
		return null;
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
			// A non-JSON body is not treated as an error: the method returns normally with mData
			// null and isSuccess unchanged.
			if(MyJsonUtils.isJsonString(result)){
				mData = BreakListItemBean.parseJson(result);
				// JSON that parseJson cannot turn into a list is reported with the raw reply text.
				if (mData == null) {
					throw new Exception("解析数据失败：" + result);
				}
				mOperationResult.isSuccess = true;
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
}
