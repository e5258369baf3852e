/*
 * Shows a web page whose URL comes from ApiClient in a JavaScript-enabled WebView. Every link
 * stays inside the view, downloads are handed to any app that handles ACTION_VIEW, and the loading
 * indicator is hidden once a page finishes. A button opens the system usage-access settings
 * screen. Activity results go to shareHelper when it is set and, for request code 1, to a pending
 * file chooser callback.
 */
package com.elnera.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.LogUtil;
import com.elnera.util.ShareHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_limit)
public class TaskLimitActivity extends BaseActivity {

	@ViewInject(R.id.webview)
	private WebView webView;
	
	@ViewInject(R.id.authbtn)
	private Button authBtn;

	private ValueCallback<Uri> fileCallback;
	private String url;
	private ShareHelper shareHelper = null;

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    if( shareHelper != null )
	    	shareHelper.onActivityResult(requestCode, resultCode, intent);
	    
		// Delivers the picked Uri, or null when the result was not OK or carried no intent, then
		// clears the callback so it fires only once.
		if( requestCode ==1 && fileCallback != null ) {
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			fileCallback.onReceiveValue(result);
			fileCallback = null;
		}
	}

	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.tasklimit);

		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setBackgroundResource(R.color.white);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		
		webView.getSettings().setJavaScriptEnabled(true);  // enable Javascript
		authBtn.setOnClickListener(this);
		
		url = ApiClient.getTaskLimitUrl(this);
		webView.loadUrl(url);

		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(new CustomWebChromeClient());

		webView.setDownloadListener(new DownloadHandler());
		// 键盘弹出时调整界面大小
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Balanced by hideLoading in onPageFinished.
		showLoading();
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.authbtn:
			// Starting the settings screen can throw where no activity handles the action; such a
			// failure is only printed.
			try { 
				Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	class PageWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link in this same WebView; returning true tells the WebView the app has
			// handled the navigation.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideLoading();
		}
	}

	class CustomWebChromeClient extends WebChromeClient {

	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	        return super.onJsAlert(view, url, message, result);
	    }

	}

	private class DownloadHandler implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// 打开下载界面 
            Uri uri = Uri.parse(url); 
            Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
            try {
                TaskLimitActivity.this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.logDebug("no activity for " + url);
            }
		}

	}

}
