/*
 * Socket operation that carries one typed result, cleared to null whenever the operation is reset
 * or cancelled.
 */
package com.cylemex.android.carter.network.cms;

public abstract class CmsSocketResultOperation<T> extends CmsSocketOperation {
	private T mResult;

	public CmsSocketResultOperation(CmsSocketOperationListener listener) {
		super(listener);

	}

	public T getResult() {
		return mResult;
	}

	@Override
	protected void onReset() {
		mResult=null;
	}

	public void setResult(T result) {
		mResult = result;
	}
}
