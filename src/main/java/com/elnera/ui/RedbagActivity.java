/*
 * Hosts a web page from ApiClient.getRedbagUrl in a WebView with JavaScript on and a JsBridge
 * exposed to the page as "demo". A loading overlay stays up until the first page finishes. Every
 * link is loaded in the same WebView after the bridge is given the new URL and the start URL.
 * Downloads are handed to another app, activity results go to the bridge's share helper, and the
 * record button opens RedbagListActivity.
 */
package com.elnera.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.JsBridge;
import com.elnera.util.LogUtil;
import com.elnera.util.ShareHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_redbag)
public class RedbagActivity extends BaseActivity {

	@ViewInject(R.id.webview)
	private WebView webView;

	@ViewInject(R.id.record)
	private LinearLayout recordButton;

	private JsBridge jsBridge;

	private ShareHelper shareHelper = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forward results to the share helper used by the page's JavaScript bridge
		if(jsBridge != null &&  jsBridge.getShareHelper() != null) {
			// Results are forwarded only when the bridge exists and has a share helper; otherwise
			// they are dropped.
			jsBridge.getShareHelper().onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.redbag_title);
		recordButton.setOnClickListener(this);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setBackgroundResource(R.color.white);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		String url = ApiClient.getRedbagUrl(this);
		webView.loadUrl(url);
		webView.setWebViewClient(new RedbagWebViewClient());
		webView.setWebChromeClient(new RedbagChromeClient());
		webView.setDownloadListener(new RedbagDownloadListener());
		jsBridge = new JsBridge(this);
		// Page scripts reach the bridge through the global name "demo", so renaming it breaks
		// those scripts.
		webView.addJavascriptInterface(jsBridge, "demo");
		// Closed in RedbagWebViewClient.onPageFinished.
		showLoading();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.record:
			this.startActivity(new Intent(this, RedbagListActivity.class));
			break;
		}
	}

	class RedbagWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideLoading();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView's own navigation; the explicit loadUrl keeps every
			// link inside this WebView, and the bridge is updated first.
			jsBridge.exposeOnSite(view, url, ApiClient.getRedbagUrl(RedbagActivity.this));
			view.loadUrl(url);
			return true;
		}
	}

	class RedbagChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Alerts use the default WebChromeClient handling.
			return super.onJsAlert(view, url, message, result);
		}
	}

	private class RedbagDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Hand downloads over to an external app
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				// ACTION_VIEW on the download URL lets another app fetch the file. When no app can
				// handle it, the failure is only logged and the user sees nothing.
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				LogUtil.logDebug("no activity for " + url);
			}
		}
	}
}
