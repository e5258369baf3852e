/*
 * Shows the score page in a WebView and turns the page's JavaScript alerts into share requests.
 * Each alert sets the app-wide shareMode to 3, builds a new ShareHelper from the alert message and
 * opens its share board. onActivityResult forwards results to the most recently built helper.
 */
package com.elnera.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnera.app.MyApplication;
import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.ShareHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_score)
public class ScoreActivity extends BaseActivity {

	private ShareHelper shareHelper;
	
	@ViewInject(R.id.spread_webview)
	private WebView webView;
	
	private String url;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		shareHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.me_menu3);
		
		webView.setBackgroundColor(Color.TRANSPARENT);  //设置背景色
		webView.setBackgroundResource(R.color.white);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		url = ApiClient.getScoreUrl(this);
		webView.loadUrl(url);
		webView.setWebViewClient(new ScoreWebViewClient());
		webView.setWebChromeClient(new WebChromeClient(){

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				MyApplication.getInstance().shareMode = 3;
				shareHelper = new ShareHelper(ScoreActivity.this, message);
				shareHelper.showShareBoard();
				// Confirming the JsResult and returning true marks the alert as handled, so no
				// default dialog appears and the page script resumes.
				result.confirm();
				return true;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	public class ScoreWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation is loaded back into this WebView and true is returned, keeping
			// links from opening outside the activity.
			view.loadUrl(url);
			return true;
		}
	}
}
