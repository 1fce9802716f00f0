/*
 * Shows the page given in the intent inside an in-app browser with JavaScript switched on. The
 * title text comes from the same intent. The WebView is torn down when the screen closes.
 */
package com.alvatix.laiyivens.help;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.base.HY_BaseEasyActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

/**
 * Shows a web page: intent extra "url" is loaded (nothing when it is empty) and extra "title" is
 * the title bar's text. Links open in the same view.
 */
public class WebViewActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.webview)
	WebView webview;

	public WebViewActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_webview;
	}

	@Override
	public void HY_initWidgetAction() {
		String title = getIntent().getStringExtra("title");
		// A missing title extra gives an empty title instead of null.
		tv_title.setText(title == null ? "" : title);
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void HY_init() {
		webview.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, a clicked link would be passed to an outside browser app rather
		// than loaded in this view.
		webview.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// A missing or empty url leaves the view blank instead of loading anything.
		if (url != null && !url.equals("")) {
			webview.loadUrl(url);
		}
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy so the WebView releases its resources while the screen
		// is still being torn down.
		webview.destroy();
		super.onDestroy();
	}
}
