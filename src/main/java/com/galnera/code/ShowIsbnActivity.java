/*
 * Shows a scanned ISBN barcode and fills in book details, either from JSON already stored on the
 * static record or by fetching them in the background. A fetch goes from loadIsbn to WebTask,
 * whose doInBackground calls loadIsbnDetail on a worker thread. That method parses the reply into
 * the isbn field and saves it back onto the record, then onPostExecute calls setIsbn on the UI
 * thread and hides the spinner. The isbn field is shared by the worker thread and the copy, share
 * and search handlers, which fall back to the bare ISBN while it is null.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnera.code.config.ConfigManager;
import com.galnera.code.http.HttpHelper;
import com.galnera.code.item.Isbn;
import com.galnera.code.record.Record;
import com.galnera.code.share.ShareCode;
import com.google.gson.Gson;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ResultParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShowIsbnActivity extends Activity {
	private Button back;
	private Button create;
	private LinearLayout progress;
	private LinearLayout copy;
	private LinearLayout share;
	private LinearLayout search;
	private AnimationDrawable animationDrawable;
	private TextView _isbn;
	private ISBNParsedResult result;
	WebTask task;
	private Button refresh;
	private TextView name;
	private TextView author;
	private TextView price;
	private TextView publisher;
	private TextView pubdate;
	private TextView introduction;
	private Isbn isbn;
	/**
	 * Static handoff: onCreate reads it without a null check, so the caller must assign it before
	 * starting this activity.
	 */
	public static Record record;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.show_isbn);

		progress = (LinearLayout) findViewById(R.id.progress_container);
		ImageView image = (ImageView) findViewById(R.id.progress);
		animationDrawable = (AnimationDrawable) image.getBackground();

		_isbn = (TextView) this.findViewById(R.id._isbn);
		name = (TextView) this.findViewById(R.id.name);
		author = (TextView) this.findViewById(R.id.author);
		price = (TextView) this.findViewById(R.id.price);
		publisher = (TextView) this.findViewById(R.id.publisher);
		pubdate = (TextView) this.findViewById(R.id.pubdate);
		introduction = (TextView) this.findViewById(R.id.introduction);
		// The cast assumes the record's raw result parses as an ISBN; any other barcode type would
		// throw ClassCastException here.
		result = (ISBNParsedResult) ResultParser
				.parseResult(record.getResult());
		_isbn.setText(result.getISBN());

		refresh = (Button) this.findViewById(R.id.refresh);
		refresh.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				loadIsbn();
			}
		});

		back = (Button) this.findViewById(R.id.back);
		create = (Button) this.findViewById(R.id.create);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		create.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				try {
					ImageActivity.record = record;
					ImageActivity.code = Record.createCodeImage(record);
					if (ImageActivity.code != null) {
						Intent intent = new Intent(ShowIsbnActivity.this,
								ImageActivity.class);
						startActivity(intent);
					} else
						Toast.makeText(
								ShowIsbnActivity.this,
								ShowIsbnActivity.this.getResources().getString(
										R.string.create_fail),
								Toast.LENGTH_SHORT).show();

				} catch (Exception e) {
					Toast.makeText(
							ShowIsbnActivity.this,
							ShowIsbnActivity.this.getResources().getString(
									R.string.create_fail), Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		copy = (LinearLayout) this.findViewById(R.id.copy);
		share = (LinearLayout) this.findViewById(R.id.share);
		search = (LinearLayout) this.findViewById(R.id.search);

		copy.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Produces "<isbn label>:<ISBN>", and once details are loaded it appends a comma
				// and the book's own text form.
				clipboard.setText(getResources().getString(R.string.isbn)
						+ ":" + result.getISBN()
						+ (isbn != null ? "," + isbn.toString(ShowIsbnActivity.this) : ""));
				Toast.makeText(ShowIsbnActivity.this,
						getResources().getString(R.string.copy_alt),
						Toast.LENGTH_SHORT).show();
			}
		});

		share.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				try {
					// Any exception from building the image or sending the share is caught below
					// and shown as the share-failure toast.
					Bitmap image = Record.createCodeImage(record);
					String title = getString(R.string.app_name) + "-"
							+ getString(R.string.share)
							+ getString(R.string.isbn);
					// Uses the book name when it is non-empty, otherwise the raw ISBN, so an
					// unloaded record is labelled app name, ISBN label and the digits, joined by
					// dashes.
					String label = getString(R.string.app_name)
							+ "-"
							+ getString(R.string.isbn)
							+ "-"
							+ (isbn == null || isbn.getName() == null
									|| isbn.getName().length() <= 0 ? result
									.getISBN() : isbn.getName());
					String content = getResources().getString(R.string.isbn)
							+ ":" + result.getISBN()
							+ (isbn != null ? "," + isbn.toString(ShowIsbnActivity.this) : "");
					ShareCode shareCode = new ShareCode();
					shareCode.shareCode(ShowIsbnActivity.this, image, title,
							label, content);

				} catch (Exception e) {
					Toast.makeText(ShowIsbnActivity.this,
							ShowIsbnActivity.this.getString(R.string.share_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		search.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// A book name is URL-encoded before it goes into the query, while the ISBN is
				// appended as is.
				Uri uri = Uri
						.parse("http://s.m.taobao.com/search.htm?q="
								+ (isbn == null || isbn.getName() == null
										|| isbn.getName().length() <= 0 ? result.getISBN() : Uri.encode(isbn.getName())));   
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// The explicit component makes the search URL open in the app's own WebActivity
				// instead of any browser that handles ACTION_VIEW.
				intent.setClassName("com.galnera.code",
						"com.galnera.code.WebActivity");
				startActivity(intent);
			}
		});

		// Cached detail JSON takes priority. A network fetch starts only when there is none or it
		// fails to deserialize, and then only if the web-fetch setting is on.
		if (record.getDetail() != null && record.getDetail().length() > 0) {
			try {
				Gson gson = new Gson();
				isbn = gson.fromJson(record.getDetail(), Isbn.class);
				setIsbn(isbn);
			} catch (Exception e) {
				if (ConfigManager.getWebGet(this))
					loadIsbn();
			}
		} else if (ConfigManager.getWebGet(this))
			loadIsbn();

	}
	
	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}

	private void hideProgress() {
		progress.setVisibility(View.GONE);
		animationDrawable.stop();
	}

	/**
	 * Starts a fetch only when no task exists or the last one has FINISHED, so a pending or
	 * running task makes repeated refresh taps do nothing. With no network it only shows a toast.
	 */
	private void loadIsbn() {
		if (ConfigManager.isNetWork(this)) {
			if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
				if (task != null)
					task.cancel(true);
				showProgress();
				task = new WebTask();
				task.execute();
			}
		} else
			Toast.makeText(this, getResources().getString(R.string.net_fail),
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only non-empty fields overwrite their views, so a blank value leaves whatever the view
	 * already showed.
	 */
	private void setIsbn(Isbn isbn) {
		if (isbn.getPrice() != null && isbn.getPrice().length() > 0) {
			price.setText(isbn.getPrice());
		}
		if (isbn.getAuthor() != null && isbn.getAuthor().length() > 0) {
			author.setText(isbn.getAuthor());
		}
		if (isbn.getPublisher() != null && isbn.getPublisher().length() > 0) {
			publisher.setText(isbn.getPublisher());
		}
		if (isbn.getPubdate() != null && isbn.getPubdate().length() > 0) {
			pubdate.setText(isbn.getPubdate());
		}
		if (isbn.getIntroduction() != null
				&& isbn.getIntroduction().length() > 0) {
			introduction.setText(isbn.getIntroduction());
		}
		if (isbn.getName() != null && isbn.getName().length() > 0) {
			name.setText(isbn.getName());
		}

	}

	/**
	 * Runs on the worker thread. It returns 1 once details are parsed and stored, and 0 on an
	 * empty reply or on any exception (network error, bad JSON, missing key), which is swallowed.
	 */
	private int loadIsbnDetail() {
		try {
			CharSequence json = HttpHelper.downloadViaHttp(
					"https://api.douban.com/v2/book/isbn/:" + result.getISBN(),
					HttpHelper.ContentType.JSON);
			String nameStr = "";
			String authorStr = "";
			String priceStr = "";
			String publisherStr = "";
			String pubdateStr = "";
			String introductionStr = "";
			if (json != null && json.length() > 0) {
				JSONObject jsonObj = (JSONObject) new JSONTokener(
						json.toString()).nextValue();
				// Joins authors with commas and no trailing separator, so ["A ", " B"] becomes
				// "A,B".
				JSONArray jsonArray = jsonObj.getJSONArray("author");
				for (int i = 0; i < jsonArray.length(); i++) {
					if (i < jsonArray.length() - 1)
						authorStr += jsonArray.get(i).toString().trim() + ",";
					else
						authorStr += jsonArray.get(i).toString().trim();
				}
				nameStr = jsonObj.getString("title").trim();
				priceStr = jsonObj.getString("price").trim();
				publisherStr = jsonObj.getString("publisher").trim();
				pubdateStr = jsonObj.getString("pubdate").trim();
				introductionStr = jsonObj.getString("summary").trim();
				isbn = new Isbn(nameStr, priceStr, authorStr.trim(), publisherStr,
						pubdateStr, introductionStr);
				Gson gson = new Gson();
				String record_detail = gson.toJson(isbn);
				// The record's time in milliseconds identifies which stored record receives the
				// detail JSON, so the next open can use the cached copy.
				Record.addRecordDetail(this, record.getTime().getTime(),record_detail);
				return 1;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Inner class, so the worker thread writes the activity's isbn field and the UI thread then
	 * reads it in onPostExecute.
	 */
	class WebTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			return loadIsbnDetail();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only a result of 1 updates the views; the spinner is hidden on success and on
			// failure alike.
			if (result == 1)
				setIsbn(isbn);
			hideProgress();
		}

	}
}
