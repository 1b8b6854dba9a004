/*
 * Shared string constants for HTTP method names, the UTF-8 charset name and the gzip content
 * encoding token.
 */
package com.cylemex.android.carter.network;

public final class HttpConstant {
	public static final String METHOD_NAME_POST = "POST";
	public static final String METHOD_NAME_GET = "GET";
	public static final String METHOD_NAME_PUT = "PUT";
	public static final String METHOD_NAME_DELETE = "DELETE";

	public static final String CHARSET_UTF_8 = "UTF-8";

	public static final String ENCODING_GZIP = "gzip";
}
