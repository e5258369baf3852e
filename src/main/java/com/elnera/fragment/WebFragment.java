/*
 * Shows one web address in a WebView with JavaScript enabled and keeps every followed link inside
 * the same view; the address comes from the arguments set by the one-argument constructor.
 */
package com.elnera.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnera.ttdr.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 在WebView中显示一个网址，链接在本页内打开
 */
@ContentView(R.layout.fragment_web)
public class WebFragment extends BaseFragment {

	@ViewInject(R.id.webview)
	private WebView webView;

	public WebFragment() {
	}

	public WebFragment(String url) {
		// Kept in the arguments so a fragment re-created through the no-arg constructor keeps it.
		Bundle args = new Bundle();
		args.putString("url", url);
		setArguments(args);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// A fragment made with the no-argument constructor has no arguments, so it shows an empty
		// WebView.
		if (getArguments() != null) {
			webView.loadUrl(getArguments().getString("url"));
		}
		return v;
	}
}
