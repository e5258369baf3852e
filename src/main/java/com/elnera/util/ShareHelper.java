/*
 * Prepares the share content in the constructor and then sends it on request. The constructor
 * fills a blank link, title or text with defaults and passes the values to shareService, to two
 * handlers from ChannelUtil and to a CircleShareContent. share, shareToWeixinCircle and
 * showShareBoard only send what was set, and shareListener reports non-200 results as a toast.
 */
package com.elnera.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.elnera.ttdr.R;
import com.elnera.widget.SharePopup;
import com.umeng.socialize.b.e;
import com.umeng.socialize.b.f;
import com.umeng.socialize.bean.h;
import com.umeng.socialize.bean.n;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.CircleShareContent;

/**
 * 通过友盟分享：链接、标题、图片、文字。未给出的内容用默认的邀请链接（带本人邀请码）、应用名和邀请文字
 */
public class ShareHelper {

	/** 爆品SDK初始化成功 */
	public static boolean initialized = false;

	private Activity activity;
	private f shareService = e.a("com.umeng.share");

	private com.umeng.socialize.b.b.a_2.d shareListener = new com.umeng.socialize.b.b.a_2.d() {
		@Override
		public void a() {
		}

		@Override
		public void a(h platform, int status, n entity) {
			// 200 为分享成功，成功的提示与上报在微信回调(WXEntryActivity)中
			LogUtil.logDebug("share " + platform + " status=" + status);
			// Any status other than 200 shows the failure toast using activity, so the helper must
			// have been built with an Activity.
			if (status != 200) {
				Toast.makeText(activity, R.string.util_share_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};

	public ShareHelper(Context context) {
		this(context, null, null, null, null);
	}

	public ShareHelper(Context context, String text) {
		this(context, null, null, null, text);
	}

	public ShareHelper(Context context, String url, String title, String image, String content) {
		// The cast needs an Activity; any other Context throws ClassCastException here.
		this.activity = (Activity) context;
		if (url == null || url.equals("")) {
			// The default link is built from the stored invite code, with a fixed code when none
			// is stored; an empty string counts as missing, just like null.
			url = "http://www.reward.example/r/" + AppPrefs.getInstance(context).getString("inviteCode", "10004");
		}
		if (title == null || title.equals("")) {
			title = context.getString(R.string.app_name);
		}
		if (content == null || content.equals("")) {
			content = context.getString(R.string.util_share_content);
		}
		// 没有图片时清掉上一次分享留下的图片
		UMediaObject umImage = image == null || image.equals("") ? null : new UMImage(context, image);
		shareService.a(umImage);
		shareService.b(url);
		shareService.a(content);

		com.umeng.socialize.weixin.a.a_2 wxHandler = ChannelUtil.createWeixinApi(context);
		wxHandler.a(title);
		wxHandler.c(url);
		wxHandler.h();
		// A second handler is created separately; it receives no title or link here.
		com.umeng.socialize.weixin.a.a_2 wxCircleHandler = ChannelUtil.createWeixinApi(context);
		wxCircleHandler.b(true);
		wxCircleHandler.h();

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.c(content);
		circleMedia.a(title);
		circleMedia.a(umImage);
		circleMedia.b(url);
		// circleMedia repeats the same content, title, image and link, so any default applied
		// above reaches it too.
		shareService.a(circleMedia);
	}

	/**
	 * 分享给微信好友
	 */
	public void share() {
		shareService.a(activity, h.WEIXIN, shareListener);
	}

	public void shareToWeixinCircle() {
		shareService.a(activity, h.WEIXIN_CIRCLE, shareListener);
	}

	/**
	 * 弹出分享平台选择面板
	 */
	public void showShareBoard() {
		// Anchored to the bottom of the activity's decor view, reusing this helper's content and
		// listener.
		new SharePopup(activity, shareService, shareListener).showAtLocation(
				activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 分享结果经各平台的回调(WXEntryActivity)返回，这里只记录
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.logDebug("share onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
	}
}
