package com.cylemex.android.carter.network;

/**
 * The server could not be reached: no connection, a refused or timed-out connect, or a read that
 * timed out. The message names the underlying failure, e.g. "SocketTimeoutException".
 */
public class NetworkUnavailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException(String message) {
		super(message);
	}
}
