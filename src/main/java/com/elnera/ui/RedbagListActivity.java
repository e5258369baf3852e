/*
 * Shows a red-bag list page in a WebView. onCreate configures the view, loads the URL from
 * ApiClient.getRedbagUrl and shows the loading indicator, and RedbagWebViewClient hides the
 * indicator once a page finishes. Every link followed inside the page loads back into the same
 * WebView, and JavaScript alerts get the default WebChromeClient handling.
 */
package com.elnera.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_redbag_list)
public class RedbagListActivity extends BaseActivity {
	@ViewInject(R.id.webview)
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle(R.string.redbag_title);
		webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		webView.setBackgroundResource(R.color.white);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
        String url = ApiClient.getRedbagUrl(this);
		webView.loadUrl(url);
		webView.setWebViewClient(new RedbagWebViewClient());
		webView.setWebChromeClient(new JsAlertChromeClient());

		// Shown last and cleared only by onPageFinished below, so it stays up until a page in this
		// WebView completes.
		showLoading();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	class RedbagWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the target in this same WebView and returns true, so followed links stay
			// inside the activity instead of going to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideLoading();
		}
	}

	class JsAlertChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}
}
