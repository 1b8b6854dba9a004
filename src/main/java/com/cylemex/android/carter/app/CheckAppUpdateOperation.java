/*
 * Asks the server whether a newer app version exists through a GET whose URL is filled from a
 * template in the constructor, including the current time in whole seconds. onHandleHttpResponse
 * logs the raw reply when DEBUG_ENABLED is set and parses it into CheckResult. It stores that
 * result in mData for getData. isSuccess is set whenever the body parses, regardless of the values
 * inside, so it does not by itself say whether an update is available; that is read from the
 * CheckResult fields.
 */
package com.cylemex.android.carter.app;

import android.util.Log;

import cn.mitenix.kartor.config.WebUrlConfig;
import cn.mitenix.kartor.util.MyJsonUtils;

import com.cylemex.android.carter.network.HttpOperation;

import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class CheckAppUpdateOperation extends HttpOperation {
    /**
     * Compile-time constant true, so both debug log calls always run.
     */
    private static final boolean DEBUG_ENABLED = true;
    
	private static String buildTag() {
		return CheckAppUpdateOperation.class.getSimpleName();
	}

	/**
	 * Every field is a string taken as-is from the reply JSON.
	 */
	public static final class CheckResult {
		public String os;
		public String ver;
		public String ver_code;
		public String des;
		public String url;
		public String tips;
		public String utime;
	}
	private CheckResult mData;

	public CheckResult getData() {
		return mData;
	}

	public CheckAppUpdateOperation(IHttpOperationListener listener,
			String uid, int versonCode, String packageName, int utp) {
		// A null uid becomes an empty string, but packageName must be non-null. The @time value is
		// epoch milliseconds divided by 1000 with integer division, e.g. 1700000000123 ms gives
		// 1700000000.
		super(WebUrlConfig.APP_VERSION_UPDATE_URL
				.replace("@pkg", packageName)
				.replace("@uid", uid == null ? "" : uid)
				.replace("@utp", String.valueOf(utp))
				.replace("@time",
						String.valueOf(new Date().getTime() / 1000))
				.replace("@ver", String.valueOf(versonCode)), "GET", listener, null);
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
			// UTF-8 is only the fallback charset used when the entity declares none.
			String result = EntityUtils.toString(response.getEntity(),
					HTTP.UTF_8);
			if (DEBUG_ENABLED) Log.d(buildTag(), "result:" + result);
			mData = (CheckResult) MyJsonUtils.jsonToBean(result, CheckResult.class);
			if (mData == null) {
				throw new Exception("解析数据失败：" + result);
			}
			mOperationResult.isSuccess = true;
		} catch (Exception e) {
			// Logs and then rethrows, so the base class still sees the failure.
			if (DEBUG_ENABLED) Log.e(buildTag(), "Exception", e);
			throw e;
		}
	}
}
