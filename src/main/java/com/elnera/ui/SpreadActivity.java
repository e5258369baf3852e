/*
 * Shows the promotion page in a WebView with a share button. JavaScript alerts from the page open
 * a notice dialog, and the alert's message is copied to the clipboard when the dialog's button is
 * pressed. The share button opens the board of a ShareHelper built once in onCreate, after
 * shareMode is set to 3. onActivityResult passes results on to that helper.
 */
package com.elnera.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.elnera.app.MyApplication;
import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.AppUtils;
import com.elnera.util.DialogUtil;
import com.elnera.util.ShareHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_spread)
public class SpreadActivity extends BaseActivity {

	private ShareHelper shareHelper;
	
	@ViewInject(R.id.spread_webview)
	private WebView webView;
	
	private String url;
	
	@ViewInject(R.id.sharebtn)
	private Button shareButton;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		shareHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.spread);
		
		webView.setBackgroundColor(Color.TRANSPARENT);  //设置背景色
		webView.setBackgroundResource(R.color.white);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		url = ApiClient.getSpreadUrl(this);
		webView.loadUrl(url);
		webView.setWebViewClient(new SpreadWebViewClient());
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, final String url, final String message, JsResult result) {
				// The alert is confirmed at once, before the user answers the dialog, so the page
				// script continues; message is final so the listener can copy it later.
				DialogUtil.showDialog(SpreadActivity.this, 
						SpreadActivity.this.getString(R.string.notice), 
						getString(R.string.feedback_copy_succ),
						getString(R.string.hasknown),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Copying happens only in this button callback, so if the dialog
								// closes any other way nothing is copied.
								AppUtils.copyToClipboard(SpreadActivity.this, message);
							}
						});
				result.confirm();
				return true;
			}
		});
		
		shareButton.setOnClickListener(this);
		// shareMode is set to 3 each time this screen is created, before the share helper is built.
		MyApplication.getInstance().shareMode = 3;
		shareHelper = new ShareHelper(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.sharebtn:
				shareHelper.showShareBoard();
				break;
		}
	}
	
	public class SpreadWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links are loaded back into this WebView and true is returned, so navigation stays
			// inside the screen.
			view.loadUrl(url);
			return true;
		}
	}
}
