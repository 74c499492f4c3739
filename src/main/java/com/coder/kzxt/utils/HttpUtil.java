/*
 * Sends asynchronous POSTs through one shared client; the call returns at once and results reach
 * the given handler.
 */
package com.coder.kzxt.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 异步 HTTP 请求（共用一个 AsyncHttpClient）
 */
public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}
}
