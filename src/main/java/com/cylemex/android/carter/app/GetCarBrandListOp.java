/*
 * Downloads the list of car brands with a parameterless GET to the configured endpoint. After a
 * 200 status, the body is printed to standard output. When the body is recognised as JSON,
 * CarBrandBean.brandJson parses it into the list returned by getData, and the operation is marked
 * successful.
 */
package com.cylemex.android.carter.app;

import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.domain.CarBrandBean;
import cn.mitenix.kartor.util.MyJsonUtils;

import com.cylemex.android.carter.network.HttpOperation;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class GetCarBrandListOp extends HttpOperation {
	
	private ArrayList<CarBrandBean> mData;

	public ArrayList<CarBrandBean> getData() {
		return mData;
	}

	public GetCarBrandListOp(IHttpOperationListener listener) {
		super(WebUrlConfig.GET_CAR_BRAND_LIST, "GET", listener, null);
	}

	@Override
	protected HttpEntity createHttpRequestEntity() throws Exception {
		return null;
	}

	@Override
	protected void onHandleHttpResponse(HttpResponse response)
			throws Exception {
		try {
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				throw new Exception("发生服务器错误："
						+ response.getStatusLine().getReasonPhrase());
			}
			String result = EntityUtils.toString(response.getEntity(),
					HTTP.UTF_8);
			System.out.println("返回数据======="+result);
			// Non-JSON bodies fall through silently: no exception is thrown, mData stays null and
			// isSuccess is not set.
			if(MyJsonUtils.isJsonString(result)){
				mData = CarBrandBean.brandJson(result);
				// A JSON body that brandJson cannot turn into a list is reported as a parse
				// failure carrying the raw text.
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
