/*
 * Two static helpers for plain HTTP GET requests: appendQueryParams builds a URL with a query
 * string, and fetchUrlContent sends a GET to a URL and returns the response body as text.
 */
package com.elnera.main;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 网络交互工具类
 */
public class HttpUtil {
	/**
	 * 通过url表示的网络资源取得网络数据
	 * 
	 * @param url
	 *            Url，参数需以以下形式表示"XXX?"+XXXName=XXXValue&XXXName=XXXValue
	 * @return 响应内容，请求失败时为空字符串
	 */
	public static String fetchUrlContent(String url) {
		// Stays empty on a non-200 status, a missing entity or any exception, so callers cannot
		// tell a failed request from an empty body.
		String result = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		
		// Each request sends a fixed user-agent header.
		get.addHeader("user-agent", "ssh v2.6");
		
		try {
			HttpResponse response = httpClient.execute(get);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == 200) {
				if (entity != null) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(entity.getContent()));
					String line = "";
					// Lines are joined with no separator, so line breaks are lost; a body of
					// "a\nb" comes back as "ab".
					while ((line = br.readLine()) != null) {
						result += line;
					}
				}
				
				Log.e("hjq", result);
			} else {
				Log.e("hjq","网络请求失败 ，code="+response.getStatusLine().getStatusCode()+",Entity="+EntityUtils.toString(response.getEntity()));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shuts the connection down, also when reading the body failed.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * 在URL上拼上参数
	 * 
	 * @param url
	 *            不含"?"时自动补上
	 * @return 拼接参数后的URL
	 */
	public static String appendQueryParams(String url, NameValuePair... param) {
		StringBuilder sb = new StringBuilder(url);
		
		if (!url.contains("?")) {
			sb.append("?");
		}
		for (int i = 0; i < param.length; i++) {
			if (i != 0) {
				sb.append("&" + param[i].getName() + "=" + param[i].getValue());
			} else {
				sb.append(param[i].getName() + "=" + param[i].getValue());
			}
		}
		return sb.toString();
	}
}
