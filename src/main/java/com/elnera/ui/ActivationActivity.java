/*
 * Shows a task's detail page in a WebView and, when the download button is pressed, asks the
 * server for an extend code that the user can copy. The TaskItem arrives as the serializable
 * intent extra "object", and its id builds both the detail page URL and the code request. The
 * request callback parses the JSON reply and then either shows the code in a dialog with a copy
 * button or shows the reply's errMsg as a toast.
 */
package com.elnera.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.elnera.model.TaskItem;
import com.elnera.ttdr.R;
import com.elnera.util.AppUtils;
import com.elnera.util.ApiClient;
import com.elnera.util.DialogUtil;
import com.elnera.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sharedetail)
public class ActivationActivity extends BaseActivity {
	
	@ViewInject(R.id.download)
	private Button downloadButton;
	
	@ViewInject(R.id.webview)
	private WebView webView;

	/**
	 * Filled from the task in onCreate; it holds an empty string until then.
	 */
	protected String downloadUrl = "";
	
	private TaskItem detail;
	
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.taskdetail);

		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setBackgroundResource(R.color.white);
		
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		
		// The "object" extra must be present; without it detail is null and the next line throws.
		detail = (TaskItem) getIntent().getSerializableExtra("object");
		downloadUrl = detail.getDownloadUrl();
		
		url = ApiClient.getTaskDetailUrl(this, String.valueOf(detail.getId()));
		webView.loadUrl(url);
		// Set after loadUrl, so links tapped in the page go through ActivationWebViewClient and
		// stay in this view.
		webView.setWebViewClient(new ActivationWebViewClient());	
		downloadButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		//下载按钮
		case R.id.download:
			// The indicator is hidden in onFinished, which runs after both success and error.
			showLoading();
			ApiClient.getExtendCode(this, String.valueOf(detail.getId()),
					new Callback.CommonCallback() {
						public void onSuccess(Object result) {
							handleResponse((String) result);
						}

						public void onFinished() {
							hideLoading();
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							Toast.makeText(ActivationActivity.this,
									R.string.network_exception, Toast.LENGTH_LONG).show();
						}

						@Override
						public void onCancelled(Callback.CancelledException cex) {

						}

						public void handleResponse(String result) {
							try {
								JSONObject json = new JSONObject(result);
								// An empty extendCode is taken as failure, and the errMsg field of
								// the same reply is shown instead.
								final String extendCode = JsonUtil.getJsonString(json, "extendCode");
								if (!extendCode.equals("")) {
									DialogUtil.showMessageDialog(ActivationActivity.this,
											extendCode, getString(R.string.cancel), getString(R.string.copy_code), new DialogInterface.OnClickListener() {
												
												// Cancel has no action of its own.
												@Override
												public void onClick(DialogInterface dialog, int which) {
													
												}
											}, new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// The confirm button puts the code on the clipboard;
													// the final local variable lets this inner listener
													// read it.
													AppUtils.copyToClipboard(ActivationActivity.this, extendCode);
												}
											}) ;
								} else {
									Toast.makeText(ActivationActivity.this,
											JsonUtil.getJsonString(json, "errMsg"), Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								// A reply that is not valid JSON is only logged and the user sees
								// no message; onFinished still hides the indicator.
								e.printStackTrace();
							}
						}
					});
			break;
		}
	}

	class ActivationWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link, whatever its host, inside
			// this WebView instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}

}
