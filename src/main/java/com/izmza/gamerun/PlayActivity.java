/*
 * Shows the "url" extra in a full-screen WebView; type 1 only changes the title.
 */
package com.izmza.gamerun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnera.ttdr.R;

/**
 * 网页支付: extra "type" (1 = 支付)，"url"。
 */
public class PlayActivity extends Activity {

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			setTitle(R.string.game_pay_title);
		}
		webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity finishes tearing down.
		webView.destroy();
		super.onDestroy();
	}
}
