/*
 * Opens the page whose address is the yuanjian_website string resource in a WebView with
 * JavaScript and pinch zoom on; links load in the same WebView, so the back key steps back through
 * its history before leaving the activity.
 */
package com.tg.chainstore.activity.more;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;

@SuppressLint("SetJavaScriptEnabled")
public class YuanJianWebViewActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuanjian_webview_activity);
		ImageView leftImageView = (ImageView) findViewById(R.id.iv_inner_title_left);
		TextView rightTextView = (TextView) findViewById(R.id.tv_inner_title_center);
		rightTextView.setText(R.string.more_mall);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// setDisplayZoomControls exists only from API 11, so older devices keep the default
		// on-screen buttons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		}
		// 设置此属性，可任意比例缩放
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link here keeps navigation inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getString(R.string.yuanjian_website));
		// 返回
		leftImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				YuanJianWebViewActivity.this.finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity finishes only when the WebView has no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
