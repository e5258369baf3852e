/*
 * Shows the page given by the "url" extra in a WebView under the "title" extra, with JavaScript on
 * and JsBridge exposed to the page as "demo". Every link passes through exposeOnSite before it
 * loads, which keeps the bridge only on pages matching the start URL's host and scheme. The back
 * key applies the same rule to the previous history entry. Downloads go to another app through
 * ACTION_VIEW. Results of a share started by the page return through onActivityResult to the
 * bridge's ShareHelper.
 */
package com.elnera.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnera.ttdr.R;
import com.elnera.util.JsBridge;
import com.elnera.util.LogUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_web)
public class WebActivity extends BaseActivity {

	@ViewInject(R.id.webview)
	private WebView webView;

	private JsBridge jsBridge;

	/**
	 * url is the start page and the site that later URLs are compared with; PageClient qualifies
	 * it with WebActivity.this because its own parameter shadows it.
	 */
	private String title, url;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The ShareHelper exists only after the page has called onshare; before that, results are
		// dropped.
		if (jsBridge != null && jsBridge.getShareHelper() != null) {
			jsBridge.getShareHelper().onActivityResult(requestCode, resultCode,
					data);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		// Must be present, since it is both loaded and parsed as the site in exposeOnSite.
		url = getIntent().getStringExtra("url");

		setTitle(title);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setBackgroundResource(R.color.white);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ChromeClient());
		webView.setDownloadListener(new DownloadHandler());

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		jsBridge = new JsBridge(this);
		// Added unconditionally for the start page, which matches its own site.
		webView.addJavascriptInterface(jsBridge, "demo");

		showLoading();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The canGoBack check guarantees that the history entry exposeOnBack reads exists.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			// the page gone back to gets the bridge only on the site, as in shouldOverrideUrlLoading
			jsBridge.exposeOnBack(webView, url);
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private class DownloadHandler implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			// With no app to handle the URL, the failure is only logged.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				LogUtil.logDebug("no activity for " + url);
			}

		}

	}

	class PageClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Decided before loadUrl so the added or removed bridge applies to that page; true
			// means only the explicit loadUrl loads it.
			jsBridge.exposeOnSite(view, url, WebActivity.this.url);
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Called for every finished page, not just the first.
			hideLoading();
		}

	}

	class ChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}
}
