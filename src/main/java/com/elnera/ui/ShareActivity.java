/*
 * Shows a task's detail page and shares that task. The launching intent must carry a TaskItem
 * under the "object" extra. onCreate loads the page from the task's id and passes its share title,
 * URL, content and image to shareAction and to two handlers from ChannelUtil.createWeixinApi.
 * Tapping the download button records shareMode 1 and the task id on the application and hands
 * shareAction h.WEIXIN_CIRCLE with a listener. On a 200 status the listener reports the share
 * through ApiClient.submitShare, whose reply is ignored.
 */
package com.elnera.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.umeng.socialize.b.e;
import com.umeng.socialize.b.f;
import com.umeng.socialize.bean.h;
import com.umeng.socialize.bean.n;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.elnera.app.MyApplication;
import com.elnera.model.TaskItem;
import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.ChannelUtil;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_share)
public class ShareActivity extends BaseActivity {
	@ViewInject(R.id.webview)
	private WebView webView;

	private TaskItem shareTask;
	private String pageUrl;
	protected String taskTitle = "";
	private f shareAction;
	private UMImage shareImage;
	private String shareTitle;
	private String shareUrl;
	private String shareContent;

	@ViewInject(R.id.download)
	private Button downloadButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.taskdetail);

		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setBackgroundResource(R.color.white);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);

		// Everything after this reads shareTask, so the extra must be present and be a TaskItem;
		// otherwise the cast or the next getter call throws.
		shareTask = (TaskItem) getIntent().getSerializableExtra("object");

		taskTitle = shareTask.getTitle();
		pageUrl = ApiClient.getShareUrl(this,
				String.valueOf(shareTask.getId()));
		webView.loadUrl(pageUrl);
		webView.setWebViewClient(new ShareWebViewClient());

		downloadButton.setOnClickListener(this);

		// One shareAction is built per screen and given the URL, content and image here; the click
		// handler later reuses this same object.
		shareAction = e.a("com.umeng.share");
		shareImage = new UMImage(this, shareTask.getImageUrl());
		shareTitle = shareTask.getShareTitle();
		shareUrl = shareTask.getShareUrl();
		shareContent = shareTask.getShareContent();
		shareAction.b(shareUrl);
		shareAction.a(shareContent);
		shareAction.a(shareImage);
		configureWeixinShare();
		shareToCircle();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void configureWeixinShare() {
		com.umeng.socialize.weixin.a.a_2 wxHandler = ChannelUtil
				.createWeixinApi(this);
		// Two separate handlers come from ChannelUtil.createWeixinApi: the first is given the
		// share title and URL, the second only the value true.
		wxHandler.a(shareTitle);
		wxHandler.c(shareUrl);
		wxHandler.h();
		com.umeng.socialize.weixin.a.a_2 wxCircleHandler = ChannelUtil
				.createWeixinApi(this);
		wxCircleHandler.b(true);
		wxCircleHandler.h();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.download:
			// shareMode and extraTag are set before the share starts, with extraTag holding this
			// task's id as a string.
			MyApplication.getInstance().shareMode = 1;
			MyApplication.getInstance().extraTag = String.valueOf(shareTask
					.getId());
			shareAction.a(this, h.WEIXIN_CIRCLE, new com.umeng.socialize.b.b.a_2.d() {

				@Override
				public void a() {
				}

				@Override
				public void a(h platform, int status, n entity) {
					// 200 means the share went through
					if (status == 200) {
						reportShare(String.valueOf(shareTask.getId()));
					}
				}
			});
			break;
		}
	}

	public void reportShare(String adid) {
		// Every callback here is empty, so the report's outcome, success or failure, does not
		// change the screen.
		ApiClient.submitShare(this, adid,
				new Callback.CommonCallback() {

					@Override
					public void onSuccess(Object obj) {
						onShareResult((String) obj);
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					public void onShareResult(String result) {
					}
				});
	}

	public void shareToCircle() {
		// Builds the circle content from the title, content, image and URL fields set in onCreate,
		// so it must run after those are assigned.
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.c(shareContent);
		circleMedia.a(shareTitle);
		circleMedia.a((UMediaObject) shareImage);
		circleMedia.b(shareUrl);
		shareAction.a(circleMedia);
	}

	class ShareWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
}
