// Stand-in for the ASO SDK's ASOShareListener (not the real SDK): called when its page asks the app to share.
package cn.aso.manage;

import android.app.Activity;
import android.webkit.WebView;

public interface ASOShareListener {
	void onClickShare(String shareKey, String shareTitle, String shareContent, String shareImage, String shareUrl, Activity activity, WebView webView);
}
