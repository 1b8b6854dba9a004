package cn.mitenix.kartor.util.http;

import android.content.Context;
import android.util.Log;

import java.nio.charset.Charset;

import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

import com.cylemex.android.carter.network.HttpTransaction;

/**
 * 简单的同步 HTTP 请求, for worker threads. The client honours the JVM's proxy settings
 * (http.proxyHost, http.proxyPort, http.nonProxyHosts).
 */
public class HttpClient {

	private static final String TAG = "HttpClient";

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int SOCKET_TIMEOUT = 20000;

	/**
	 * The context is not needed for a plain request; callers pass their activity.
	 */
	public HttpClient(Context context) {
	}

	/**
	 * GETs url and returns the body decoded as UTF-8 (or the charset the server names). Any
	 * failure (network error, a status other than 200) returns "", never null, so the result can
	 * go straight to a JSON parser.
	 */
	public String doGet(String url) {
		CloseableHttpClient client = null;
		CloseableHttpResponse response = null;
		try {
			HttpGet request = new HttpGet(url);
			request.setConfig(RequestConfig.custom()
					.setConnectTimeout(CONNECT_TIMEOUT)
					.setSocketTimeout(SOCKET_TIMEOUT)
					.build());
			client = HttpTransaction.newClient();
			response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK || response.getEntity() == null) {
				Log.w(TAG, "GET " + url + " status " + status);
				return "";
			}
			return EntityUtils.toString(response.getEntity(), Charset.forName("UTF-8"));
		} catch (Exception e) {
			Log.w(TAG, "GET " + url + " failed", e);
			return "";
		} finally {
			if (response != null) {
				try {
					response.close();
				} catch (Exception e) {// ignore
				}
			}
			if (client != null) {
				try {
					client.close();
				} catch (Exception e) {// ignore
				}
			}
		}
	}
}
