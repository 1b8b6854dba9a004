/*
 * Base class for one request over a CMS socket: a subclass builds the request bytes and handles
 * the reply, and this class runs a CmsSocketTransaction and tells a listener when it ends. The
 * constructor creates the transaction once as not long-lived, and each start reuses it. Any
 * exception from building the request reaches onTransactionComplete, which records it in the
 * OperationResult. startThreaded runs start on a low-priority pool and posts the listener call to
 * the main thread. cancel closes the socket and resets state through reset and the subclass hook
 * onReset.
 */
package com.cylemex.android.carter.network.cms;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.mitenix.kartor.message.Message;
import cn.mitenix.kartor.util.MessageUtil;

import com.cylemex.android.carter.network.OperationResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class CmsSocketOperation implements CmsSocketTransaction.CmsSocketTransactionListener {

	private static final boolean DEBUG_ENABLED = true;

	private static final boolean sNeedSimulateException = false;

	private static final Handler sHandler;

	private static final ThreadFactory sThreadFactory;

	private static final ExecutorService sExecutorService;

	private final CmsSocketOperationListener mListener;
	private OperationResult mOperationResult;

	private boolean mIsThreaded;

	private boolean isReseted;

	private final CmsSocketTransaction mTransaction;

	public interface CmsSocketOperationListener {
		public void onOperationComplete(CmsSocketOperation operation);
	}

	public final OperationResult getOperationResult() {
		return mOperationResult;
	}

	public CmsSocketOperation(CmsSocketOperationListener listener) {
		this(listener, 0, true);
	}

	public CmsSocketOperation(CmsSocketOperationListener listener, boolean needResponse) {
		this(listener, 0, needResponse);
	}

	/**
	 * A timeout below 1 makes the transaction use its default read timeout; needResponse false
	 * sends without waiting for a reply.
	 */
	public CmsSocketOperation(CmsSocketOperationListener listener, int timeout, boolean needResponse) {
		mListener = listener;
		mOperationResult = new OperationResult();
		mTransaction = new CmsSocketTransaction(this, false, timeout, needResponse);
		isReseted = true;
	}

	public final void startThreaded() {
		mIsThreaded = true;
		sExecutorService.execute(new Runnable() {
			public void run() {
				start();
			}
		});
	}

	public final void start() {
		try {
			if (!isReseted) {
				reset();
				isReseted = false;
			}
			mTransaction.execute(createRequestData());

		} catch (Exception e) {
			Log.e(buildTag(), "start error", e);

			this.onTransactionComplete(e);
		}
	}

	public void cancel() {
		if (mTransaction != null) {
			mTransaction.close();
		}
		reset();
	}
	/**
	 * Replaces the result object instead of clearing it, so a caller still holding the old
	 * OperationResult keeps the old values.
	 */
	private void reset() {
		onReset();
		mOperationResult = new OperationResult();
		isReseted = true;
	}

	protected abstract void onReset();

	/**
	 * The frame is parsed only to print its body as UTF-8; the subclass receives the raw bytes
	 * unchanged, and any exception thrown here reaches the transaction's execute, which reports it
	 * as the failure.
	 */
	@Override
	public void onTransactionResponse(final byte[] data) throws Exception {

		Message message = MessageUtil.toObject(data);
		byte[] _body = message.getBody();
		String _string = new String(_body, "UTF-8");
		System.out.println("返回数据===" + _string);
		this.onHandleResponse(data);
	}

	@Override
	public void onTransactionComplete(final Exception exception) {
		if (exception != null) {
			this.onOperationError(exception);
		}

		// Same rule as in the HTTP operation: only startThreaded moves the listener call onto the
		// main looper, otherwise it runs on the calling thread.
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
			mListener.onOperationComplete(CmsSocketOperation.this);
		}
	}

	protected abstract byte[] createRequestData() throws Exception;

	protected abstract void onHandleResponse(byte[] data) throws Exception;

	protected void onOperationError(Exception exception) {
		Log.e(buildTag(), "error", exception);

		mOperationResult.isSuccess = false;
		mOperationResult.errorMessage = exception.getMessage();
	}

	private static String buildTag() {
		return CmsSocketOperation.class.getSimpleName();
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
