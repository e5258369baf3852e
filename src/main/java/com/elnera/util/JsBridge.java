package com.elnera.util;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.elnera.app.MyApplication;
import com.elnera.ttdr.R;

public class JsBridge {

	private Context context;
	private ShareHelper shareUtil;

	public JsBridge(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void oncopy(final String text) {
		DialogUtil.showDialog(context,
				context.getString(R.string.notice),
				context.getString(R.string.feedback_copy_succ),
				context.getString(R.string.hasknown),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AppUtils.copyToClipboard(context, text);
					}
				});
	}

	@JavascriptInterface
	public void onshare(final String title, final String text, String icon,
			String url) {
		MyApplication.getInstance().dayCount = 3;
		shareUtil = new ShareHelper(context, url, title, icon, text);
		shareUtil.showShareBoard();
	}

	public ShareHelper getShareUtil() {
		return shareUtil;
	}

	/**
	 * Whether url is on the site (scheme and host, ignoring case) of siteUrl, the page a screen was
	 * opened with. The screens expose the bridge to pages on that site only.
	 */
	public static boolean isSameSite(String url, String siteUrl) {
		Uri target = Uri.parse(url);
		Uri site = Uri.parse(siteUrl);
		return target.getHost() != null
				&& target.getHost().equalsIgnoreCase(site.getHost())
				&& target.getScheme() != null
				&& target.getScheme().equalsIgnoreCase(site.getScheme());
	}

}
