/*
 * Shows a scanned expanded-product code in detail and can add product information fetched over the
 * network. onCreate parses the static record's raw result into an ExpandedProductParsedResult,
 * fills the code fields and wires the buttons. It then either restores product JSON cached in the
 * record or starts a background lookup. The WebTask runs loadProductDetail off the main thread;
 * that method downloads the data, builds the product field and saves its JSON back into the
 * record. onPostExecute then calls setProduct on the main thread and hides the progress view, and
 * copy and share build the same labelled text from the displayed fields plus the product when
 * present.
 */
package com.galnera.code;

import android.app.Activity;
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
import com.google.zxing.client.result.ExpandedProductParsedResult;
import com.google.zxing.client.result.ResultParser;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ShowExpandedProductActivity extends Activity {
	/**
	 * Must be set by the caller before the activity starts, because onCreate dereferences it at
	 * once and the create, share and lookup paths read it too. Being static, it is shared by every
	 * instance of this activity.
	 */
	public static Record record;
	private LinearLayout progress;
	/**
	 * Frame animation taken from the progress image's background; it is started and stopped
	 * together with the progress container's visibility.
	 */
	private AnimationDrawable animationDrawable;
	private TextView product_code;
	private TextView product_bestBeforeDate;
	private TextView product_expirationDate;
	private TextView product_lotNumber;
	private TextView product_package;
	private TextView product_packagingDate;
	private TextView product_productionDate;
	private TextView product_weight;
	private TextView name;
	private TextView producer;
	private TextView price;
	private TextView country;
	private TextView code;
	private TextView state;
	private Button refresh;
	private Button back;
	private Button create;
	private LinearLayout copy;
	private LinearLayout share;
	private LinearLayout search;
	/**
	 * Parsed form of the record's raw scan; its product ID is the key for both the web search and
	 * the detail lookup.
	 */
	private ExpandedProductParsedResult result;
	/**
	 * Filled either from the record's cached JSON or by the background lookup and null until one
	 * of them succeeds, which is why copy and share check it before appending.
	 */
	private Product product;
	/**
	 * Holds the most recent lookup so loadProduct can refuse to start a second one while it is
	 * still running.
	 */
	WebTask task;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_expandedproduct);
		progress = (LinearLayout) findViewById(R.id.progress_container);
		animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.progress))
				.getBackground();
		product_code = (TextView) findViewById(R.id.product_code);
		product_bestBeforeDate = (TextView) findViewById(R.id.product_bestBeforeDate);
		product_expirationDate = (TextView) findViewById(R.id.product_expirationDate);
		product_lotNumber = (TextView) findViewById(R.id.product_lotNumber);
		product_package = (TextView) findViewById(R.id.product_package);
		product_packagingDate = (TextView) findViewById(R.id.product_packagingDate);
		product_productionDate = (TextView) findViewById(R.id.product_productionDate);
		product_weight = (TextView) findViewById(R.id.product_weight);
		name=(TextView) findViewById(R.id.name);
		producer=(TextView) findViewById(R.id.producer);
		price=(TextView) findViewById(R.id.price);
		country=(TextView) findViewById(R.id.country);
		code=(TextView) findViewById(R.id.code);
		state=(TextView) findViewById(R.id.state);
		// The cast assumes the record holds an expanded-product code; for other content
		// parseResult returns a different type and the cast throws.
		result = (ExpandedProductParsedResult) ResultParser
				.parseResult(record.getResult());
		product_code.setText(result.getProductID());
		// Each optional field is written only when present and non-empty, otherwise the layout's
		// own text stays and is what copy and share later read.
		if (result.getPackagingDate()!= null && result.getPackagingDate().length() > 0) {
			product_packagingDate.setText(result.getPackagingDate());
		}
		if (result.getBestBeforeDate()!= null && result.getBestBeforeDate().length() > 0) {
			product_bestBeforeDate.setText(result.getBestBeforeDate());
		}
		if (result.getExpirationDate()!= null && result.getExpirationDate().length() > 0) {
			product_expirationDate.setText(result.getExpirationDate());
		}
		if (result.getLotNumber()!= null && result.getLotNumber().length() > 0) {
			product_lotNumber.setText(result.getLotNumber());
		}
		if (result.getProductionDate()!= null && result.getProductionDate().length() > 0) {
			product_productionDate.setText(result.getProductionDate());
		}
		if (result.getWeight()!= null && result.getWeight().length() > 0) {
			product_weight.setText(result.getWeight());
		}
		if (result.getSscc() != null && result.getSscc().length() > 0) {
			product_package.setText(result.getSscc());
		}
		refresh=(Button) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadProduct();
			}
		});
		back = (Button) findViewById(R.id.back);
		create=(Button) findViewById(R.id.create);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null image and any exception while encoding both end in the same create_fail
				// toast.
				try {
					// ImageActivity receives its data through static fields, so both must be
					// assigned before it is started.
					ImageActivity.record = record;
					ImageActivity.code = Record.createCodeImage(record);
					if (ImageActivity.code != null) {
						startActivity(new Intent(ShowExpandedProductActivity.this,
								ImageActivity.class));
					} else {
						Toast.makeText(
								ShowExpandedProductActivity.this,
								ShowExpandedProductActivity.this.getResources()
										.getString(R.string.create_fail), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(
							ShowExpandedProductActivity.this,
							ShowExpandedProductActivity.this.getResources().getString(
									R.string.create_fail), Toast.LENGTH_SHORT).show();
				}
			}
		});
		copy=(LinearLayout) findViewById(R.id.copy);
		share=(LinearLayout) findViewById(R.id.share);
		search=(LinearLayout) findViewById(R.id.search);
		copy.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The android.text ClipboardManager's setText replaces the current clip with plain
				// text.
				ClipboardManager clipboardManager = (ClipboardManager)ShowExpandedProductActivity.this.getSystemService(ShowExpandedProductActivity.CLIPBOARD_SERVICE);
				// The text is built from the TextViews rather than the parsed result, so fields
				// never filled carry the layout default; the looked-up product, if any, is
				// appended after a comma through its toString(Context).
				clipboardManager.setText(ShowExpandedProductActivity.this.getResources().getString(R.string.product_code)+":"+result.getProductID()+
						ShowExpandedProductActivity.this.getString(R.string.product_package)+":"+ShowExpandedProductActivity.this.product_package.getText()+
						ShowExpandedProductActivity.this.getString(R.string.product_lotNumber)+":"+ShowExpandedProductActivity.this.product_lotNumber.getText()+
						ShowExpandedProductActivity.this.getString(R.string.product_weight)+":"+ShowExpandedProductActivity.this.product_weight.getText()+
						ShowExpandedProductActivity.this.getString(R.string.product_productionDate)+":"+ShowExpandedProductActivity.this.product_productionDate.getText()+
						ShowExpandedProductActivity.this.getString(R.string.product_packagingDate)+":"+ShowExpandedProductActivity.this.product_packagingDate.getText()+
						ShowExpandedProductActivity.this.getString(R.string.product_bestBeforeDate)+":"+ShowExpandedProductActivity.this.product_bestBeforeDate.getText()+
						ShowExpandedProductActivity.this.getString(R.string.product_expirationDate)+":"+ShowExpandedProductActivity.this.product_expirationDate.getText()+(ShowExpandedProductActivity.this.product!=null?","+ShowExpandedProductActivity.this.product.toString(ShowExpandedProductActivity.this):""));
				Toast.makeText(ShowExpandedProductActivity.this, ShowExpandedProductActivity.this.getResources().getString(R.string.copy_alt), Toast.LENGTH_SHORT).show();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Regenerates the code image from the record to attach it; a failure anywhere
					// while building or sending the share ends in the share_fail toast.
					Bitmap codeImage=Record.createCodeImage(record);
					String _title=ShowExpandedProductActivity.this.getString(R.string.app_name)+"-"+
							ShowExpandedProductActivity.this.getString(R.string.share)+
							ShowExpandedProductActivity.this.getString(R.string.product);
					String _text=ShowExpandedProductActivity.this.getString(R.string.app_name)+"-"+
							ShowExpandedProductActivity.this.getString(R.string.product)+"-"+
							ShowExpandedProductActivity.this.result.getProductID();
					String _result=ShowExpandedProductActivity.this.getResources().getString(R.string.product_code)+":"+result.getProductID()+
							ShowExpandedProductActivity.this.getString(R.string.product_package)+":"+ShowExpandedProductActivity.this.product_package.getText()+
							ShowExpandedProductActivity.this.getString(R.string.product_lotNumber)+":"+ShowExpandedProductActivity.this.product_lotNumber.getText()+
							ShowExpandedProductActivity.this.getString(R.string.product_weight)+":"+ShowExpandedProductActivity.this.product_weight.getText()+
							ShowExpandedProductActivity.this.getString(R.string.product_productionDate)+":"+ShowExpandedProductActivity.this.product_productionDate.getText()+
							ShowExpandedProductActivity.this.getString(R.string.product_packagingDate)+":"+ShowExpandedProductActivity.this.product_packagingDate.getText()+
							ShowExpandedProductActivity.this.getString(R.string.product_bestBeforeDate)+":"+ShowExpandedProductActivity.this.product_bestBeforeDate.getText()+
							ShowExpandedProductActivity.this.getString(R.string.product_expirationDate)+":"+ShowExpandedProductActivity.this.product_expirationDate.getText()+(ShowExpandedProductActivity.this.product!=null?","+ShowExpandedProductActivity.this.product.toString(ShowExpandedProductActivity.this):"");
					ShareCode shareCode=new ShareCode();
					shareCode.shareCode(ShowExpandedProductActivity.this, codeImage, _title, _text, _result);
				} catch (Exception e) {
					Toast.makeText(ShowExpandedProductActivity.this,
							ShowExpandedProductActivity.this.getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
				}
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The product ID is appended to the query string as it is, without URL encoding.
				Uri uri = Uri.parse("http://s.m.taobao.com/search.htm?q=" + result.getProductID()); 
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// The explicit class name routes the view intent to this app's own web activity
				// instead of letting the system pick a browser.
				intent.setClassName("com.galnera.code","com.galnera.code.WebActivity");
				startActivity(intent);
			}
		});
		// Cached detail JSON from an earlier load is used first. Missing, empty or unparsable JSON
		// falls back to a network load when the web-get setting is on.
		if(record.getDetail()!=null && record.getDetail().length()>0){
			try {
				Gson gson=new Gson();
				product=gson.fromJson(record.getDetail(), Product.class);
				setProduct(product);
			} catch (Exception e) {
				if (ConfigManager.getWebGet(this))
					loadProduct();
			}
		}else if (ConfigManager.getWebGet(this)){
			loadProduct();
		}
	}

	/**
	 * Runs the blocking HTTP lookup off the main thread; the Integer result is 1 when the product
	 * field was refreshed and 0 otherwise.
	 */
	class WebTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			return loadProductDetail();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// setProduct touches views, so it runs here on the main thread and not in
			// doInBackground.
			if (result == 1) {
				setProduct(product);
			}
			// Called on both outcomes so the spinner never stays visible after a failed lookup.
			hideProgress();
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
	
	private void loadProduct(){
		// Without a network connection no task is created and only a toast is shown.
		if (ConfigManager.isNetWork(ShowExpandedProductActivity.this)) {
			// A new task starts only if none exists or the previous one has finished, so taps
			// while a lookup runs are ignored. An AsyncTask instance can execute only once, which
			// is why a fresh WebTask is created each time.
			if (task == null
					|| task.getStatus() == AsyncTask.Status.FINISHED) {
				if (task != null) {
					task.cancel(true);
				}
				// The progress view is shown before execute so it covers the whole lookup;
				// hideProgress in onPostExecute is its pair.
				showProgress();
				task = new WebTask();
				task.execute();
			}
		} else {
			Toast.makeText(ShowExpandedProductActivity.this,
					getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Fields are written only when non-empty, so blank values keep the layout's default text.
	 */
	private void setProduct(Product product){
		if(product.getPrice()!=null && product.getPrice().length()>0){
			// The money string is appended to the raw price, so a price of 3.50 shows as 3.50
			// followed by that suffix.
			price.setText(product.getPrice()+getString(R.string.money));
		}
		if(product.getProducer()!=null && product.getProducer().length()>0){
			producer.setText(product.getProducer());
		}
		if(product.getCountry()!=null && product.getCountry().length()>0){
			country.setText(product.getCountry());
		}
		if(product.getCode()!=null && product.getCode().length()>0){
			code.setText(product.getCode());
		}
		if(product.getState()!=null && product.getState().length()>0){
			state.setText(product.getState());
		}
		// the product name is stored as an encoded image of the title
		if (product.getName() != null && product.getName().length() > 0) {
			try {
				byte[] b=ImageHandler.stringToBytes(product.getName());
				Bitmap bm=ImageHandler.bytesToBimap(b);
				// Scales to the text dimension's height while keeping the aspect ratio: a 200x50
				// bitmap with a 30px text size becomes 200*30/50 = 120 wide and 30 high.
				// Multiplying before dividing keeps integer division from truncating the ratio to
				// zero.
				bm=Bitmap.createScaledBitmap(bm, bm.getWidth()*getResources().getDimensionPixelSize(R.dimen.text)/bm.getHeight(), getResources().getDimensionPixelSize(R.dimen.text), true);
				Drawable drawable=new BitmapDrawable(bm);
				// setCompoundDrawables uses the drawable's existing bounds, so they are set to the
				// bitmap size first; the text is then cleared so only the image shows.
				drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
				name.setCompoundDrawables(drawable, null, null, null);
				name.setText("");
			} catch (Exception e) {
				// Any decoding or scaling failure falls back to the know string, the same text
				// shown when there is no name at all.
				name.setText(getString(R.string.know));
			}
		}else{
			name.setText(getString(R.string.know));
		}
	}
	
	/**
	 * Runs on the WebTask background thread. Returns 1 after building product and saving its JSON
	 * into the record, and 0 for an empty reply, the literal false reply or any exception, which
	 * is caught and ignored.
	 */
	private int loadProductDetail(){
		try {
			CharSequence json=HttpHelper.downloadViaHttp("http://www.liantu.com/tiaoma/query.php?ean="+result.getProductID(), HttpHelper.ContentType.JSON);
			if (json != null && json.length() > 0) {
				// The service answers with the literal text false when it has no entry for the
				// code.
				if(json.equals("false")){
					return 0;
				}
				JSONObject item = (JSONObject) new JSONTokener(json.toString()).nextValue();
				String price=item.getString("price");
				String producer;
				// The supplier key is preferred, and when it is empty the fac_name key supplies
				// the producer.
				if(item.getString("supplier")!=null && item.getString("supplier").length()>0){
					producer=item.getString("supplier");
				}else{
					producer=item.getString("fac_name");
				}
				String country=(String) item.get("guobie");
				String code=item.getString("faccode");
				String state=item.getString("fac_status");
				// The name arrives as a title image URL rather than text. It is downloaded,
				// clipped, scaled to text height as in setProduct and stored as a string encoding
				// of the bitmap bytes, which setProduct decodes back.
				String imgUrl=item.getString("titleSrc");
				String name="";
				if(imgUrl!=null && imgUrl.length()>0){
					Bitmap bit=HttpHelper.getImage(imgUrl);
					bit=ImageHandler.clipBitmap(this, bit);
					bit=Bitmap.createScaledBitmap(bit, bit.getWidth()*getResources().getDimensionPixelSize(R.dimen.text)/bit.getHeight(), getResources().getDimensionPixelSize(R.dimen.text), true);
					byte[] b=ImageHandler.bitmapToBytes(bit);
					name=ImageHandler.bytesToString(b);
				}
				// Each string field is trimmed when it is not null.
				product=new Product(name, price==null?price:price.trim(), producer==null?producer:producer.trim(),
						country==null?country:country.trim(), code==null?code:code.trim(),
								state==null?state:state.trim());
				Gson gson=new Gson();
				// The record's timestamp selects which stored record gets the detail JSON, so a
				// later onCreate can restore it without a network call.
				Record.addRecordDetail(this, record.getTime().getTime(), gson.toJson(product));
				return 1;
			}
		}catch (Exception e) {
		}
		return 0;
	}
}
