/*
 * Hosts the offer wall page in a full-screen WebView with a hidden tip line above it, and exposes
 * a "talrozo" object to the page's JavaScript. The static instance lets addShowTips reach the open
 * screen from anywhere. The TalrozoCheckPage created here is stopped when the screen is destroyed.
 */
package cn.talrozo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 积分墙页面: WebView 打开 extra "Talrozo_offer_url"。网页通过
 * window.talrozo.adComplete(adid, key, expcount) 通知广告完成，由 Talrozo.adComplete 领取积分；
 * window.talrozo.checkPage(page) 让 TalrozoCheckPage 守候用户要体验的页面 (完整类名)。
 */
public class TalrozoOffersActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this screen, so an
     * older screen being destroyed never clears a newer screen's reference.
     */
    private static TalrozoOffersActivity instance = null;

    private TextView tipsView;
    private WebView webView;
    private TalrozoCheckPage checkPage;

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        tipsView = new TextView(this);
        tipsView.setVisibility(View.GONE);
        layout.addView(tipsView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        webView = new WebView(this);
        layout.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        instance = this;
        checkPage = new TalrozoCheckPage(this, (ActivityManager) getSystemService(ACTIVITY_SERVICE));

        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JsInterface(), "talrozo");
        webView.loadUrl(getIntent().getStringExtra("Talrozo_offer_url"));
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        // Stops the page watcher started from the page, then releases the WebView.
        checkPage.stop();
        webView.destroy();
        super.onDestroy();
    }

    /** 显示提示 (如服务器返回的 errormsg) */
    public static void addShowTips(String tips) {
        // Does nothing when no screen is open; it changes views, so callers must be on the main
        // thread.
        if (instance != null) {
            instance.tipsView.setText(tips);
            instance.tipsView.setVisibility(View.VISIBLE);
        }
    }

    private class JsInterface {

        @JavascriptInterface
        public void adComplete(final String adId, final String key, final String expcount) {
            // Methods called from JavaScript run on a WebView background thread, so the score
            // claim is posted to the main thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Talrozo.getInstance(TalrozoOffersActivity.this).adComplete(
                            TalrozoOffersActivity.this, adId, key, expcount);
                }
            });
        }

        @JavascriptInterface
        public void checkPage(String page) {
            checkPage.start(page);
        }
    }
}
