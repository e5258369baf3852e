/*
 * Gives page script a copy and a share action and decides on which WebView pages this object stays
 * reachable. oncopy shows a dialog and copies only when its button is pressed. onshare builds a
 * ShareHelper that the hosting activity later fetches through getShareHelper to pass on activity
 * results. The two expose methods add or remove this same instance under the name "demo".
 */
package com.elnera.util;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.elnera.app.MyApplication;
import com.elnera.ttdr.R;

public class JsBridge {

	private Context context;
	private ShareHelper shareHelper;

	public JsBridge(Context context) {
		this.context = context;
	}

	/**
	 * Called from page script; WebView runs such methods on its own thread rather than the main
	 * thread.
	 */
	@JavascriptInterface
	public void oncopy(final String text) {
		DialogUtil.showDialog(context,
				context.getString(R.string.notice),
				context.getString(R.string.feedback_copy_succ),
				context.getString(R.string.hasknown),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The text reaches the clipboard only when the dialog button is pressed,
						// not when the dialog first shows.
						AppUtils.copyToClipboard(context, text);
					}
				});
	}

	@JavascriptInterface
	public void onshare(final String title, final String text, String icon,
			String url) {
		MyApplication.getInstance().shareMode = 3;
		// Each call replaces the previous helper, so only the latest share receives activity
		// results.
		shareHelper = new ShareHelper(context, url, title, icon, text);
		shareHelper.showShareBoard();
	}

	public ShareHelper getShareHelper() {
		return shareHelper;
	}

	/**
	 * Adds this bridge to view as "demo" when url is on the site of siteUrl, the page the screen was
	 * opened with, and removes it otherwise; either takes effect with the next page load. The site
	 * matches only host and scheme, ignoring case. Port and path are not compared. A URL without a
	 * host or scheme never matches.
	 */
	public void exposeOnSite(WebView view, String url, String siteUrl) {
		Uri target = Uri.parse(url);
		Uri site = Uri.parse(siteUrl);
		if (target.getHost() != null
				&& target.getHost().equalsIgnoreCase(site.getHost())
				&& target.getScheme() != null
				&& target.getScheme().equalsIgnoreCase(site.getScheme())) {
			view.addJavascriptInterface(this, "demo");
		} else {
			view.removeJavascriptInterface("demo");
		}
	}

	/** As exposeOnSite, for the page that going back in view's history lands on. */
	public void exposeOnBack(WebView view, String siteUrl) {
		WebBackForwardList history = view.copyBackForwardList();
		// Needs an entry before the current one; the callers check canGoBack first, otherwise the
		// index would be -1.
		exposeOnSite(view, history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl(), siteUrl);
	}

}
