/*
 * Shows a generated code image together with the scan record it came from, and lets the user
 * recolor it, save it as a PNG or share it. The caller must set the static fields code and record
 * before starting the activity, because onCreate reads both at once. The field img holds the
 * bitmap currently on screen. It starts as code and is replaced on each color pick, and the save
 * path writes it out. The share button reparses the record, builds a labelled text for the
 * detected result type, and hands it with a bitmap to ShareCode; any exception on that path
 * becomes a failure toast.
 */
package com.galnera.code;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnera.code.item.Isbn;
import com.galnera.code.item.Product;
import com.galnera.code.item.Url;
import com.galnera.code.record.Record;
import com.galnera.code.share.ShareCode;
import com.galnera.code.view.ColorPickerView;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ExpandedProductParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ImageActivity extends Activity {

	/**
	 * Color picker whose listener rebuilds img from the unmodified code bitmap each time a color
	 * is chosen.
	 */
	private ColorPickerView color;
	private Button back;
	private Button save;
	private Button share;
	private ImageView image;
	/**
	 * Bitmap on screen and the one saved. It is the same reference as code until the first color
	 * pick, then a new bitmap for each pick.
	 */
	private Bitmap img;
	private TextView title;
	
	/**
	 * Parsed once in onCreate. Its type picks both the title text and the share branch, and each
	 * branch parses the record again to get the typed subclass.
	 */
	private ParsedResult result;
	

	/**
	 * Source bitmap set by the caller before launch. It is only read here, so every recolor starts
	 * from the original pixels.
	 */
	public static Bitmap code;
	
	/**
	 * Scan record set by the caller before launch. It must be non-null here, since its result is
	 * parsed unconditionally in onCreate.
	 */
	public static Record record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);
		// Plain reference copy, so until a color is picked, saving writes the same pixels as code.
		img = code;
		color = (ColorPickerView) findViewById(R.id.color);
		color
				.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {

					@Override
					public void colorChanged(int color) {

						// recolor the black pixels of the code with the picked color
						img = Bitmap.createBitmap(code.getWidth(),
								code.getHeight(), Bitmap.Config.ARGB_8888);
						// Walks every pixel with getPixel and setPixel. A 300 by 300 code means
						// 90000 reads and writes on each color change.
						for (int i = 0; i < img.getWidth(); i++) {
							for (int j = 0; j < img.getHeight(); j++) {
								// Exact match against opaque black only. A pixel of 0xff000001, or
								// any transparent or colored pixel, is copied unchanged.
								if (code.getPixel(i, j) == 0xff000000) {
									img.setPixel(i, j, color);
								} else {
									img.setPixel(i, j, code.getPixel(i, j));
								}
							}
						}
						// Only the displayed bitmap changes here; the saved file picks up the new
						// color because onActivityResult compresses img.
						image.setImageBitmap(img);

					}

				});
		back = (Button) findViewById(R.id.back);
		save = (Button) findViewById(R.id.save);
		share = (Button) findViewById(R.id.share);
		image = (ImageView) findViewById(R.id.image);
		title = (TextView) findViewById(R.id.title);
		// Without a bitmap from the caller the ImageView keeps whatever the layout gave it.
		if (img != null)
			image.setImageBitmap(img);
		// ResultParser classifies the raw scan text into a typed result; the type drives every
		// later branch.
		result = ResultParser.parseResult(record.getResult());
		// Each known type maps to its own title string. Any other type, such as plain TEXT, falls
		// through to the generic text title.
		if (result.getType() == ParsedResultType.ISBN) {
			title.setText(getString(R.string.isbn));
		} else if (result.getType() == ParsedResultType.ADDRESSBOOK) {
			title.setText(getString(R.string.addressbook));
		} else if (result.getType() == ParsedResultType.CALENDAR) {
			title.setText(getString(R.string.calendar));
		} else if (result.getType() == ParsedResultType.GEO) {
			title.setText(getString(R.string.geo));
		} else if (result.getType() == ParsedResultType.EMAIL_ADDRESS) {
			title.setText(getString(R.string.emailaddress));
		} else if (result.getType() == ParsedResultType.SMS) {
			title.setText(getString(R.string.sms));
		} else if (result.getType() == ParsedResultType.PRODUCT) {
			title.setText(getString(R.string.product));
		} else if (result.getType() == ParsedResultType.TEL) {
			title.setText(getString(R.string.tel));
		} else if (result.getType() == ParsedResultType.URI) {
			title.setText(getString(R.string.url));
		} else if(result.getType()==ParsedResultType.WIFI){
			title.setText(getString(R.string.wifi));
		}else  {
			title.setText(getString(R.string.text));
		}
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		// Opens ImageFileActivity with request code 1. The chosen path comes back through
		// onActivityResult, which tests the result code rather than the request code.
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(ImageActivity.this,
						ImageFileActivity.class);
				startActivityForResult(i, 1);
			}

		});
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Any exception while building the text or sharing, for example a failed cast or
				// malformed Gson detail, is reported only by the share_fail toast below.
				try {
					if (result.getType() == ParsedResultType.ISBN) {
						// Parsing the same Result again yields the same ISBN type chosen above, so
						// the cast matches the branch.
						ISBNParsedResult _isbn = (ISBNParsedResult) ResultParser.parseResult(record.getResult());
						Isbn isbn = null;
						// The record's detail is optional JSON. When it is null or empty, isbn
						// stays null, the title falls back to the ISBN number and the text carries
						// only the number.
						if (record.getDetail() != null
								&& record.getDetail().length() > 0) {
							Gson gson = new Gson();
							isbn = gson.fromJson(record.getDetail(), Isbn.class);
						}
						String imageName = getString(R.string.app_name) + "-"
								+ getString(R.string.share)
								+ getString(R.string.isbn);
						// Title is app name, ISBN label and then either the detail name or, when
						// that is missing or empty, the raw ISBN digits.
						String title = getString(R.string.app_name) + "-"
								+ getString(R.string.isbn)
								+ "-"
								+ (isbn != null && isbn.getName() != null
								&& isbn.getName().length() > 0 ? isbn.getName() : _isbn.getISBN());
						
						String text = getResources().getString(R.string.isbn)+":"+_isbn.getISBN()
								+ (isbn != null ? "," + isbn.toString(ImageActivity.this) : "");
						ShareCode share = new ShareCode();
						share.shareCode(ImageActivity.this, code, imageName,
								title, text);
					} else if (result.getType() == ParsedResultType.ADDRESSBOOK) {
						// Fields of a contact result are gathered into labelled strings below.
						AddressBookParsedResult addressbook = (AddressBookParsedResult) ResultParser
								.parseResult(record.getResult());
						
						String imageName = getString(R.string.app_name) + "-"
								+ getString(R.string.share)
								+ getString(R.string.addressbook);
						String title = getString(R.string.app_name) + "-"
								+ getString(R.string.addressbook)
								+ "-"
								+ addressbook.getTitle();
						
						// Each field starts as the know placeholder string and is replaced only
						// when the result has a non-empty value.
						String birthday = getString(R.string.know);
						String note = getString(R.string.know);
						String org = getString(R.string.know);
						String url = getString(R.string.know);
						String address = getString(R.string.know);
						String emailaddress = getString(R.string.know);
						String name = getString(R.string.know);
						String nick = getString(R.string.know);
						String instantMessenger = getString(R.string.know);
						String tel = getString(R.string.know);
						if (addressbook.getInstantMessenger() != null
								&& addressbook.getInstantMessenger().length() > 0) {
							instantMessenger = addressbook.getInstantMessenger();
						}
						// Multi-valued fields are joined with newlines. Nicknames ["A", "B"]
						// become "A\nB"; a single nickname is used as is.
						if (addressbook.getNicknames() != null
								&& addressbook.getNicknames().length > 0) {
							nick = addressbook.getNicknames()[0];
							for (int i = 1; i < addressbook.getNicknames().length; i++) {
								nick = nick + "\n"
										+ addressbook.getNicknames()[i];
							}
						}
						if (addressbook.getBirthday() != null
								&& addressbook.getBirthday().length() > 0) {
							birthday = addressbook.getBirthday();
						}
						if (addressbook.getNote() != null
								&& addressbook.getNote().length() > 0) {
							note = addressbook.getNote();
						}
						if (addressbook.getOrg() != null
								&& addressbook.getOrg().length() > 0) {
							org = addressbook.getOrg();
						}
						if (addressbook.getURLs() != null
								&& addressbook.getURLs().length > 0) {
							url = addressbook.getURLs()[0];
							for (int i = 1; i < addressbook.getURLs().length; i++) {
								url = url + "\n" + addressbook.getURLs()[i];
							}
						}
						if (addressbook.getAddresses() != null
								&& addressbook.getAddresses().length > 0) {
							address = addressbook.getAddresses()[0];
							for (int i = 1; i < addressbook.getAddresses().length; i++) {
								address = address + "\n"
										+ addressbook.getAddresses()[i];
							}
						}
						if (addressbook.getEmails() != null
								&& addressbook.getEmails().length > 0) {
							emailaddress = addressbook.getEmails()[0];
							for (int i = 1; i < addressbook.getEmails().length; i++) {
								emailaddress = emailaddress + "\n"
										+ addressbook.getEmails()[i];
							}
						}
						if (addressbook.getNames() != null
								&& addressbook.getNames().length > 0) {
							name = addressbook.getNames()[0];
							for (int i = 1; i < addressbook.getNames().length; i++) {
								name = name + "\n" + addressbook.getNames()[i];
							}
						}
						if (addressbook.getPhoneNumbers() != null
								&& addressbook.getPhoneNumbers().length > 0) {
							tel = addressbook.getPhoneNumbers()[0];
							for (int i = 1; i < addressbook.getPhoneNumbers().length; i++) {
								tel = tel + "\n"
										+ addressbook.getPhoneNumbers()[i];
							}
						}
						
						// Label and value pairs are joined with colons, and the parts are
						// separated with commas, in a fixed field order.
						String text = getString(R.string.person_name)+":"+name
								    +getString(R.string.nick)+":"+nick+","+getString(R.string.tel)+":"+tel+","+getString(R.string.emailaddress)+":"+emailaddress+","
								    +getString(R.string.messenger)+":"+instantMessenger+",,"+getString(R.string.birthday)+":"+birthday
								    +getString(R.string.address)+":"+address+","+getString(R.string.org)+":"+org+","+getString(R.string.url)+":"+url
									+","+getString(R.string.note)+":"+note;
						ShareCode share = new ShareCode();
						share.shareCode(ImageActivity.this, code, imageName,
								title, text);
					} else if (result.getType() == ParsedResultType.CALENDAR) {
						// Calendar branch; start and end dates are formatted, other fields fall
						// back to the placeholder when empty.
						CalendarParsedResult calendar = (CalendarParsedResult) ResultParser
								.parseResult(record.getResult());
						String imageName = getString(R.string.app_name) + "-"
								+ getString(R.string.share)
								+ getString(R.string.calendar);
						String title = getString(R.string.app_name) + "-"
								+ getString(R.string.calendar)
								+ "-"
								+ calendar.getSummary();
						String start = getString(R.string.know);
						String end = getString(R.string.know); 
						String content = getString(R.string.know);
						String note = getString(R.string.know);
						String attendees = getString(R.string.know);
						String organizer = getString(R.string.know); 
						String geo = getString(R.string.know);
						// SimpleDateFormat formats in the device's default time zone, so the same
						// event can print different clock times on different devices.
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// A missing start or end date keeps the placeholder instead of being
						// formatted.
						if(calendar.getStart()!=null){
							start = df.format(calendar.getStart());
						}
						if(calendar.getEnd()!=null){
							end = df.format(calendar.getEnd());
						}
						if(calendar.getSummary()!=null&&calendar.getSummary().length()>0){
							content = calendar.getSummary();
						}
						if(calendar.getDescription()!=null&&calendar.getDescription().length()>0){
							note = calendar.getDescription();
						}
						if(calendar.getOrganizer()!=null&&calendar.getOrganizer().length()>0){
							organizer = calendar.getOrganizer();
						}
						if(calendar.getAttendees()!=null&&calendar.getAttendees().length>0){
							attendees = calendar.getAttendees()[0];
							// Attendees are newline-joined like the contact fields. Three
							// attendees give a value with two newlines.
							for(int i=1;i<calendar.getAttendees().length;i++){
								attendees = attendees + "\n" + calendar.getAttendees()[i];
							}
						}
						if(calendar.getLocation()!=null&&calendar.getLocation().length()>0){
							geo = calendar.getLocation();
						}
						String text = getString(R.string.start_calendar)+":"+start+","
								+getString(R.string.end_calendar)+":"+end+","
								+getString(R.string.content)+":"+content+","
								+getString(R.string.organizer)+":"+organizer+","
								+getString(R.string.attendees)+":"+attendees+","
								+getString(R.string.geo)+":"+geo+","
								+getString(R.string.note)+":"+note;
						ShareCode share = new ShareCode();
						share.shareCode(ImageActivity.this, code, imageName,
								title, text);

					} else if (result.getType() == ParsedResultType.EMAIL_ADDRESS) {
						EmailAddressParsedResult email = (EmailAddressParsedResult) ResultParser
								.parseResult(record.getResult());
						String imageName = getString(R.string.app_name) + "-"
								+ getString(R.string.share)
								+ getString(R.string.emailaddress);
						// Title uses the raw address; the placeholder substitution below applies
						// only to the shared text.
						String title = getString(R.string.app_name) + "-"
								+ getString(R.string.emailaddress)
								+ "-"
								+ email.getEmailAddress();
						String emailaddress = getString(R.string.know);
						String subject = getString(R.string.know);
						String content = getString(R.string.know);
						if(email.getEmailAddress()!=null&&email.getEmailAddress().length()>0){
							emailaddress = email.getEmailAddress();
						}
						if(email.getSubject()!=null&&email.getSubject().length()>0){
							subject = email.getSubject();
						}
						if(email.getBody()!=null&&email.getBody().length()>0){
							content = email.getBody();
						}
                        String text = getString(R.string.emailaddress)+":"+emailaddress+","+getString(R.string.subject)+":"+subject +","+getString(R.string.content)+":"+content;						
						ShareCode share = new ShareCode();
						share.shareCode(ImageActivity.this, code, imageName,
								title, text);
					} else if (result.getType() == ParsedResultType.GEO) {
						// Coordinates are numeric fields of the geo result and are concatenated
						// directly, so no placeholder substitution is done in this branch.
						GeoParsedResult geo = (GeoParsedResult) ResultParser
								.parseResult(record.getResult());
						String imageName = getString(R.string.app_name) + "-"
								+ getString(R.string.share) + getString(R.string.geo);
						// Title uses the display form of the first parse rather than the
						// individual coordinates.
						String title = getString(R.string.app_name) + "-"
								+ getString(R.string.geo) + "-"
								+ result.getDisplayResult();
						String text = getString(R.string.latitude)+":"+geo.getLatitude()+","+getString(R.string.longitude)+":"+geo.getLongitude()+","
								+getString(R.string.altitude)+":"+geo.getAltitude()+","+getString(R.string.query)+":"+geo.getQuery();
						ShareCode share = new ShareCode();
						share.shareCode(ImageActivity.this, code, imageName,
								title, text);
					} else if (result.getType() == ParsedResultType.PRODUCT) {
						String imageName = getString(R.string.app_name) + "-"
								+ getString(R.string.share)
								+ getString(R.string.product);
						// Optional product detail parsed from the record's JSON; it adds a name
						// and extra text when present.
						Product  product = null;
						if (record.getDetail() != null
								&& record.getDetail().length() > 0) {
							Gson gson = new Gson();
							product = gson.fromJson(record.getDetail(),
									Product.class);
						}
						String text = getResources().getString(R.string.product_code)+":";
						String product_code = "";
						// RSS Expanded barcodes parse to ExpandedProductParsedResult, which
						// carries lot, weight and date fields. Every other product barcode is cast
						// to the plain ProductParsedResult with only an ID.
						if (record.getResult().getBarcodeFormat() == BarcodeFormat.RSS_EXPANDED) {
							ExpandedProductParsedResult p = (ExpandedProductParsedResult) ResultParser.parseResult(record.getResult());
							product_code = p.getProductID();
						    String product_package = getString(R.string.know); 
						    String product_lotNumber = getString(R.string.know);
						    String product_productionDate = getString(R.string.know); 
						    String product_packagingDate = getString(R.string.know);
						    String product_bestBeforeDate = getString(R.string.know);
						    String product_expirationDate = getString(R.string.know); 
							String product_weight = getString(R.string.know); 
							if(p.getBestBeforeDate()!=null&&p.getBestBeforeDate().length()>0){
								product_bestBeforeDate = p.getBestBeforeDate();
							}
							if(p.getExpirationDate()!=null&&p.getExpirationDate().length()>0){
								product_expirationDate = p.getExpirationDate();
							}
							if(p.getLotNumber()!=null&&p.getLotNumber().length()>0){
								product_lotNumber = p.getLotNumber();
							}
							if(p.getPackagingDate()!=null&&p.getPackagingDate().length()>0){
								product_packagingDate = p.getPackagingDate();
							}
							if(p.getProductionDate()!=null&&p.getProductionDate().length()>0){
								product_productionDate = p.getProductionDate();
							}
							// The SSCC value is reported under the package label.
							if(p.getSscc()!=null&&p.getSscc().length()>0){
								product_package = p.getSscc();
							}
							if(p.getWeight()!=null&&p.getWeight().length()>0){
								product_weight = p.getWeight();
							}
							text = text + product_code + getString(R.string.product_package)+":"+product_package
                                      +getString(R.string.product_lotNumber)+":"+product_lotNumber+getString(R.string.product_weight)+":"+product_weight
									+getString(R.string.product_productionDate)+":"+product_productionDate+getString(R.string.product_packagingDate)+":"+product_packagingDate
									+getString(R.string.product_bestBeforeDate)+":"+product_bestBeforeDate+getString(R.string.product_expirationDate)+":"+product_expirationDate 
									+(product != null ? "," + product.toString(ImageActivity.this) : "");
						} else {
							ProductParsedResult p = (ProductParsedResult) ResultParser.parseResult(record.getResult());
                            product_code = p.getProductID();
                            text = text + product_code+(product != null ? "," + product.toString(ImageActivity.this) : "");
						}
						// Title prefers the product name from the detail and otherwise uses the
						// product ID read in whichever branch ran above.
						String title = getString(R.string.app_name) + "-"
								+ getString(R.string.product)
								+ "-"
								+ (product != null && product.getName() != null  && product.getName().length()>0? product.getName()
								: product_code);	
						ShareCode share = new ShareCode();
						share.shareCode(ImageActivity.this, code, imageName,
								title, text);
					} else if (result.getType() == ParsedResultType.SMS) {
						SMSParsedResult sms = (SMSParsedResult) ResultParser
								.parseResult(record.getResult());
						String imageName = getString(R.string.app_name) + "-"
								+ getString(R.string.share)
								+ getString(R.string.sms);
						// Holds the message body first, then is overwritten below with the
						// combined phone-and-body text.
						String text = getString(R.string.know);
						String tel = getString(R.string.know);
						if(sms.getBody()!=null&&sms.getBody().length()>0){
							text = sms.getBody();
						}
						if(sms.getNumbers()!=null&&sms.getNumbers().length>0){
							tel = sms.getNumbers()[0];
							for(int i=1;i<sms.getNumbers().length;i++){
								// SMS recipients are comma-joined, unlike the newline-joined
								// contact fields. Numbers ["1", "2"] give "1,2".
								tel = tel + "," + sms.getNumbers()[i];
							}
						}
						String title = getString(R.string.app_name) + "-"
								+ getString(R.string.sms) + "-"
								+ sms.getSubject();
						text = getString(R.string.tel)+":"+tel+","+getString(R.string.sms)+":"+text;
						ShareCode share = new ShareCode();
						share.shareCode(ImageActivity.this, code, imageName,
								title, text);
					} else if (result.getType() == ParsedResultType.TEL) {
						TelParsedResult tel = (TelParsedResult) ResultParser
								.parseResult(record.getResult());
						String imageName = getString(R.string.app_name) + "-"
								+ getString(R.string.share)
								+ getString(R.string.tel);
						String title = getString(R.string.app_name) + "-"
								+ getString(R.string.tel) + "-" + tel.getNumber();
						String number = getString(R.string.know);
						if(tel.getNumber()!=null&&tel.getNumber().length()>0){
							number = tel.getNumber();
						}
						String text = getString(R.string.tel)+":"+number;						
						ShareCode share = new ShareCode();
						share.shareCode(ImageActivity.this, code, imageName,
								title, text);
					} else if (result.getType() == ParsedResultType.URI) {
						URIParsedResult url = (URIParsedResult) ResultParser
								.parseResult(record.getResult());
						String imageName = getString(R.string.app_name) + "-"
								+ getString(R.string.share)
								+ getString(R.string.url);
						// Optional URL detail from the record's JSON. Its name, when non-empty,
						// replaces the URI in the title.
						Url u = null;
						if (record.getDetail() != null
								&& record.getDetail().length() > 0) {
							Gson gson = new Gson();
							u = gson.fromJson(record.getDetail(), Url.class);
						}
						String title = getString(R.string.app_name) + "-"
								+ getString(R.string.url)
								+ "-"
								+ (u != null && u.getName() != null && u.getName().length() > 0 ? u
										.getName() : url.getURI());
						String text = getResources().getString(R.string.url)+":"+url.getURI()
								+ (u != null ? "," + u.toString(ImageActivity.this) : "");
						ShareCode share = new ShareCode();
						share.shareCode(ImageActivity.this, code, imageName,
								title, text);
					}else if (result.getType() == ParsedResultType.WIFI) {
						WifiParsedResult wifi = (WifiParsedResult) ResultParser
								.parseResult(record.getResult());
						String imageName = getString(R.string.app_name) + "-"
								+ getString(R.string.share)
								+ getString(R.string.wifi);
						// Network name, password and encryption type each keep the placeholder
						// when absent or empty.
						String account = getString(R.string.know);
						String password = getString(R.string.know);
						String type = getString(R.string.know);
						if(wifi.getSsid()!=null&&wifi.getSsid().length()>0){
							account = wifi.getSsid();
						}
						if(wifi.getPassword()!=null&&wifi.getPassword().length()>0){
							password = wifi.getPassword();
						}
						if(wifi.getNetworkEncryption()!=null&&wifi.getNetworkEncryption().length()>0){
							type = wifi.getNetworkEncryption();
						}
						// Title concatenates the raw SSID, not the placeholder-substituted account
						// value.
						String title = getString(R.string.app_name) + "-"
								+ getString(R.string.wifi) + "-" + wifi.getSsid();
						String text = getString(R.string.account)+":"+account+","+getString(R.string.password)+":"+password+","+getString(R.string.encryption_type)+":"+type;
						ShareCode share = new ShareCode();
						share.shareCode(ImageActivity.this, code, imageName,
								title, text);
				    }else {
						String imageName = getString(R.string.app_name) + "-"
								+ getString(R.string.share)
								+ getString(R.string.text);
						String title = getString(R.string.app_name) + "-"
								+ getString(R.string.text) + "-"
								+ record.getResult().getText();
						// Placeholder text unless the raw scan text is non-empty, in which case it
						// gets the text label prefix.
						String text = getString(R.string.know);
						if (record.getResult().getText() != null
								&& record.getResult().getText().length() > 0) {
							text = getString(R.string.text) + ":"
									+ record.getResult().getText();
						}
						ShareCode share = new ShareCode();
						// This fallback branch shares img, so a recolored code is sent; every
						// typed branch above shares the original code bitmap.
						share.shareCode(ImageActivity.this, img, imageName,
								title, text);
					}
				} catch (Exception e) {
					// Short failure toast, so the share button leaves the activity open and usable
					// after an error.
					Toast.makeText(ImageActivity.this,
							getString(R.string.share_fail), Toast.LENGTH_SHORT)
							.show();
				}
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 triggers a save; cancelling or any other code leaves nothing written.
		// A missing intent or path extra throws and is shown as save_fail.
		if (resultCode == 1) {
			try {
				// Path chosen in ImageFileActivity and returned as the path string extra.
				File file = new File(data.getExtras().getString("path"));
				// The stream is closed whether compress succeeds, fails or throws.
				try (FileOutputStream stream = new FileOutputStream(file)) {
					// PNG is lossless, so the quality argument 100 is ignored. When compress
					// returns false, no toast is shown at all.
					if (img.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
						stream.flush();
						Toast.makeText(ImageActivity.this,
								getString(R.string.save_success), Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (Exception e) {
				// Covers failures opening the file, writing it or reading the intent extras.
				Toast.makeText(ImageActivity.this,
						getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
