/*
 * Sends every request through one static AsyncHttpClient, so cookies and any settings made on it
 * carry over from one call to the next. Each helper passes its arguments straight to the client,
 * and the handler is called back when the response arrives.
 */
package cn.edu.rentedex.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求工具，全局共用一个客户端，cookie在请求之间保持
 */
public class HttpUtils {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static AsyncHttpClient getClient() {
		return client;
	}

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url, handler);
	}

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}
}
