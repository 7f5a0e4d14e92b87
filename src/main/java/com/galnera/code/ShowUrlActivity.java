/*
 * Shows a scanned URL code and, when available, the page's title and meta description. These come
 * either from JSON cached in the record's detail or from a background fetch. onCreate parses the
 * static record into a URIParsedResult, shows its URI and wires the handlers. It then decodes the
 * cached detail into the shared uri field or calls loadUrl. loadUrl starts a WebTask: its
 * background step downloads the page, fills uri and stores it back as the record's detail, and its
 * UI-thread step shows uri's fields and hides the progress indicator. Copy and share append uri's
 * text only once uri is set.
 */
package com.galnera.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnera.code.config.ConfigManager;
import com.galnera.code.http.HttpHelper;
import com.galnera.code.item.Url;
import com.galnera.code.record.Record;
import com.galnera.code.share.ShareCode;
import com.google.gson.Gson;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.URIParsedResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShowUrlActivity extends Activity {

	/**
	 * Static hand-off slot; onCreate parses it immediately, so it must be set before this activity
	 * starts.
	 */
	public static Record record;
	private TextView url, introduction, name;
	private URIParsedResult result;
	/**
	 * Page details. This stays null until cached detail decodes or a fetch fills it. The
	 * background task writes it, and handlers on the UI thread read it.
	 */
	private Url uri;
	private Button back, create, refresh;

	private LinearLayout progress, access,copy,share;

	private AnimationDrawable animationDrawable;

	/**
	 * The fetch that is running or last ran. loadUrl checks its status so that only one fetch runs
	 * at a time.
	 */
	WebTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_url);
		progress = (LinearLayout) findViewById(R.id.progress_container);
		animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.progress))
				.getBackground();
		url = (TextView) findViewById(R.id.url);
		name = (TextView) findViewById(R.id.name);
		introduction = (TextView) findViewById(R.id.introduction);
		// The cast assumes the record's result parses as a URI result; any other type throws
		// ClassCastException.
		result = (URIParsedResult) ResultParser.parseResult(record.getResult());
		url.setText(result.getURI());
		refresh = (Button) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadUrl();
			}
		});
		back = (Button) findViewById(R.id.back);
		create = (Button) findViewById(R.id.create);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// The record and the rendered image are passed through ImageActivity's static
					// fields before it starts. A null image or an exception shows create_fail.
					ImageActivity.record = record;
					ImageActivity.code = Record.createCodeImage(record);
					if (ImageActivity.code != null) {
						startActivity(new Intent(ShowUrlActivity.this,
								ImageActivity.class));
					} else {
						Toast.makeText(
								ShowUrlActivity.this,
								getResources().getString(R.string.create_fail),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(
							ShowUrlActivity.this,
							getResources().getString(R.string.create_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		copy = (LinearLayout) findViewById(R.id.copy);
		share = (LinearLayout) findViewById(R.id.share);
		access = (LinearLayout) findViewById(R.id.access);

		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The copied text is the URL label, a colon and the URI. Once page details exist,
				// it also gets a comma and uri's own text form.
				clip.setText(new StringBuilder(getResources().getString(
						R.string.url)).append(":").append(result.getURI())
						.append(
								uri != null ? "," + uri.toString(ShowUrlActivity.this) : "").toString());
				Toast.makeText(ShowUrlActivity.this,
						getResources().getString(R.string.copy_alt),
						Toast.LENGTH_SHORT).show();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Bitmap b = Record.createCodeImage(record);
					String t = new StringBuilder(getString(R.string.app_name))
							.append("-").append(getString(R.string.share))
							.append(getString(R.string.url)).toString();
					// The subject prefers the page title and falls back to the raw URI when
					// details are missing or the title is empty.
					String s = new StringBuilder(getString(R.string.app_name))
							.append("-").append(getString(R.string.url))
							.append("-")
							.append(uri != null&&uri.getName() != null&&uri.getName().length() > 0 ? uri.getName(): result.getURI())
							.toString();
					String c=new StringBuilder(getResources().getString(
					R.string.url)).append(":").append(result.getURI())
					.append(
							uri != null ? "," + uri.toString(ShowUrlActivity.this) : "").toString();
					ShareCode shareCode = new ShareCode();
					shareCode.shareCode(ShowUrlActivity.this, b, t, s, c);
				} catch (Exception e) {
					Toast.makeText(ShowUrlActivity.this,
							getString(R.string.share_fail), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		access.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri url = Uri.parse(result.getURI());
				Intent intent = new Intent(Intent.ACTION_VIEW, url);
				// An explicit component, so the URL opens in this package's WebActivity rather
				// than any other app that handles it.
				intent.setClassName("com.galnera.code",
						"com.galnera.code.WebActivity");
				startActivity(intent);
			}
		});
		// An empty detail means nothing is cached, so the page is fetched only when
		// ConfigManager.getWebGet returns true. A detail that fails to decode takes the same path.
		if (record.getDetail() == null || record.getDetail().length() <= 0) {
			if (ConfigManager.getWebGet(this)) {
				loadUrl();
			}
		} else {
			try {
				Gson gson=new Gson();
				uri=gson.fromJson(record.getDetail(), Url.class);
				setUrl(uri);
			} catch (Exception e) {
				if (ConfigManager.getWebGet(this)) {
					loadUrl();
				}
			}
		}
	}

	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}

	private void hideProgress() {
		progress.setVisibility(View.GONE);
		animationDrawable.stop();
	}

	private void loadUrl() {
		if (ConfigManager.isNetWork(this)) {
			// A new task starts only when none exists or the last one has finished, so taps during
			// a running fetch are ignored.
			if(task==null||task.getStatus()==AsyncTask.Status.FINISHED){
				if (task != null)
					task.cancel(true);
				showProgress();
				task = new WebTask();
				task.execute();
			}
		} else {
			// When ConfigManager.isNetWork reports no network, no task starts and only the
			// net_fail toast shows.
			Toast.makeText(ShowUrlActivity.this,
					getResources().getString(R.string.net_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * doInBackground runs off the UI thread and touches only uri and the stored record. The views
	 * are updated in onPostExecute, which runs on the UI thread.
	 */
	class WebTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected Integer doInBackground(Void ... arg0) {
			return loadUrlDetail();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The views change only on result 1; the progress indicator is hidden on either
			// outcome.
			if (result.intValue() == 1) {
				setUrl(uri);
			}
			hideProgress();
		}
	}

	/**
	 * Each view is overwritten only by a non-empty field, so an empty title keeps the earlier or
	 * layout text. The argument must be non-null.
	 */
	private void setUrl(Url uri) {
		if (uri.getIntroduction() != null
				&& uri.getIntroduction().length() > 0) {
			introduction.setText(uri.getIntroduction());
		}
		if (uri.getName() != null && uri.getName().length() > 0) {
			name.setText(uri.getName());
		}
	}

	// Fetches the page and extracts its title and meta description; returns 1 on success, 0 otherwise.
	private int loadUrlDetail() {
		try {
			// Any exception from the download, parsing or saving makes the method return 0.
			CharSequence cs = HttpHelper.downloadViaHttp(result.getURI(),
					HttpHelper.ContentType.HTML, 512);
			if (cs != null && cs.length() > 0) {
				// Both patterns are case-sensitive. The title is the text after <title> up to the
				// next '<'. The description is searched for only after a title is found, and
				// without a title both stay empty but a Url is still built.
				Pattern TITLE_PATTERN = Pattern.compile("<title>([^<]+)");
				Pattern DES_PATTERN =Pattern.compile("<meta([^>]+name=\"?description\"?[^>]+)>");
				Matcher m = TITLE_PATTERN.matcher(cs);
				String title="",des="";
				if(m.find()){
					title=m.group(1);
					m = DES_PATTERN.matcher(cs);
					if(m.find()){
						String d=m.group(1);
						// Reads the content attribute. After a quote, the lookbehind branch takes
						// everything up to the next quote; without a quote, it stops at whitespace
						// or a quote. For <meta name="description" content="Fast news"> the outer
						// group holds the attributes and this yields Fast news, while content=Fast
						// news unquoted yields Fast.
						m=Pattern.compile("content=\"?((?<=\")[^\"]*|[^\\s\"]*)").matcher(d);
						if(m.find()){
							des=m.group(1);
						}
					}
				}
				if(title!=null){
					title=title.trim();
				}
				if(des!=null){
					des=des.trim();
				}
				// uri is replaced only when the download returned text. An empty download keeps
				// any earlier uri, which is then saved and reported as 1.
				uri=new Url(title,des);
			}
			if (uri == null) {
				return 0;
			}
			Gson gson=new Gson();
			// Stores the details as JSON in the record's detail, passing the record's time in
			// milliseconds. onCreate restores a non-empty detail without fetching.
			Record.addRecordDetail(this, record.getTime().getTime(),gson.toJson(uri));
		} catch (Exception e) {
			return 0;
		}
		return 1;
	}
}
