/*
 * Displays the page whose address arrives as the intent's data in an embedded WebView, with back,
 * forward, refresh and close buttons. A loading overlay is shown whenever a load starts and is
 * hidden by the chrome client once progress reaches 100. The same callback also updates the title
 * and the back and forward button images.
 */
package com.galnera.code;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WebActivity extends Activity {
	private WebView web;
	private TextView title;
	private Button web_back;
	private Button web_next;
	private Button back;
	private Button refresh;
	private LinearLayout progress;
	private AnimationDrawable animationDrawable;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		progress = (LinearLayout) findViewById(R.id.progress_container);
		ImageView progress_view = (ImageView) findViewById(R.id.progress);
		animationDrawable = (AnimationDrawable) progress_view.getBackground();
		web = (WebView) findViewById(R.id.web);
		title = (TextView) findViewById(R.id.title);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refresh = (Button) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				web.reload();
				// The overlay shown here is hidden again when the reload reaches 100 percent.
				showProgress();
			}
		});
		web_back = (Button) findViewById(R.id.web_back);
		web_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (web.canGoBack()) {
					web.goBack();
				}
			}
		});
		web_next = (Button) findViewById(R.id.web_next);
		web_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (web.canGoForward()) {
					web.goForward();
				}
			}
		});
		// JavaScript runs and file access is on, but pages loaded from file URLs may not read
		// other files or other origins.
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setAllowFileAccess(true);
		web.getSettings().setAllowFileAccessFromFileURLs(false);
		web.getSettings().setAllowUniversalAccessFromFileURLs(false);
		web.getSettings().setBuiltInZoomControls(true);
		// The intent must carry data; without it getData() returns null and onCreate throws.
		url = getIntent().getData().toString();

		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Clicked links load in this same view and show the overlay, which
				// onProgressChanged later hides.
				view.loadUrl(url);
				showProgress();
				return false;
			}

		});
		web.setWebChromeClient(new WebChromeClient() {
			// Inside this method progress is the percentage parameter, which hides the layout
			// field of the same name; hideProgress still uses the field.
			public void onProgressChanged(WebView view, int progress) {
				title.setText(web.getTitle());
				// Each button image switches to its focus variant whenever history allows going
				// that way, and is refreshed on every progress step.
				if (web.canGoBack()) {
					web_back.setBackgroundResource(R.drawable.web_back_focus);
				} else {
					web_back.setBackgroundResource(R.drawable.web_back);
				}
				if (web.canGoForward()) {
					web_next.setBackgroundResource(R.drawable.web_next_focus);
				} else {
					web_next.setBackgroundResource(R.drawable.web_next);
				}
				if (progress == 100) {
					hideProgress();
				}
			}
		});
		web.loadUrl(url);
		showProgress();
	}

	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}

	private void hideProgress() {
		progress.setVisibility(View.GONE);
		animationDrawable.stop();
	}
}
