/*
 * Base class for one HTTP request: a subclass supplies the request body and parses the response,
 * and this class runs the transaction and reports the end to a listener. start or retry builds an
 * HttpTransaction with this object as its callback. Any exception thrown while building or
 * executing it is routed into onHttpTransactionComplete, which records the error in the shared
 * OperationResult. startThreaded runs start on a background pool and marks the operation so that
 * the final listener call is posted to the main thread instead of made on the worker.
 */
package com.cylemex.android.carter.network;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public abstract class HttpOperation implements HttpTransaction.IHttpTransactionListener {

	/**
	 * Besides letters and digits, Uri.encode keeps these characters as they are and
	 * percent-encodes all others, so a space becomes %20 while an existing %20 stays intact
	 * because % is allowed.
	 */
	private static final String ALLOWED_URI_CHARS = "@#&=$*+-_.,;:!?()/~'%[]";

	private static final boolean DEBUG_ENABLED = true;

	private static final boolean sNeedSimulateException = false;

	private static final Handler sHandler;

	private static final ThreadFactory sThreadFactory;

	private static final ExecutorService sExecutorService;

	private final String mUri;

	private final String mMethod;
	private final Header[] mHeaders;
	private final IHttpOperationListener mListener;
	protected final OperationResult mOperationResult;

	/**
	 * Set only by startThreaded; decides whether completion is posted to the main looper.
	 */
	private boolean mIsThreaded;

	public interface IHttpOperationListener {
		public void onHttpOperationComplete(HttpOperation operation);
	}

	public final OperationResult getOperationResult() {
		return mOperationResult;
	}

	public HttpOperation(String baseUri, String method, IHttpOperationListener listener, Header[] header) {
		mHeaders = header;
		mMethod = method;
		mUri = Uri.encode(baseUri, ALLOWED_URI_CHARS);
		mListener = listener;
		mOperationResult = new OperationResult();
	}

	public final void start() {
		try {

			final HttpEntity requestEntity = this.createHttpRequestEntity();
			final HttpTransaction transaction;
			// A null entity means a request without a body, so the constructor without an entity
			// is used.
			if (requestEntity == null) {
				transaction = new HttpTransaction(mUri, mMethod, this, mHeaders);
			} else {
				transaction = new HttpTransaction(mUri, mMethod, this, requestEntity, mHeaders);
			}
			transaction.execute();
		} catch (Exception e) {
			if (DEBUG_ENABLED) {
				Log.d(buildTag(), "HttpOperation Exception:"+e);
			}

			this.onHttpTransactionComplete(e);
		}
	}
	/**
	 * Runs the same request again with replacement headers, building a fresh entity and
	 * transaction each time.
	 */
	protected final void retry(Header[] retryHeader) {
		try {

			final HttpEntity requestEntity = this.createHttpRequestEntity();
			final HttpTransaction transaction;
			if (requestEntity == null) {
				transaction = new HttpTransaction(mUri, mMethod, this, retryHeader);
			} else {
				transaction = new HttpTransaction(mUri, mMethod, this, requestEntity, retryHeader);
			}
			transaction.execute();
		} catch (Exception e) {
			if (DEBUG_ENABLED) {
				Log.d(buildTag(), "HttpOperation Exception:"+e);
			}

			this.onHttpTransactionComplete(e);
		}
	}

	public final void startThreaded() {
		mIsThreaded = true;
		sExecutorService.execute(new Runnable() {
			public void run() {
				start();
			}
		});
	}

	@Override
	public void onHttpTransactionHttpResponse(final HttpResponse response) throws Exception {
		this.onHandleHttpResponse(response);
	}

	@Override
	public void onHttpTransactionComplete(final Exception exception) {
		if (exception != null) {
			this.onHttpOperationError(exception);
		}

		// Threaded runs finish on a pool thread, so the listener is posted to the main looper;
		// otherwise it is called on the thread that ran start.
		if (mIsThreaded) {
			sHandler.post(new Runnable() {
				public void run() {
					completeOperation();
				}
			});
		} else {
			completeOperation();
		}
	}
	

	private void completeOperation() {
		if (mListener != null) {
			mListener.onHttpOperationComplete(HttpOperation.this);
		}
	}

	protected abstract HttpEntity createHttpRequestEntity() throws Exception;

	protected abstract void onHandleHttpResponse(HttpResponse response) throws Exception;

	/**
	 * Marks the result failed and keeps the exception message, which may be null.
	 */
	protected void onHttpOperationError(Exception exception) {
		mOperationResult.isSuccess = false;
		mOperationResult.errorMessage = exception.getMessage();
	}

	private static String buildTag() {
		return HttpOperation.class.getSimpleName();
	}

	private static final class SimpleThreadFactory implements ThreadFactory {
		@Override
		public Thread newThread(final Runnable r) {
			final Thread thread = new Thread(r);
			thread.setPriority(Thread.MIN_PRIORITY);
			return thread;
		}
	}

	static {
		sHandler = new Handler(Looper.getMainLooper());
		sThreadFactory = new SimpleThreadFactory();
		sExecutorService = Executors.newCachedThreadPool(sThreadFactory);
	}
}
