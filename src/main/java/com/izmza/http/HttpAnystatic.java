/*
 * Posts a URL-encoded form on a new background thread and returns the body or the error through
 * Callback on the main looper. Each call owns its thread and connection; nothing is shared but the
 * main-thread Handler.
 */
package com.izmza.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpAnystatic {

	/** 在主线程回调 */
	public interface Callback {
		void onFailure(Exception e, String msg);

		void onSuccess(String data);
	}

	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 后台线程 POST 表单 (UTF-8)，HTTP 200 时把返回内容交给 onSuccess，否则 onFailure。
	 */
	public static void sendPost(final String url, final Map<String, String> params,
			final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder body = new StringBuilder();
					for (Map.Entry<String, String> entry : params.entrySet()) {
						if (body.length() > 0) {
							body.append("&");
						}
						body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=");
						// Pairs follow the map's iteration order, and a null value sends just
						// "key=": {a:"x y", b:null} becomes "a=x+y&b=".
						if (entry.getValue() != null) {
							body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
						}
					}
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					// 15 seconds each for connecting and for reading.
					con.setConnectTimeout(15000);
					con.setReadTimeout(15000);
					con.setRequestMethod("POST");
					con.setDoOutput(true);
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = con.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					int code = con.getResponseCode();
					// Any status but 200, even another 2xx, becomes an exception whose message
					// reads like "HTTP 404".
					if (code != HttpURLConnection.HTTP_OK) {
						con.disconnect();
						throw new Exception("HTTP " + code);
					}
					InputStream in = con.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int len;
					while ((len = in.read(buf)) != -1) {
						bos.write(buf, 0, len);
					}
					in.close();
					con.disconnect();
					// The body is decoded as UTF-8 whatever charset the server declares.
					final String data = bos.toString("UTF-8");
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(data);
						}
					});
				} catch (final Exception e) {
					// Encoding, network and status errors all end here and reach onFailure on the
					// main thread; the message may be null.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
