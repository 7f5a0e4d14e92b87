/*
 * Shows a scanned product code and fills in its price, producer, country, producer code and
 * status, either from JSON stored on the static record or from a background fetch. Product's name
 * field does not hold text but a product icon encoded as a string: loadProductDetail downloads the
 * image, clips and scales it, and encodes it, then setProduct decodes it into a drawable beside
 * the name view. The fetch follows loadProduct, then WebTask's worker-thread call to
 * loadProductDetail, then setProduct on the UI thread. The product field is shared by that worker
 * thread and the copy and share handlers.
 */
package com.galnera.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.galnera.code.image.ImageHandler;
import com.galnera.code.item.Product;
import com.galnera.code.record.Record;
import com.galnera.code.share.ShareCode;
import com.google.gson.Gson;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.ResultParser;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ShowProductActivity extends Activity {
	private Button back;
	private Button create;
	/**
	 * Static handoff: onCreate reads it without a null check, so the caller must assign it before
	 * starting this activity.
	 */
	public static Record record;
	private LinearLayout copy;
	private LinearLayout share;
	private LinearLayout search;
	private LinearLayout progress;
	private AnimationDrawable animationDrawable;
	private TextView product_code;
	private ProductParsedResult result;
	WebTask task;
	private Product product;
	private Button refresh;
	private TextView price;
	private TextView producer;
	private TextView country;
	private TextView code;
	private TextView state;
	private TextView name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.show_product);

		progress = (LinearLayout) findViewById(R.id.progress_container);
		ImageView image = (ImageView) findViewById(R.id.progress);
		animationDrawable = (AnimationDrawable) image.getBackground();

		product_code = (TextView) this.findViewById(R.id.product_code);
		name = (TextView) this.findViewById(R.id.name);
		producer = (TextView) this.findViewById(R.id.producer);
		price = (TextView) this.findViewById(R.id.price);
		country = (TextView) this.findViewById(R.id.country);
		code = (TextView) this.findViewById(R.id.code);
		state = (TextView) this.findViewById(R.id.state);
		// The cast assumes the record's raw result parses as a product code; any other barcode
		// type would throw ClassCastException here.
		result = (ProductParsedResult) ResultParser
				.parseResult(record.getResult());
		product_code.setText(result.getProductID());
		refresh = (Button) this.findViewById(R.id.refresh);
		refresh.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				loadProduct();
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
						Intent intent = new Intent(ShowProductActivity.this,
								ImageActivity.class);
						startActivity(intent);
					} else
						Toast.makeText(
								ShowProductActivity.this,
								ShowProductActivity.this.getResources()
										.getString(R.string.create_fail),
								Toast.LENGTH_SHORT).show();

				} catch (Exception e) {
					Toast.makeText(
							ShowProductActivity.this,
							ShowProductActivity.this.getResources().getString(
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
				// Produces "<product code label>:<code>", and once details are loaded it appends a
				// comma and the product's own text form.
				clipboard.setText(getResources().getString(
						R.string.product_code)
						+ ":"
						+ result.getProductID()
						+ (product != null ? "," + product.toString(ShowProductActivity.this): ""));
				Toast.makeText(ShowProductActivity.this,
						getResources().getString(R.string.copy_alt),
						Toast.LENGTH_SHORT).show();
			}
		});

		share.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				try {
					Bitmap image = Record.createCodeImage(record);
					String title = getString(R.string.app_name) + "-"
							+ getString(R.string.share)
							+ getString(R.string.product);
					// Unlike the book screen, the label always uses the product code, because the
					// name field holds an encoded image and not a readable name.
					String label = getString(R.string.app_name) + "-"
							+ getString(R.string.product) + "-"
							+ result.getProductID();
					String content = getResources().getString(
							R.string.product_code)
							+ ":"
							+ result.getProductID()
							+ (product != null ? "," + product.toString(ShowProductActivity.this): "");
					ShareCode shareCode = new ShareCode();
					shareCode.shareCode(ShowProductActivity.this, image, title,
							label, content);

				} catch (Exception e) {
					Toast.makeText(ShowProductActivity.this,
							ShowProductActivity.this.getString(R.string.share_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		search.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// The product code is appended to the query without URL encoding; the explicit
				// component below opens it in the app's WebActivity.
				Uri uri = Uri.parse("http://s.m.taobao.com/search.htm?q="
						+ result.getProductID());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setClassName("com.galnera.code",
						"com.galnera.code.WebActivity");
				startActivity(intent);
			}
		});

		// Cached detail JSON takes priority. A fetch starts only when there is none or it fails to
		// deserialize, and then only if the web-fetch setting is on.
		if (record.getDetail() != null && record.getDetail().length() > 0) {
			try {
				Gson gson = new Gson();
				product = gson.fromJson(record.getDetail(), Product.class);
				setProduct(product);
			} catch (Exception e) {
				if (ConfigManager.getWebGet(this))
					loadProduct();
			}
		} else if (ConfigManager.getWebGet(this))
			loadProduct();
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
	private void loadProduct() {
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
	 * Non-empty fields overwrite their views, and the price gets the currency string appended. The
	 * name field is decoded as an icon scaled to the text dimension's height with its aspect kept.
	 * When it is empty or fails to decode, the name view shows the know string instead.
	 */
	private void setProduct(Product product) {
		if (product.getPrice() != null && product.getPrice().length() > 0)
			price.setText(product.getPrice() + getString(R.string.money));
		if (product.getProducer() != null && product.getProducer().length() > 0)
			producer.setText(product.getProducer());
		if (product.getCountry() != null && product.getCountry().length() > 0)
			country.setText(product.getCountry());
		if (product.getCode() != null && product.getCode().length() > 0)
			code.setText(product.getCode());
		if (product.getState() != null && product.getState().length() > 0)
			state.setText(product.getState());
		if (product.getName() != null && product.getName().length() > 0) {
			try {
				byte[] b = ImageHandler.stringToBytes(product.getName());
				Bitmap icon = ImageHandler.bytesToBimap(b);
				// Width is scaled by textHeight / iconHeight, multiplied before the integer
				// division to keep precision: a 200x100 icon with a 40px text dimension becomes
				// 80x40.
				icon = Bitmap.createScaledBitmap(
						icon,
						icon.getWidth()
								* getResources().getDimensionPixelSize(
										R.dimen.text) / icon.getHeight(),
						getResources().getDimensionPixelSize(R.dimen.text),
						true);
				Drawable drawable = new BitmapDrawable(icon);
				// setCompoundDrawables draws using the drawable's own bounds, so without this the
				// icon would have zero size.
				drawable.setBounds(0, 0, icon.getWidth(), icon.getHeight());
				name.setCompoundDrawables(drawable, null, null, null);
				name.setText("");
			} catch (Exception e) {
				name.setText(getString(R.string.know));
			}
		} else
			name.setText(getString(R.string.know));

	}

	/**
	 * Runs on the worker thread. It returns 1 once details, including the downloaded icon, are
	 * parsed and stored, and 0 on an empty reply or on any exception, which is swallowed.
	 */
	private int loadProductDetail() {
		try {
			CharSequence json = HttpHelper.downloadViaHttp(
					"http://www.liantu.com/tiaoma/query.php?ean="
							+ result.getProductID(), HttpHelper.ContentType.JSON);
			String price, producer, country, code, state, imgUrl, imgStr = "";
			if (json != null && json.length() > 0) {
				// The service's literal reply "false" is treated as not found.
				if (json.equals("false"))
					return 0;
				JSONObject jsonObj = (JSONObject) new JSONTokener(
						json.toString()).nextValue();
				price = jsonObj.getString("price");
				// Prefers the supplier field and falls back to fac_name when the supplier is
				// empty.
				if (jsonObj.getString("supplier") != null
						&& jsonObj.getString("supplier").length() > 0)
					producer = jsonObj.getString("supplier");
				else
					producer = jsonObj.getString("fac_name");
				// A non-string value for this key throws ClassCastException, which the catch below
				// turns into a result of 0.
				country = (String) jsonObj.get("guobie");
				code = jsonObj.getString("faccode");
				state = jsonObj.getString("fac_status");
				imgUrl = jsonObj.getString("titleSrc");
				if (imgUrl != null && imgUrl.length() > 0) {
					Bitmap icon = ImageHandler
							.clipBitmap(this, HttpHelper.getImage(imgUrl));
					// Same aspect-preserving scale as setProduct, done before encoding so the
					// stored string is small and already sized for display.
					icon = Bitmap.createScaledBitmap(
							icon,
							icon.getWidth()
									* getResources().getDimensionPixelSize(
											R.dimen.text) / icon.getHeight(),
							getResources().getDimensionPixelSize(R.dimen.text),
							true);
					byte[] b = ImageHandler.bitmapToBytes(icon);
					imgStr = ImageHandler.bytesToString(b);
				}
				// The encoded icon goes in the first slot, which setProduct reads back through
				// getName. Each text value is trimmed unless it is null.
				product = new Product(
						imgStr,
						price == null ? price : price.trim(),
						producer == null ? producer : producer.trim(),
						country == null ? country : country.trim(),
						code == null ? code : code.trim(),
						state == null ? state : state.trim());
				Gson gson = new Gson();
				String record_detail = gson.toJson(product);
				// The record's time in milliseconds identifies which stored record receives the
				// detail JSON, so the next open can use the cached copy.
				Record.addRecordDetail(this, record.getTime().getTime(),record_detail);
				return 1;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	class WebTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			return loadProductDetail();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only a result of 1 updates the views; the spinner is hidden on success and on
			// failure alike.
			if (result == 1)
				setProduct(product);
			hideProgress();
		}

	}
}
