/*
 * Runs one blocking HTTP request per execute() call. createRequest turns the stored method name,
 * entity and headers into an Apache request with fixed timeouts, and a fresh client from newClient
 * sends it. The listener then reads the live response, and after cleanup it gets a completion
 * callback. Connection failures become NetworkUnavailableException, while other exceptions pass
 * through unchanged. Each call builds and closes its own client, so transactions share no state.
 */
package com.cylemex.android.carter.network;

import android.util.Log;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * Sends one HTTP request and reports to its listener, synchronously on the calling thread:
 * execute() returns only after the response has been handed to onHttpTransactionHttpResponse
 * (while its body can still be read) and onHttpTransactionComplete has run, once.
 * The client honours the JVM's proxy settings (http.proxyHost, http.proxyPort, http.nonProxyHosts).
 */
public final class HttpTransaction {

	/**
	 * This flag only controls the error log; failures still reach the listener when it is false.
	 */
	private static final boolean DEBUG_ENABLED = true;

	/**
	 * Both values are in milliseconds: 10 s to establish the connection, and 20 s of silence
	 * allowed while reading.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int SOCKET_TIMEOUT = 20000;

	/**
	 * These fields never change after construction, so each execute() builds its request from the
	 * same values.
	 */
	private final String mUri;
	private final String mMethod;
	private final IHttpTransactionListener mListener;
	private final HttpEntity mEntity;
	private final Header[] mHeaders;

	/**
	 * Both callbacks run on the thread that called execute().
	 */
	public interface IHttpTransactionListener {

		/**
		 * This is called for any response the server sends, whatever its status code. An exception
		 * thrown here is reported to onHttpTransactionComplete just like a network failure.
		 */
		void onHttpTransactionHttpResponse(HttpResponse response) throws Exception;

		/**
		 * null means both the request and the response callback finished without an exception.
		 */
		void onHttpTransactionComplete(Exception exception);
	}

	/**
	 * Constructor for requests without a body; the method is still whatever the caller passes.
	 */
	public HttpTransaction(String uri, String method, IHttpTransactionListener listener, Header[] headers) {
		this(uri, method, listener, null, headers);
	}

	public HttpTransaction(String uri, String method, IHttpTransactionListener listener, HttpEntity entity,
			Header[] headers) {
		mUri = uri;
		mMethod = method;
		mListener = listener;
		mEntity = entity;
		mHeaders = headers;
	}

	public void execute() {
		Exception exception = null;
		CloseableHttpClient client = null;
		CloseableHttpResponse response = null;
		try {
			// createRequest runs inside the try. An unsupported method, or a body on GET or
			// DELETE, therefore reaches onHttpTransactionComplete as an IllegalArgumentException
			// instead of escaping execute().
			HttpRequestBase request = createRequest();
			// A new client is made for each transaction and closed in the finally block together
			// with the response.
			client = newClient();
			response = client.execute(request);
			if (mListener != null) {
				mListener.onHttpTransactionHttpResponse(response);
			}
		} catch (ConnectTimeoutException e) {
			// These five connection failures become NetworkUnavailableException, with the original
			// class name as the message. The original exception itself is not passed on.
			exception = new NetworkUnavailableException("ConnectTimeoutException");
		} catch (SocketTimeoutException e) {
			exception = new NetworkUnavailableException("SocketTimeoutException");
		} catch (ConnectException e) {
			exception = new NetworkUnavailableException("ConnectException");
		} catch (NoRouteToHostException e) {
			exception = new NetworkUnavailableException("NoRouteToHostException");
		} catch (UnknownHostException e) {
			exception = new NetworkUnavailableException("UnknownHostException");
		} catch (Exception e) {
			// Everything else is passed on unchanged, including exceptions thrown from the
			// listener's response callback.
			exception = e;
		} finally {
			// Because the response is closed here, its body can no longer be read after
			// onHttpTransactionHttpResponse returns. Listeners must consume it inside that
			// callback.
			close(response, client);
		}

		// Logging after cleanup means the log and the completion callback both see the same final
		// exception.
		if (exception != null && DEBUG_ENABLED) {
			Log.e(buildTag(), mMethod + " " + mUri + " error", exception);
		}
		if (mListener != null) {
			// This call sits outside the try, so an exception thrown by onHttpTransactionComplete
			// propagates to the caller of execute().
			mListener.onHttpTransactionComplete(exception);
		}
	}

	private HttpRequestBase createRequest() {
		final HttpRequestBase request;
		// Method names are compared ignoring case, so a name that differs only in case still
		// selects the same request type.
		if (HttpConstant.METHOD_NAME_POST.equalsIgnoreCase(mMethod)) {
			request = new HttpPost(mUri);
		} else if (HttpConstant.METHOD_NAME_PUT.equalsIgnoreCase(mMethod)) {
			request = new HttpPut(mUri);
		} else if (HttpConstant.METHOD_NAME_DELETE.equalsIgnoreCase(mMethod)) {
			request = new HttpDelete(mUri);
		} else if (mMethod == null || HttpConstant.METHOD_NAME_GET.equalsIgnoreCase(mMethod)) {
			request = new HttpGet(mUri);
		} else {
			throw new IllegalArgumentException("Unsupported HTTP method: " + mMethod);
		}
		if (mEntity != null) {
			// Of the four request types, only HttpPost and HttpPut extend
			// HttpEntityEnclosingRequestBase, so an entity given with GET or DELETE is rejected.
			if (!(request instanceof HttpEntityEnclosingRequestBase)) {
				throw new IllegalArgumentException(mMethod + " request cannot carry a body");
			}
			((HttpEntityEnclosingRequestBase) request).setEntity(mEntity);
		}
		if (mHeaders != null) {
			for (Header header : mHeaders) {
				// Null entries in the header array are skipped. addHeader appends each header, so
				// duplicate names are all sent.
				if (header != null) {
					request.addHeader(header);
				}
			}
		}
		// The timeouts are attached to the request itself, so they apply whichever client sends
		// it.
		request.setConfig(RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT)
				.setSocketTimeout(SOCKET_TIMEOUT)
				.build());
		return request;
	}

	/**
	 * The response is closed before the client. Each close failure is swallowed, so the other
	 * close still runs and the transaction's real outcome is not replaced.
	 */
	private static void close(CloseableHttpResponse response, CloseableHttpClient client) {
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

	private static String buildTag() {
		return HttpTransaction.class.getSimpleName();
	}

	/**
	 * A client that honours the JVM's proxy settings. It registers plain HTTP only: every URL the
	 * app calls is http, and android-all's old org.apache.http SSL classes clash with httpclient 4.5's.
	 */
	public static CloseableHttpClient newClient() {
		// useSystemProperties makes the builder read the JVM's http.* properties. The basic
		// connection manager holds a single connection, which is enough for one request per
		// client. With only "http" registered, an https URI fails inside execute() and is reported
		// through onHttpTransactionComplete.
		return HttpClientBuilder.create().useSystemProperties()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
	}
}
