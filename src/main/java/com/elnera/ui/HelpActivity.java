/*
 * Shows the help page from ApiClient.getHelpUrl in a JavaScript-enabled WebView, with a button
 * that opens the feedback screen. A JsBridge is exposed to page scripts as "demo". Every link
 * followed in the WebView is first passed to jsBridge.exposeOnSite with the help URL, then loaded
 * in the same WebView. Activity results are forwarded to the bridge's share helper when it has
 * one.
 */
package com.elnera.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.JsBridge;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_help)
public class HelpActivity extends BaseActivity {
	@ViewInject(R.id.webview)
	private WebView webView;
	@ViewInject(R.id.feedback)
	private LinearLayout feedbackButton;
	private JsBridge jsBridge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.more_menu1));
		String url = ApiClient.getHelpUrl(this);
		// 设置事件监听
		feedbackButton.setOnClickListener(this);
		webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		webView.setBackgroundResource(R.color.white);
		webView.getSettings().setLoadsImagesAutomatically(true); // 启用加载图片
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true); // 启用javascript
		webView.loadUrl(url);
		webView.setWebViewClient(new HelpWebViewClient());
		webView.setWebChromeClient(new HelpWebChromeClient());
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		jsBridge = new JsBridge(this);
		// Page scripts reach the bridge through the name "demo", so the pages must use that exact
		// name.
		webView.addJavascriptInterface(jsBridge, "demo");
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if(view.getId() == R.id.feedback){
			startActivity(new Intent(this, FeedbackActivity.class));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both checks are needed because the bridge or its share helper may be absent; in that
		// case the result is dropped.
		if (jsBridge != null && jsBridge.getShareHelper() != null) {
			jsBridge.getShareHelper().onActivityResult(requestCode, resultCode, data);
		}
	}
	
	class HelpWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The bridge gets each new URL together with the help URL as reference. Returning true
			// after loadUrl keeps navigation inside this WebView instead of handing it to another
			// app.
			jsBridge.exposeOnSite(view, url, ApiClient.getHelpUrl(HelpActivity.this));
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
			// This runs for every page that finishes loading, including pages reached through
			// links.
			hideLoading();
		}
	}

	class HelpWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}
}
