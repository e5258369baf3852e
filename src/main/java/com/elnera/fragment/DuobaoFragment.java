/*
 * Shows the duobao web section in a WebView beside the user's current exchange balance. The first
 * page loads in onCreateView. Each finished load records the URL and refreshes the balance text,
 * and every link stays inside the same WebView. A drop-down menu reloads the page or switches to
 * one of two other section URLs from ApiClient. JavaScript alerts from pages on any of the three
 * section hosts become a two-button dialog whose second button reports the alert message through
 * ApiClient.confirmReceived, and downloads are handed to other apps.
 */
package com.elnera.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.LogUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_duobao)
public class DuobaoFragment extends BaseFragment {

    @ViewInject(R.id.webview)
    private WebView webView;
    @ViewInject(R.id.lebi)
    private TextView lebiText;
    @ViewInject(R.id.moremenu)
    private LinearLayout moreMenu;

    private String currentUrl;
    private PopupWindow moreMenuWindow;
    /**
     * Set in onAttach; the alert dialog and refreshData build from it, so they need the fragment
     * to be attached.
     */
    private Context context;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Injection happens inside super, so webView, lebiText and moreMenu are usable only after
        // this line.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        currentUrl = ApiClient.getDuobaoUrl(getActivity());
        webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        webView.setBackgroundResource(R.color.white);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // JavaScript is enabled so page scripts run and their alert calls reach onJsAlert below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(currentUrl);
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
                // Alerts from any other host get the default WebView handling; only the three
                // section hosts get the custom dialog.
                if (!isDuobaoPage(url)) {
                    return super.onJsAlert(view, url, message, result);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                Log.e("wq","url="+url);
                Log.e("wq","message="+message);
                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogView = inflater.inflate(R.layout.dialog_single_view, null, false);
                builder.setView(dialogView);
                builder.setPositiveButton("还没", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                // The negative button sends the alert text back through ApiClient.confirmReceived;
                // the positive button only closes the dialog.
                builder.setNegativeButton("收到了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApiClient.confirmReceived(message);
                    }
                });
                builder.show();
                // The alert is confirmed at once, so the page script carries on without waiting
                // for the user's choice in the native dialog.
                result.confirm();
                // Returning true tells the WebView the alert is handled, so it shows no dialog of
                // its own.
                return true;
            }
        });
        webView.setDownloadListener(new DownloadStarter());
        lebiText.setText(getUserInfo().getExchange());
        moreMenu.setOnClickListener(this);
        return v;

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.moremenu:
                // A new popup is built on every menu tap, and its three items route back to this
                // same onClick.
                View moreMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_duobao_more, null);
                moreMenuWindow = new PopupWindow(moreMenuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                moreMenuView.findViewById(R.id.more_menu1).setOnClickListener(this);
                moreMenuView.findViewById(R.id.more_menu2).setOnClickListener(this);
                moreMenuView.findViewById(R.id.more_menu3).setOnClickListener(this);
                moreMenuWindow.setTouchable(true);
                moreMenuWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
                // Drops the popup below the menu button, offset down by 10 pixels.
                moreMenuWindow.showAsDropDown(v, 0, 10);
                break;
            case R.id.more_menu1:
                // The popup field stays null until the menu has been opened once, so each item
                // checks before dismissing.
                if (moreMenuWindow != null && moreMenuWindow.isShowing()) {
                    moreMenuWindow.dismiss();
                }
                webView.reload();
                break;
            case R.id.more_menu2:
                if (moreMenuWindow != null && moreMenuWindow.isShowing()) {
                    moreMenuWindow.dismiss();
                }
                // Switches section and records the URL; onPageFinished later overwrites currentUrl
                // with the URL that actually finished loading.
                currentUrl = ApiClient.getDuobaoSecondMenuUrl(getActivity());
                webView.loadUrl(currentUrl);
                break;
            case R.id.more_menu3:
                if (moreMenuWindow != null && moreMenuWindow.isShowing()) {
                    moreMenuWindow.dismiss();
                }
                currentUrl = ApiClient.getDuobaoThirdMenuUrl(getActivity());
                webView.loadUrl(currentUrl);
                break;

            default:
                break;
        }
    }

    public WebView getWebView() {
        return webView;
    }

    private boolean isDuobaoPage(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        String[] pages = {ApiClient.getDuobaoUrl(getActivity()),
                ApiClient.getDuobaoSecondMenuUrl(getActivity()),
                ApiClient.getDuobaoThirdMenuUrl(getActivity())};
        for (String page : pages) {
            String pageHost = page == null ? null : Uri.parse(page).getHost();
            if (host.equalsIgnoreCase(pageHost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing until the view has been injected, and needs context from onAttach; the balance
     * is read from prefs on every call, so it shows whatever was last stored.
     */
    public void refreshData() {
        if (lebiText != null) {
            lebiText.setText(context.getString(R.string.duobao_lebi) + getUserInfo().getExchange());
        }
    }

    // web browser client, update the lebi text after each page load
    class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            currentUrl = url;
            refreshData();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation loads in this same WebView instead of going to an outside browser.
            view.loadUrl(url);
            return true;
        }

    }

    private class DownloadStarter implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads go to whatever app handles ACTION_VIEW for the URL; if none does, nothing
            // opens.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.logDebug("no activity for " + url);
            }
        }
    }
}
