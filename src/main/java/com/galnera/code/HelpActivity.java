/*
 * Shows a help screen with four collapsible sections, each a WebView loading an HTML page bundled
 * in the app's assets. Tapping a section's title toggles its container between shown and gone, and
 * the back button finishes the activity.
 */
package com.galnera.code;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HelpActivity extends Activity {

	private Button back;
	private WebView help_introduce_content;
	private LinearLayout help_introduce_layout;
	private TextView help_introduce;
	private WebView help_code_content;
	private LinearLayout help_code_layout;
	private TextView help_code;
	private WebView help_create_content;
	private LinearLayout help_create_layout;
	private TextView help_create;
	private WebView help_capture_content;
	private LinearLayout help_capture_layout;
	private TextView help_capture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		help_capture_content = (WebView) findViewById(R.id.help_capture_content);
		// Each page loads once here, whether or not its section is currently open.
		help_capture_content.loadUrl("file:///android_asset/help_capture.html");

		help_code_content = (WebView) findViewById(R.id.help_code_content);
		help_code_content.loadUrl("file:///android_asset/help_code.html");

		help_introduce_content = (WebView) findViewById(R.id.help_introduce_content);
		help_introduce_content.loadUrl("file:///android_asset/help_introduce.html");

		help_create_content = (WebView) findViewById(R.id.help_create_content);
		help_create_content.loadUrl("file:///android_asset/help_create.html");

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes this screen and returns to the activity below it.
				finish();
			}
		});

		help_introduce_layout = (LinearLayout) findViewById(R.id.help_introduce_layout);
		help_introduce = (TextView) findViewById(R.id.help_introduce);
		help_introduce.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only VISIBLE collapses; GONE or INVISIBLE both become VISIBLE. The other three
				// sections repeat this toggle for their own containers.
				if (help_introduce_layout.getVisibility() == View.VISIBLE) {
					help_introduce_layout.setVisibility(View.GONE);
				} else {
					help_introduce_layout.setVisibility(View.VISIBLE);
				}
			}
		});

		help_code_layout = (LinearLayout) findViewById(R.id.help_code_layout);
		help_code = (TextView) findViewById(R.id.help_code);
		help_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (help_code_layout.getVisibility() == View.VISIBLE) {
					help_code_layout.setVisibility(View.GONE);
				} else {
					help_code_layout.setVisibility(View.VISIBLE);
				}
			}
		});

		help_create_layout = (LinearLayout) findViewById(R.id.help_create_layout);
		help_create = (TextView) findViewById(R.id.help_create);
		help_create.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (help_create_layout.getVisibility() == View.VISIBLE) {
					help_create_layout.setVisibility(View.GONE);
				} else {
					help_create_layout.setVisibility(View.VISIBLE);
				}
			}
		});

		help_capture_layout = (LinearLayout) findViewById(R.id.help_capture_layout);
		help_capture = (TextView) findViewById(R.id.help_capture);
		help_capture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (help_capture_layout.getVisibility() == View.VISIBLE) {
					help_capture_layout.setVisibility(View.GONE);
				} else {
					help_capture_layout.setVisibility(View.VISIBLE);
				}
			}
		});

	}

}
