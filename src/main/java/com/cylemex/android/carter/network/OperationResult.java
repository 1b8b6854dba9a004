/*
 * Mutable outcome of one operation; it starts as a failure with no error code and an empty
 * message.
 */
package com.cylemex.android.carter.network;

public final class OperationResult {
	public boolean isSuccess;
	public Integer errorCode;
	public String errorMessage;

	public OperationResult() {
		isSuccess = false;
		errorCode = null;
		errorMessage = "";
	}
}
