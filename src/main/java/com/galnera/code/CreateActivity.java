/*
 * Builds a QR code or a retail barcode from what the user types. The list on one side picks one of
 * eleven content kinds, and the view flipper then shows the matching form. Each checked field has
 * a label below it that turns red when focus leaves an invalid value. The create button checks the
 * selected kind again and joins its fields into one payload string, such as URL:, MECARD, SMSTO,
 * WIFI, TEL, MAILTO, geo or VEVENT. It picks the barcode format, classifies the payload with
 * ZXing, may save it as a Record, and hands the record and image to ImageActivity through static
 * fields. The startDate and endDate fields are shared by the two date dialogs, their button labels
 * and the calendar payload.
 */
package com.galnera.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galnera.code.adapter.FormatAdapter;
import com.galnera.code.config.ConfigManager;
import com.galnera.code.record.Format;
import com.galnera.code.record.Record;
import com.galnera.code.validation.Validation;
import com.galnera.code.wheel.widget.OnWheelChangedListener;
import com.galnera.code.wheel.widget.OnWheelClickedListener;
import com.galnera.code.wheel.widget.WheelView;
import com.galnera.code.wheel.widget.adapters.ArrayWheelAdapter;
import com.galnera.code.wheel.widget.adapters.NumericWheelAdapter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 创建二维码主页面
 */
public class CreateActivity extends Activity {
	/**
	 * Security-type wheel for the Wi-Fi form. The create handler maps item 0 to WPA, item 1 to WEP
	 * and any other item, here the third one, to nopass.
	 */
	private WheelView wifi_type;
	private Button back;
	private Button create;
	private TextView title;

	/**
	 * One row per content kind. A row's position is also the index of the flipper child shown for
	 * it.
	 */
	private ListView formatLists;
	/**
	 * Holds the selected row. Both the create handler and the title switch choose their branch by
	 * the icon resource id of the selected format.
	 */
	private FormatAdapter formatAdapter;

	/**
	 * Its children are the input forms. setDisplayedChild uses the list position directly, so
	 * child i has to be the form for format i.
	 */
	private ViewFlipper flipper;

	/**
	 * Each input below pairs with a label field of the same name plus _alt. The label's colour,
	 * and for some fields its text, shows whether the last check passed.
	 */
	private EditText text;
	private EditText url;
	private EditText product;
	private EditText isbn;
	private EditText addressbook_name;
	private EditText addressbook_tel;
	private EditText addressbook_email;
	private EditText addressbook_address;
	private EditText addressbook_org;// 公司
	private EditText addressbook_url;
	private EditText addressbook_note;
	private EditText sms_tel;
	private EditText sms;
	private EditText wifi_account;
	private EditText wifi_password;
	private EditText tel;
	private EditText email;
	private EditText email_subject;
	private EditText email_content;
	private EditText geo_latitude;
	private EditText geo_longitude;
	private EditText geo_altitude;
	private EditText geo_query;
	private EditText calendar_content;
	private EditText calendar_attendees;// 参与者
	private EditText calendar_organizer;// 组织者
	private EditText calendar_geo;
	private EditText calendar_note;
	/**
	 * Labels are set to R.color.result_text when they pass or gain focus, and to Color.RED when a
	 * check fails. Some also swap between a length hint and an illegal_format message.
	 */
	private TextView text_alt;
	private TextView url_alt;
	private TextView product_alt;
	private TextView isbn_alt;
	private TextView addressbook_name_alt;
	private TextView addressbook_tel_alt;
	private TextView addressbook_email_alt;
	private TextView addressbook_address_alt;
	private TextView addressbook_org_alt;
	private TextView addressbook_url_alt;
	private TextView addressbook_note_alt;
	private TextView sms_alt;
	private TextView sms_tel_alt;
	private TextView wifi_account_alt;
	private TextView wifi_password_alt;
	private TextView tel_alt;
	private TextView email_alt;
	private TextView email_subject_alt;
	private TextView email_content_alt;
	private TextView geo_latitude_alt;
	private TextView geo_longitude_alt;
	private TextView calendar_content_alt;
	private TextView calendar_attendees_alt;
	private TextView calendar_organizer_alt;
	private TextView calendar_geo_alt;
	private TextView calendar_note_alt;

	/**
	 * Both dates start at the moment the activity is built. Only the matching dialog's confirm
	 * button changes them, and the VEVENT payload reads them.
	 */
	private Date startDate = new Date();
	private Date endDate = new Date();
	/**
	 * These button captions show the dates through f, in local time.
	 */
	private Button calendar_start;
	private Button calendar_end;

	/**
	 * One listener instance shared by every wheel on the screen, including the wheels in both date
	 * dialogs.
	 */
	private OnWheelClickedListener click;
	/**
	 * Only for the date button captions. The calendar payload uses its own UTC formatter instead.
	 */
	DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.create);

		this.back = (Button) this.findViewById(R.id.back);
		this.create = (Button) this.findViewById(R.id.create);
		this.formatLists = (ListView) this.findViewById(R.id.formats);
		this.flipper = (ViewFlipper) this.findViewById(R.id.flipper);
		this.title = (TextView) this.findViewById(R.id.title);
		// The starting title matches the branch the list click uses for the text kind.
		this.title.setText(this.getString(R.string.createcode) + this.getString(R.string.text));

		// 返回按钮
		this.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the activity drops any input not yet turned into a code.
				CreateActivity.this.finish();
			}
		});

		// 文本
		this.text_alt = (TextView) this.findViewById(R.id.text_alt);
		this.text = (EditText) this.findViewById(R.id.text);
		// Every focus listener in this method follows one pattern: gaining focus restores the
		// normal label colour, and losing focus turns it red when the value fails. A valid value
		// leaves the label normal.
		this.text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.text_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				} else {
					// Plain text needs between 1 and 500 characters. The create handler applies
					// the same bounds.
					if (CreateActivity.this.text.getText() == null || CreateActivity.this.text.getText().length() <= 0 || CreateActivity.this.text.getText().length() > 500) {
						CreateActivity.this.text_alt.setTextColor(Color.RED);
					}
				}
			}
		});

		// Tapping a visible wheel item scrolls the wheel to that item with animation, so a tap
		// works like a drag.
		this.click = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		};

		// URL
		this.url_alt = (TextView) this.findViewById(R.id.url_alt);
		this.url = (EditText) this.findViewById(R.id.url);
		// The URL label swaps between two messages: need_alt100 for a length problem and
		// illegal_format for a value that Validation.isUrl rejects.
		this.url.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.url_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
					// The message is reset on each focus gain, so an earlier illegal_format text
					// does not stay after the user starts editing again.
					CreateActivity.this.url_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt100));
				} else {
					if (CreateActivity.this.url.getText() == null || CreateActivity.this.url.getText().length() <= 0 || CreateActivity.this.url.getText().length() > 100) {
						CreateActivity.this.url_alt.setTextColor(Color.RED);
						CreateActivity.this.url_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt100));
					} else {
						// The format check runs only after the length check passes. An empty or
						// over-long value therefore shows the length hint, not the format message.
						if (!Validation.isUrl(CreateActivity.this.url.getText().toString())) {
							CreateActivity.this.url_alt.setTextColor(Color.RED);
							CreateActivity.this.url_alt.setText(CreateActivity.this.getResources().getString(R.string.illegal_format));
						}
					}
				}
			}
		});

		// ISBN
		this.isbn_alt = (TextView) this.findViewById(R.id.isbn_alt);
		this.isbn = (EditText) this.findViewById(R.id.isbn);
		this.isbn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.isbn_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				} else {
					// An ISBN is accepted on length alone: exactly 13 characters. It is later
					// encoded as EAN-13.
					if (CreateActivity.this.isbn.getText() == null || CreateActivity.this.isbn.getText().length() != 13) {
						CreateActivity.this.isbn_alt.setTextColor(Color.RED);
					}
				}
			}
		});

		// 商品
		this.product_alt = (TextView) this.findViewById(R.id.product_alt);
		this.product = (EditText) this.findViewById(R.id.product);
		this.product.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.product_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				} else {
					// Only lengths 8, 12 and 13 pass. At create time they become EAN-8, UPC-A and
					// EAN-13.
					if (CreateActivity.this.product.getText() == null || (CreateActivity.this.product.getText().length() != 8 && CreateActivity.this.product.getText().length() != 12 && CreateActivity.this.product.getText().length() != 13)) {
						CreateActivity.this.product_alt.setTextColor(Color.RED);
					}
				}
			}
		});

		// 电子名片
		this.addressbook_name_alt = (TextView) this.findViewById(R.id.addressbook_name_alt);
		this.addressbook_name = (EditText) this.findViewById(R.id.addressbook_name);
		this.addressbook_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.addressbook_name_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				} else {
					// The contact name is required and may have at most 20 characters.
					if (CreateActivity.this.addressbook_name.getText() == null || CreateActivity.this.addressbook_name.getText().length() <= 0 || CreateActivity.this.addressbook_name.getText().length() > 20) {
						CreateActivity.this.addressbook_name_alt.setTextColor(Color.RED);
					}
				}
			}
		});

		this.addressbook_tel_alt = (TextView) this.findViewById(R.id.addressbook_tel_alt);
		this.addressbook_tel = (EditText) this.findViewById(R.id.addressbook_tel);
		this.addressbook_tel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.addressbook_tel_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
					CreateActivity.this.addressbook_tel_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt20));
				} else {
					// The contact phone is required, has 1 to 20 characters, and must also pass
					// Validation.isPhone. The failure message tells which of the two checks
					// failed.
					if (CreateActivity.this.addressbook_tel.getText() == null || CreateActivity.this.addressbook_tel.getText().length() <= 0
							|| CreateActivity.this.addressbook_tel.getText().length() > 20) {
						CreateActivity.this.addressbook_tel_alt.setTextColor(Color.RED);
						CreateActivity.this.addressbook_tel_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt20));
					} else {
						if (!Validation.isPhone(CreateActivity.this.addressbook_tel.getText().toString())) {
							CreateActivity.this.addressbook_tel_alt.setTextColor(Color.RED);
							CreateActivity.this.addressbook_tel_alt.setText(CreateActivity.this.getResources().getString(R.string.illegal_format));
						}
					}
				}
			}
		});

		this.addressbook_email_alt = (TextView) this.findViewById(R.id.addressbook_email_alt);
		this.addressbook_email = (EditText) this.findViewById(R.id.addressbook_email);
		this.addressbook_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.addressbook_email_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
					CreateActivity.this.addressbook_email_alt.setText(CreateActivity.this.getResources().getString(R.string.alt50));
				} else {
					// The contact email is optional. More than 50 characters shows the alt50 hint
					// in red, an empty value passes, and anything else must pass
					// Validation.isEmail.
					if (CreateActivity.this.addressbook_email.getText().length() > 50) {
						CreateActivity.this.addressbook_email_alt.setTextColor(Color.RED);
						CreateActivity.this.addressbook_email_alt.setText(CreateActivity.this.getResources().getString(R.string.alt50));
					} else {
						if (CreateActivity.this.addressbook_email.getText() != null && CreateActivity.this.addressbook_email.getText().length() > 0
								&& !Validation.isEmail(CreateActivity.this.addressbook_email.getText().toString())) {
							CreateActivity.this.addressbook_email_alt.setTextColor(Color.RED);
							CreateActivity.this.addressbook_email_alt.setText(CreateActivity.this.getResources().getString(R.string.illegal_format));
						}
					}
				}
			}
		});

		this.addressbook_address_alt = (TextView) this.findViewById(R.id.addressbook_address_alt);
		this.addressbook_address = (EditText) this.findViewById(R.id.addressbook_address);
		this.addressbook_address.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.addressbook_address_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				} else {
					// Address and organisation are optional. Only a length over 100 marks them,
					// and their label text never changes.
					if (CreateActivity.this.addressbook_address.getText().length() > 100) {
						CreateActivity.this.addressbook_address_alt.setTextColor(Color.RED);
					}
				}
			}
		});

		this.addressbook_org_alt = (TextView) this.findViewById(R.id.addressbook_org_alt);
		this.addressbook_org = (EditText) this.findViewById(R.id.addressbook_org);
		this.addressbook_org.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.addressbook_org_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				} else {
					if (CreateActivity.this.addressbook_org.getText().length() > 100) {
						CreateActivity.this.addressbook_org_alt.setTextColor(Color.RED);
					}
				}
			}
		});

		this.addressbook_url_alt = (TextView) this.findViewById(R.id.addressbook_url_alt);
		this.addressbook_url = (EditText) this.findViewById(R.id.addressbook_url);
		this.addressbook_url.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.addressbook_url_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
					CreateActivity.this.addressbook_url_alt.setText(CreateActivity.this.getResources().getString(R.string.alt100));
				} else {
					// The contact URL is optional, like the contact email. Over 100 characters
					// shows alt100, and a non-empty value must pass Validation.isUrl.
					if (CreateActivity.this.addressbook_url.getText().length() > 100) {
						CreateActivity.this.addressbook_url_alt.setTextColor(Color.RED);
						CreateActivity.this.addressbook_url_alt.setText(CreateActivity.this.getResources().getString(R.string.alt100));
					} else {
						if (CreateActivity.this.addressbook_url.getText() != null && CreateActivity.this.addressbook_url.getText().length() > 0
								&& !Validation.isUrl(CreateActivity.this.addressbook_url.getText().toString())) {
							CreateActivity.this.addressbook_url_alt.setTextColor(Color.RED);
							CreateActivity.this.addressbook_url_alt.setText(CreateActivity.this.getResources().getString(R.string.illegal_format));
						}
					}
				}
			}
		});

		this.addressbook_note_alt = (TextView) this.findViewById(R.id.addressbook_note_alt);
		this.addressbook_note = (EditText) this.findViewById(R.id.addressbook_note);
		this.addressbook_note.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.addressbook_note_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				} else {
					// The note is optional and limited to 500 characters.
					if (CreateActivity.this.addressbook_note.getText().length() > 500) {
						CreateActivity.this.addressbook_note_alt.setTextColor(Color.RED);
					}
				}
			}
		});

		// 短信
		this.sms_tel_alt = (TextView) this.findViewById(R.id.sms_tel_alt);
		this.sms_tel = (EditText) this.findViewById(R.id.sms_tel);
		this.sms_tel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.sms_tel_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
					CreateActivity.this.sms_tel_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt20));
				} else {
					// The SMS number uses the same rules as the contact phone: 1 to 20 characters
					// and then Validation.isPhone.
					if (CreateActivity.this.sms_tel.getText() == null || CreateActivity.this.sms_tel.getText().length() <= 0 || CreateActivity.this.sms_tel.getText().length() > 20) {
						CreateActivity.this.sms_tel_alt.setTextColor(Color.RED);
						CreateActivity.this.sms_tel_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt20));
					} else {
						if (!Validation.isPhone(CreateActivity.this.sms_tel.getText().toString())) {
							CreateActivity.this.sms_tel_alt.setTextColor(Color.RED);
							CreateActivity.this.sms_tel_alt.setText(CreateActivity.this.getResources().getString(R.string.illegal_format));
						}
					}
				}
			}
		});

		this.sms_alt = (TextView) this.findViewById(R.id.sms_alt);
		this.sms = (EditText) this.findViewById(R.id.sms);
		this.sms.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.sms_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				} else {
					// The message body is required and limited to 140 characters.
					if (CreateActivity.this.sms.getText() == null || CreateActivity.this.sms.getText().length() <= 0 || CreateActivity.this.sms.getText().length() > 140) {
						CreateActivity.this.sms_alt.setTextColor(Color.RED);
					}
				}
			}
		});

		// WIFI
		this.wifi_account_alt = (TextView) this.findViewById(R.id.wifi_account_alt);
		this.wifi_account = (EditText) this.findViewById(R.id.wifi_account);
		this.wifi_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.wifi_account_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				} else {
					// The network name is required, with 1 to 20 characters.
					if (CreateActivity.this.wifi_account.getText() == null || CreateActivity.this.wifi_account.getText().length() <= 0 || CreateActivity.this.wifi_account.getText().length() > 20) {
						CreateActivity.this.wifi_account_alt.setTextColor(Color.RED);
					}
				}
			}
		});

		this.wifi_password_alt = (TextView) this.findViewById(R.id.wifi_password_alt);
		this.wifi_password = (EditText) this.findViewById(R.id.wifi_password);
		this.wifi_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.wifi_password_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				} else {
					// The password has the same 1 to 20 character rule. The create handler
					// requires it whatever security type the wheel shows.
					if (CreateActivity.this.wifi_password.getText() == null || CreateActivity.this.wifi_password.getText().length() <= 0 || CreateActivity.this.wifi_password.getText().length() > 20) {
						CreateActivity.this.wifi_password_alt.setTextColor(Color.RED);
					}
				}
			}
		});

		this.wifi_type = (WheelView) this.findViewById(R.id.wifi_type);
		// The item order here is the index order the create handler maps to WPA, WEP and nopass.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, new String[] { this.getString(R.string.wpa), this.getString(R.string.wep), this.getString(R.string.no_encryption) });
		adapter.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.stext));
		adapter.setTextColor(this.getResources().getColor(R.color.result_text));
		this.wifi_type.setViewAdapter(adapter);
		// The wheel starts on the first item, so WPA is the default until the user turns it.
		this.wifi_type.setCurrentItem(0);
		this.wifi_type.addClickingListener(this.click);

		// 电话
		this.tel_alt = (TextView) this.findViewById(R.id.tel_alt);
		this.tel = (EditText) this.findViewById(R.id.tel);
		this.tel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.tel_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
					CreateActivity.this.tel_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt20));
				} else {
					// Same two-step phone check as the contact and SMS numbers, for the plain
					// phone kind.
					if (CreateActivity.this.tel.getText() == null || CreateActivity.this.tel.getText().length() <= 0 || CreateActivity.this.tel.getText().length() > 20) {
						CreateActivity.this.tel_alt.setTextColor(Color.RED);
						CreateActivity.this.tel_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt20));
					} else {
						if (!Validation.isPhone(CreateActivity.this.tel.getText().toString())) {
							CreateActivity.this.tel_alt.setTextColor(Color.RED);
							CreateActivity.this.tel_alt.setText(CreateActivity.this.getResources().getString(R.string.illegal_format));
						}
					}
				}
			}
		});

		// 电子邮件地址
		this.email_alt = (TextView) this.findViewById(R.id.email_alt);
		this.email = (EditText) this.findViewById(R.id.email);
		this.email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.email_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
					CreateActivity.this.email_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt50));
				} else {
					// Unlike the contact email, this address is required: empty or over 50
					// characters gives the need_alt50 hint, otherwise Validation.isEmail decides.
					if (CreateActivity.this.email.getText() == null || CreateActivity.this.email.getText().length() <= 0 || CreateActivity.this.email.getText().length() > 50) {
						CreateActivity.this.email_alt.setTextColor(Color.RED);
						CreateActivity.this.email_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt50));
					} else {
						if (!Validation.isEmail(CreateActivity.this.email.getText().toString())) {
							CreateActivity.this.email_alt.setTextColor(Color.RED);
							CreateActivity.this.email_alt.setText(CreateActivity.this.getResources().getString(R.string.illegal_format));
						}
					}
				}
			}
		});

		this.email_subject_alt = (TextView) this.findViewById(R.id.email_subject_alt);
		this.email_subject = (EditText) this.findViewById(R.id.email_subject);
		this.email_subject.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.email_subject_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				} else {
					// The subject is optional, up to 100 characters.
					if (CreateActivity.this.email_subject.getText().length() > 100) {
						CreateActivity.this.email_subject_alt.setTextColor(Color.RED);
					}
				}
			}
		});

		this.email_content_alt = (TextView) this.findViewById(R.id.email_content_alt);
		this.email_content = (EditText) this.findViewById(R.id.email_content);
		this.email_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.email_content_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				} else {
					// The body is optional, up to 500 characters.
					if (CreateActivity.this.email_content.getText().length() > 500) {
						CreateActivity.this.email_content_alt.setTextColor(Color.RED);
					}
				}
			}
		});

		// 地理位置
		this.geo_latitude_alt = (TextView) this.findViewById(R.id.geo_latitude_alt);
		this.geo_latitude = (EditText) this.findViewById(R.id.geo_latitude);
		this.geo_latitude.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.geo_latitude_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				} else {
					// Latitude is required. An empty field is marked before any parsing is tried.
					if (CreateActivity.this.geo_latitude.getText() == null || CreateActivity.this.geo_latitude.getText().length() <= 0) {
						CreateActivity.this.geo_latitude_alt.setTextColor(Color.RED);
					} else {
						// A half-typed value such as "-" is no number and turns the label red too.
						try {
							double latitude = Double.parseDouble(CreateActivity.this.geo_latitude.getText().toString());
							// Valid latitudes lie from -90 to 90 inclusive. For example, 91 turns
							// the label red and 90 passes.
							if (latitude < -90 || latitude > 90) {
								CreateActivity.this.geo_latitude_alt.setTextColor(Color.RED);
							}
						} catch (NumberFormatException e) {
							CreateActivity.this.geo_latitude_alt.setTextColor(Color.RED);
						}
					}
				}
			}
		});

		this.geo_longitude_alt = (TextView) this.findViewById(R.id.geo_longitude_alt);
		this.geo_longitude = (EditText) this.findViewById(R.id.geo_longitude);
		this.geo_longitude.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.geo_longitude_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				} else {
					if (CreateActivity.this.geo_longitude.getText() == null || CreateActivity.this.geo_longitude.getText().length() <= 0) {
						CreateActivity.this.geo_longitude_alt.setTextColor(Color.RED);
					} else {
						// A half-typed value such as "-" is no number and turns the label red too.
						try {
							double latitude = Double.parseDouble(CreateActivity.this.geo_longitude.getText().toString());
							// The parsed longitude is held in a variable named latitude, and the
							// bounds here are -180 to 180 inclusive.
							if (latitude < -180 || latitude > 180) {
								CreateActivity.this.geo_longitude_alt.setTextColor(Color.RED);
							}
						} catch (NumberFormatException e) {
							CreateActivity.this.geo_longitude_alt.setTextColor(Color.RED);
						}
					}
				}
			}
		});

		// Altitude and query have no focus checks. When non-empty, the create handler appends them
		// to the geo payload as typed.
		this.geo_altitude = (EditText) this.findViewById(R.id.geo_altitude);
		this.geo_query = (EditText) this.findViewById(R.id.geo_query);

		// 日历
		this.calendar_content_alt = (TextView) this.findViewById(R.id.calendar_content_alt);
		this.calendar_content = (EditText) this.findViewById(R.id.calendar_content);
		this.calendar_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.calendar_content_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				} else {
					// The event summary is required, with at most 500 characters.
					if (CreateActivity.this.calendar_content.getText() == null || CreateActivity.this.calendar_content.getText().length() <= 0 || CreateActivity.this.calendar_content.getText().length() > 500) {
						CreateActivity.this.calendar_content_alt.setTextColor(Color.RED);
					}
				}
			}
		});

		this.calendar_note_alt = (TextView) this.findViewById(R.id.calendar_note_alt);
		this.calendar_note = (EditText) this.findViewById(R.id.calendar_note);
		this.calendar_note.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.calendar_note_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				} else {
					// The event note is optional, up to 500 characters.
					if (CreateActivity.this.calendar_note.getText().length() > 500) {
						CreateActivity.this.calendar_note_alt.setTextColor(Color.RED);
					}
				}
			}
		});

		this.calendar_attendees_alt = (TextView) this.findViewById(R.id.calendar_attendees_alt);
		this.calendar_attendees = (EditText) this.findViewById(R.id.calendar_attendees);
		this.calendar_attendees.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.calendar_attendees_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				} else {
					// Attendees are optional, up to 100 characters.
					if (CreateActivity.this.calendar_attendees.getText().length() > 100) {
						CreateActivity.this.calendar_attendees_alt.setTextColor(Color.RED);
					}
				}
			}
		});

		this.calendar_organizer_alt = (TextView) this.findViewById(R.id.calendar_organizer_alt);
		this.calendar_organizer = (EditText) this.findViewById(R.id.calendar_organizer);
		this.calendar_organizer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.calendar_organizer_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				} else {
					// The organiser is optional, up to 50 characters.
					if (CreateActivity.this.calendar_organizer.getText().length() > 50) {
						CreateActivity.this.calendar_organizer_alt.setTextColor(Color.RED);
					}
				}
			}
		});

		this.calendar_geo_alt = (TextView) this.findViewById(R.id.calendar_geo_alt);
		this.calendar_geo = (EditText) this.findViewById(R.id.calendar_geo);
		this.calendar_geo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					CreateActivity.this.calendar_geo_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				} else {
					// The location is optional, up to 100 characters.
					if (CreateActivity.this.calendar_geo.getText().length() > 100) {
						CreateActivity.this.calendar_geo_alt.setTextColor(Color.RED);
					}
				}
			}
		});

		this.calendar_start = (Button) this.findViewById(R.id.calendar_start);
		// Before the user picks a time, the caption shows the moment the activity was created.
		this.calendar_start.setText(this.f.format(this.startDate));
		// Each tap builds a new dialog from the current startDate. Wheel moves change nothing
		// until the confirm button copies them back.
		this.calendar_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = CreateActivity.this.getLayoutInflater();
				View layout = inflater.inflate(R.layout.time_dialog, null);
				LinearLayout l = (LinearLayout) layout.findViewById(R.id.dialog);
				// The dialog's root layout gets at least seven eighths of the display width. For
				// example, a 720 px wide display gives 720 * 7 / 8 = 630 px.
				l.setMinimumWidth(CreateActivity.this.getWindowManager().getDefaultDisplay().getWidth() * 7 / 8);
				final AlertDialog alert = new AlertDialog.Builder(CreateActivity.this).create();
				// The dialog is shown before its window content is replaced. AlertDialog sets up
				// its own content while showing, so setting the layout first would be overwritten.
				alert.show();
				Window win = alert.getWindow();
				win.setContentView(layout);

				final WheelView year = (WheelView) win.findViewById(R.id.year);
				// This wheel covers 1900 to 2050, 151 items. Item index plus 1900 gives the year
				// shown, and index 0 shows 1900.
				NumericWheelAdapter yearAdapter = new NumericWheelAdapter(CreateActivity.this, 1900, 2050, "%04d" + CreateActivity.this.getString(R.string.year));
				yearAdapter.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				yearAdapter.setTextSize(CreateActivity.this.getResources().getDimensionPixelSize(R.dimen.stext));
				year.setViewAdapter(yearAdapter);
				// Date.getYear counts years from 1900, so it is the wheel index itself.
				year.setCurrentItem(CreateActivity.this.startDate.getYear());
				year.addClickingListener(CreateActivity.this.click);

				final WheelView month = (WheelView) win.findViewById(R.id.month);
				// The wheel shows 1 to 12 while its index runs 0 to 11, the same zero-based month
				// that Date.getMonth returns.
				NumericWheelAdapter monthAdapter = new NumericWheelAdapter(CreateActivity.this, 1, 12, "%02d" + CreateActivity.this.getString(R.string.month));
				monthAdapter.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				monthAdapter.setTextSize(CreateActivity.this.getResources().getDimensionPixelSize(R.dimen.stext));
				month.setViewAdapter(monthAdapter);
				// Year and month are positioned before the change listener is attached further
				// down. These calls therefore do not rebuild the day wheel.
				month.setCurrentItem(CreateActivity.this.startDate.getMonth());
				month.addClickingListener(CreateActivity.this.click);

				final WheelView day = (WheelView) win.findViewById(R.id.day);
				// The day wheel gets its adapter only later, once the selected year and month give
				// the month length.
				day.addClickingListener(CreateActivity.this.click);

				// 更新事件监听器
				OnWheelChangedListener listener = new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						// The wheel index is turned back into a calendar year, for example 124 +
						// 1900 = 2024. Calendar.MONTH is zero-based like the month wheel, so the
						// month index is used as it is.
						int n_year = year.getCurrentItem() + 1900;
						int n_month = month.getCurrentItem();

						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, n_year);
						calendar.set(Calendar.MONTH, n_month);
						// Day 1 is set before asking for the month length. Calendar starts from
						// today's fields, so if today were the 31st, choosing February without
						// this would roll into March, and the result would be 31.
						calendar.set(Calendar.DAY_OF_MONTH, 1);
						int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

						NumericWheelAdapter dayAdapter = new NumericWheelAdapter(CreateActivity.this, 1, maxDays, "%02d" + CreateActivity.this.getString(R.string.day));
						dayAdapter.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
						dayAdapter.setTextSize(CreateActivity.this.getResources().getDimensionPixelSize(R.dimen.stext));
						day.setViewAdapter(dayAdapter);
						// Clamps the chosen day into the new month. For example, the 31st is index
						// 30; moving to a 30-day month gives min(30, 31) = 30, which is index 29.
						int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
						day.setCurrentItem(curDay - 1, true);
					}
				};
				year.addChangingListener(listener);
				// Hour, minute and second do not depend on the month, so only these two wheels
				// notify the listener.
				month.addChangingListener(listener);

				// 进入对话框显示的默认日期
				Calendar calendar = Calendar.getInstance();
				// The listener has not run yet, so the day wheel is built once here from the
				// starting year and month. This repeats the listener's steps, including setting
				// day 1 first.
				calendar.set(Calendar.YEAR, year.getCurrentItem() + 1900);
				calendar.set(Calendar.MONTH, month.getCurrentItem());
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

				NumericWheelAdapter dayAdapter = new NumericWheelAdapter(CreateActivity.this, 1, maxDays, "%02d" + CreateActivity.this.getString(R.string.day));
				dayAdapter.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				dayAdapter.setTextSize(CreateActivity.this.getResources().getDimensionPixelSize(R.dimen.stext));
				day.setViewAdapter(dayAdapter);
				// Date.getDate is the day of the month from 1, so subtracting 1 gives the wheel
				// index.
				day.setCurrentItem(CreateActivity.this.startDate.getDate() - 1);

				final WheelView hour = (WheelView) win.findViewById(R.id.hour);
				hour.addClickingListener(CreateActivity.this.click);
				NumericWheelAdapter hourAdapter = new NumericWheelAdapter(CreateActivity.this, 0, 23, "%02d" + CreateActivity.this.getString(R.string.hour));
				hourAdapter.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				hourAdapter.setTextSize(CreateActivity.this.getResources().getDimensionPixelSize(R.dimen.stext));
				hour.setViewAdapter(hourAdapter);
				// Hours 0 to 23, and minutes and seconds 0 to 59 below, start at 0 on their
				// wheels, so Date values and wheel indexes are the same numbers.
				hour.setCurrentItem(CreateActivity.this.startDate.getHours());

				final WheelView minute = (WheelView) win.findViewById(R.id.minute);
				minute.addClickingListener(CreateActivity.this.click);
				NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(CreateActivity.this, 0, 59, "%02d" + CreateActivity.this.getString(R.string.minute));
				minuteAdapter.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				minuteAdapter.setTextSize(CreateActivity.this.getResources().getDimensionPixelSize(R.dimen.stext));
				minute.setViewAdapter(minuteAdapter);
				minute.setCurrentItem(CreateActivity.this.startDate.getMinutes());

				final WheelView second = (WheelView) win.findViewById(R.id.second);
				second.addClickingListener(CreateActivity.this.click);
				NumericWheelAdapter secondAdapter = new NumericWheelAdapter(CreateActivity.this, 0, 59, "%02d" + CreateActivity.this.getString(R.string.second));
				secondAdapter.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				secondAdapter.setTextSize(CreateActivity.this.getResources().getDimensionPixelSize(R.dimen.stext));
				second.setViewAdapter(secondAdapter);
				second.setCurrentItem(CreateActivity.this.startDate.getSeconds());

				Button sure = (Button) win.findViewById(R.id.sure);
				sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Day 1 first: a stored 31st would otherwise roll a shorter month, such as February, into the next one.
						CreateActivity.this.startDate.setDate(1);
						// The year wheel index is years since 1900, which is what Date.setYear
						// expects. Index 0 and setYear(0) both mean 1900.
						CreateActivity.this.startDate.setYear(year.getCurrentItem());
						CreateActivity.this.startDate.setMonth(month.getCurrentItem());
						CreateActivity.this.startDate.setDate(day.getCurrentItem() + 1);
						// These setters use the device's time zone, so startDate holds the chosen
						// wall-clock time in local time.
						CreateActivity.this.startDate.setHours(hour.getCurrentItem());
						CreateActivity.this.startDate.setMinutes(minute.getCurrentItem());
						CreateActivity.this.startDate.setSeconds(second.getCurrentItem());
						// The caption is refreshed before the dialog closes, so the button shows
						// the value just committed.
						CreateActivity.this.calendar_start.setText(CreateActivity.this.f.format(CreateActivity.this.startDate));
						alert.cancel();
					}
				});

				Button cancel = (Button) win.findViewById(R.id.cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling drops the wheel positions and leaves startDate as it was.
						alert.cancel();
					}
				});
			}
		});

		this.calendar_end = (Button) this.findViewById(R.id.calendar_end);
		this.calendar_end.setText(this.f.format(this.endDate));
		// Works like the start-time dialog, but reads and writes endDate and calendar_end. The two
		// dates are set independently of each other.
		this.calendar_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = CreateActivity.this.getLayoutInflater();
				View layout = inflater.inflate(R.layout.time_dialog, null);
				LinearLayout l = (LinearLayout) layout.findViewById(R.id.dialog);
				l.setMinimumWidth(CreateActivity.this.getWindowManager().getDefaultDisplay().getWidth() * 7 / 8);
				final AlertDialog alert = new AlertDialog.Builder(CreateActivity.this).create();
				alert.show();
				Window win = alert.getWindow();
				win.setContentView(layout);

				final WheelView year = (WheelView) win.findViewById(R.id.year);
				// Years from 1900 to 2050 all have four digits, so the width in this pattern adds
				// no padding.
				NumericWheelAdapter yearAdapter = new NumericWheelAdapter(CreateActivity.this, 1900, 2050, "%02d" + CreateActivity.this.getString(R.string.year));
				yearAdapter.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				yearAdapter.setTextSize(CreateActivity.this.getResources().getDimensionPixelSize(R.dimen.stext));
				year.setViewAdapter(yearAdapter);
				// As in the start dialog, getYear counts from 1900 and is used directly as the
				// wheel index.
				year.setCurrentItem(CreateActivity.this.endDate.getYear());
				year.addClickingListener(CreateActivity.this.click);

				final WheelView month = (WheelView) win.findViewById(R.id.month);
				NumericWheelAdapter monthAdapter = new NumericWheelAdapter(CreateActivity.this, 1, 12, "%02d" + CreateActivity.this.getString(R.string.month));
				monthAdapter.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				monthAdapter.setTextSize(CreateActivity.this.getResources().getDimensionPixelSize(R.dimen.stext));
				month.setViewAdapter(monthAdapter);
				month.setCurrentItem(CreateActivity.this.endDate.getMonth());
				month.addClickingListener(CreateActivity.this.click);

				final WheelView day = (WheelView) win.findViewById(R.id.day);
				day.addClickingListener(CreateActivity.this.click);

				// 更新事件监听器
				OnWheelChangedListener listener = new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						int n_year = year.getCurrentItem() + 1900;
						int n_month = month.getCurrentItem();

						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, n_year);
						calendar.set(Calendar.MONTH, n_month);
						calendar.set(Calendar.DAY_OF_MONTH, 1);
						// Same month-length lookup as the start dialog: day 1 is set first so the
						// chosen month cannot roll over.
						int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

						NumericWheelAdapter dayAdapter = new NumericWheelAdapter(CreateActivity.this, 1, maxDays, "%02d" + CreateActivity.this.getString(R.string.day));
						dayAdapter.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
						dayAdapter.setTextSize(CreateActivity.this.getResources().getDimensionPixelSize(R.dimen.stext));
						day.setViewAdapter(dayAdapter);
						// Same clamp as the start dialog. A day past the new month's end moves to
						// that month's last day.
						int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
						day.setCurrentItem(curDay - 1, true);
					}
				};
				year.addChangingListener(listener);
				month.addChangingListener(listener);

				// 进入对话框显示的默认日期
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year.getCurrentItem() + 1900);
				calendar.set(Calendar.MONTH, month.getCurrentItem());
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

				NumericWheelAdapter dayAdapter = new NumericWheelAdapter(CreateActivity.this, 1, maxDays, "%02d" + CreateActivity.this.getString(R.string.day));
				dayAdapter.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				dayAdapter.setTextSize(CreateActivity.this.getResources().getDimensionPixelSize(R.dimen.stext));
				day.setViewAdapter(dayAdapter);
				// The day wheel opens on endDate's day of the month, using the adapter just built
				// for its month.
				day.setCurrentItem(CreateActivity.this.endDate.getDate() - 1);

				final WheelView hour = (WheelView) win.findViewById(R.id.hour);
				hour.addClickingListener(CreateActivity.this.click);
				NumericWheelAdapter hourAdapter = new NumericWheelAdapter(CreateActivity.this, 0, 23, "%02d" + CreateActivity.this.getString(R.string.hour));
				hourAdapter.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				hourAdapter.setTextSize(CreateActivity.this.getResources().getDimensionPixelSize(R.dimen.stext));
				hour.setViewAdapter(hourAdapter);
				hour.setCurrentItem(CreateActivity.this.endDate.getHours());

				final WheelView minute = (WheelView) win.findViewById(R.id.minute);
				minute.addClickingListener(CreateActivity.this.click);
				NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(CreateActivity.this, 0, 59, "%02d" + CreateActivity.this.getString(R.string.minute));
				minuteAdapter.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				minuteAdapter.setTextSize(CreateActivity.this.getResources().getDimensionPixelSize(R.dimen.stext));
				minute.setViewAdapter(minuteAdapter);
				minute.setCurrentItem(CreateActivity.this.endDate.getMinutes());

				final WheelView second = (WheelView) win.findViewById(R.id.second);
				second.addClickingListener(CreateActivity.this.click);
				NumericWheelAdapter secondAdapter = new NumericWheelAdapter(CreateActivity.this, 0, 59, "%02d" + CreateActivity.this.getString(R.string.second));
				secondAdapter.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
				secondAdapter.setTextSize(CreateActivity.this.getResources().getDimensionPixelSize(R.dimen.stext));
				second.setViewAdapter(secondAdapter);
				second.setCurrentItem(CreateActivity.this.endDate.getSeconds());

				Button sure = (Button) win.findViewById(R.id.sure);
				sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Day 1 first: a stored 31st would otherwise roll a shorter month, such as February, into the next one.
						CreateActivity.this.endDate.setDate(1);
						CreateActivity.this.endDate.setYear(year.getCurrentItem());
						CreateActivity.this.endDate.setMonth(month.getCurrentItem());
						CreateActivity.this.endDate.setDate(day.getCurrentItem() + 1);
						CreateActivity.this.endDate.setHours(hour.getCurrentItem());
						CreateActivity.this.endDate.setMinutes(minute.getCurrentItem());
						CreateActivity.this.endDate.setSeconds(second.getCurrentItem());
						CreateActivity.this.calendar_end.setText(CreateActivity.this.f.format(CreateActivity.this.endDate));
						alert.cancel();
					}
				});

				Button cancel = (Button) win.findViewById(R.id.cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.cancel();
					}
				});
			}
		});

		// 创建二维码按钮
		this.create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// code starts empty and format starts as QR_CODE. Only the product and ISBN
					// branches pick another format.
					String code = "";
					Boolean check = true;
					BarcodeFormat format = BarcodeFormat.QR_CODE;
					// The branch is chosen by the icon id of the selected format, the same ids
					// used to build the list further down.
					if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.text) {
						if (CreateActivity.this.text.getText() == null || CreateActivity.this.text.getText().length() <= 0 || CreateActivity.this.text.getText().length() > 500) {
							check = false;
							CreateActivity.this.text_alt.setTextColor(Color.RED);
						} else {
							CreateActivity.this.text_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
							// Plain text is encoded as typed, with no prefix.
							code = CreateActivity.this.text.getText().toString();
						}
					} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.url) {
						if (CreateActivity.this.url.getText() == null || CreateActivity.this.url.getText().length() <= 0 || CreateActivity.this.url.getText().length() > 100) {
							check = false;
							CreateActivity.this.url_alt.setTextColor(Color.RED);
							CreateActivity.this.url_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt100));
						} else {
							if (!Validation.isUrl(CreateActivity.this.url.getText().toString())) {
								check = false;
								CreateActivity.this.url_alt.setTextColor(Color.RED);
								CreateActivity.this.url_alt.setText(CreateActivity.this.getResources().getString(R.string.illegal_format));
							} else {
								CreateActivity.this.url_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
								CreateActivity.this.url_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt100));
								code = "URL:" + CreateActivity.this.url.getText().toString();
							}
						}
					} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.product) {
						if (CreateActivity.this.product.getText() == null
								|| (CreateActivity.this.product.getText().length() != 8 && CreateActivity.this.product.getText().length() != 12 && CreateActivity.this.product.getText().length() != 13)) {
							check = false;
							CreateActivity.this.product_alt.setTextColor(Color.RED);
						} else {
							CreateActivity.this.product_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
							// The length chooses the symbology: 8 characters give EAN_8, 12 give
							// UPC_A and 13 give EAN_13. The digits themselves go into code
							// unchanged.
							if (CreateActivity.this.product.getText().length() == 8) {
								format = BarcodeFormat.EAN_8;
							} else if (CreateActivity.this.product.getText().length() == 12) {
								format = BarcodeFormat.UPC_A;
							} else if (CreateActivity.this.product.getText().length() == 13) {
								format = BarcodeFormat.EAN_13;
							}
							code = CreateActivity.this.product.getText().toString();
						}
					} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.isbn) {
						if (CreateActivity.this.isbn.getText() == null || CreateActivity.this.isbn.getText().length() != 13) {
							check = false;
							CreateActivity.this.isbn_alt.setTextColor(Color.RED);
						} else {
							CreateActivity.this.isbn_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
							// An ISBN is written as an EAN-13 barcode of its 13 characters.
							format = BarcodeFormat.EAN_13;
							code = CreateActivity.this.isbn.getText().toString();
						}
					} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.addressbook) {
						// The contact branch runs seven separate checks without returning early,
						// and each failing check sets check to false.
						if (CreateActivity.this.addressbook_name.getText() == null || CreateActivity.this.addressbook_name.getText().length() <= 0
								|| CreateActivity.this.addressbook_name.getText().length() > 20) {
							check = false;
							CreateActivity.this.addressbook_name_alt.setTextColor(Color.RED);
						} else {
							CreateActivity.this.addressbook_name_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
						}

						if (CreateActivity.this.addressbook_tel.getText() == null || CreateActivity.this.addressbook_tel.getText().length() <= 0
								|| CreateActivity.this.addressbook_tel.getText().length() > 20) {
							check = false;
							CreateActivity.this.addressbook_tel_alt.setTextColor(Color.RED);
							CreateActivity.this.addressbook_tel_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt20));
						} else {
							if (!Validation.isPhone(CreateActivity.this.addressbook_tel.getText().toString())) {
								check = false;
								CreateActivity.this.addressbook_tel_alt.setTextColor(Color.RED);
								CreateActivity.this.addressbook_tel_alt.setText(CreateActivity.this.getResources().getString(R.string.illegal_format));
							} else {
								CreateActivity.this.addressbook_tel_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
								CreateActivity.this.addressbook_tel_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt20));
							}
						}

						// Reads the length directly, then treats an empty email as acceptable.
						// Only a non-empty value meets Validation.isEmail.
						if (CreateActivity.this.addressbook_email.getText().length() > 50) {
							check = false;
							CreateActivity.this.addressbook_email_alt.setTextColor(Color.RED);
							CreateActivity.this.addressbook_email_alt.setText(CreateActivity.this.getResources().getString(R.string.alt50));
						} else {
							if (CreateActivity.this.addressbook_email.getText() != null && CreateActivity.this.addressbook_email.getText().length() > 0
									&& !Validation.isEmail(CreateActivity.this.addressbook_email.getText().toString())) {
								check = false;
								CreateActivity.this.addressbook_email_alt.setTextColor(Color.RED);
								CreateActivity.this.addressbook_email_alt.setText(CreateActivity.this.getResources().getString(R.string.illegal_format));
							} else {
								CreateActivity.this.addressbook_email_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
								CreateActivity.this.addressbook_email_alt.setText(CreateActivity.this.getResources().getString(R.string.alt50));
							}
						}

						if (CreateActivity.this.addressbook_address.getText().length() > 100) {
							check = false;
							CreateActivity.this.addressbook_address_alt.setTextColor(Color.RED);
						} else {
							CreateActivity.this.addressbook_address_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
						}

						if (CreateActivity.this.addressbook_org.getText().length() > 100) {
							check = false;
							CreateActivity.this.addressbook_org_alt.setTextColor(Color.RED);
						} else {
							CreateActivity.this.addressbook_org_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
						}

						if (CreateActivity.this.addressbook_url.getText().length() > 100) {
							check = false;
							CreateActivity.this.addressbook_url_alt.setTextColor(Color.RED);
							CreateActivity.this.addressbook_url_alt.setText(CreateActivity.this.getResources().getString(R.string.alt100));
						} else {
							if (CreateActivity.this.addressbook_url.getText() != null && CreateActivity.this.addressbook_url.getText().length() > 0
									&& !Validation.isUrl(CreateActivity.this.addressbook_url.getText().toString())) {
								check = false;
								CreateActivity.this.addressbook_url_alt.setTextColor(Color.RED);
								CreateActivity.this.addressbook_url_alt.setText(CreateActivity.this.getResources().getString(R.string.illegal_format));
							} else {
								CreateActivity.this.addressbook_url_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
								CreateActivity.this.addressbook_url_alt.setText(CreateActivity.this.getResources().getString(R.string.alt100));
							}
						}

						if (CreateActivity.this.addressbook_note.getText().length() > 500) {
							check = false;
							CreateActivity.this.addressbook_note_alt.setTextColor(Color.RED);
						} else {
							CreateActivity.this.addressbook_note_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
						}

						// The payload is built only after all seven checks pass. Otherwise code
						// stays empty and the tail shows create_where_fail.
						if (check) {
							// Name and phone are always present, and each field value goes through
							// escape. For example, name "A" and phone "123" start the payload as
							// "MECARD:N:A;TEL:123;".
							code = "MECARD:N:" + escape(CreateActivity.this.addressbook_name.getText().toString()) + ";TEL:" + escape(CreateActivity.this.addressbook_tel.getText().toString()) + ";";
							if (CreateActivity.this.addressbook_email.getText() != null && CreateActivity.this.addressbook_email.getText().length() > 0) {
								// Each optional field is added only when non-empty, in the order
								// EMAIL, ADR, URL, ORG, NOTE, and each ends with its own
								// semicolon.
								code += "EMAIL:" + escape(CreateActivity.this.addressbook_email.getText().toString()) + ";";
							}

							if (CreateActivity.this.addressbook_address.getText() != null && CreateActivity.this.addressbook_address.getText().length() > 0) {
								code += "ADR:" + escape(CreateActivity.this.addressbook_address.getText().toString()) + ";";
							}

							if (CreateActivity.this.addressbook_url.getText() != null && CreateActivity.this.addressbook_url.getText().length() > 0) {
								code += "URL:" + escape(CreateActivity.this.addressbook_url.getText().toString()) + ";";
							}

							if (CreateActivity.this.addressbook_org.getText() != null && CreateActivity.this.addressbook_org.getText().length() > 0) {
								code += "ORG:" + escape(CreateActivity.this.addressbook_org.getText().toString()) + ";";
							}

							if (CreateActivity.this.addressbook_note.getText() != null && CreateActivity.this.addressbook_note.getText().length() > 0) {
								code += "NOTE:" + escape(CreateActivity.this.addressbook_note.getText().toString()) + ";";
							}
						}
					} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.sms) {
						if (CreateActivity.this.sms_tel.getText() == null || CreateActivity.this.sms_tel.getText().length() <= 0 || CreateActivity.this.sms_tel.getText().length() > 20) {
							CreateActivity.this.sms_tel_alt.setTextColor(Color.RED);
							CreateActivity.this.sms_tel_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt20));
							check = false;
						} else {
							if (!Validation.isPhone(CreateActivity.this.sms_tel.getText().toString())) {
								CreateActivity.this.sms_tel_alt.setTextColor(Color.RED);
								CreateActivity.this.sms_tel_alt.setText(CreateActivity.this.getResources().getString(R.string.illegal_format));
								check = false;
							} else {
								CreateActivity.this.sms_tel_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
								CreateActivity.this.sms_tel_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt20));
							}
						}

						// The message check runs even when the number already failed, so both
						// labels can turn red together.
						if (CreateActivity.this.sms.getText() == null || CreateActivity.this.sms.getText().length() <= 0 || CreateActivity.this.sms.getText().length() > 140) {
							CreateActivity.this.sms_alt.setTextColor(Color.RED);
							check = false;
						} else {
							CreateActivity.this.sms_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
						}

						if (check) {
							// The number and message are joined with colons and no escaping. For
							// example, "123" and "hi" give "SMSTO:123:hi".
							code = "SMSTO:" + CreateActivity.this.sms_tel.getText().toString() + ":" + CreateActivity.this.sms.getText().toString();
						}
					} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.wifi) {
						if (CreateActivity.this.wifi_account.getText() == null || CreateActivity.this.wifi_account.getText().length() <= 0 || CreateActivity.this.wifi_account.getText().length() > 20) {
							check = false;
							CreateActivity.this.wifi_account_alt.setTextColor(Color.RED);
						} else {
							CreateActivity.this.wifi_account_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
						}

						if (CreateActivity.this.wifi_password.getText() == null || CreateActivity.this.wifi_password.getText().length() <= 0 || CreateActivity.this.wifi_password.getText().length() > 20) {
							check = false;
							CreateActivity.this.wifi_password_alt.setTextColor(Color.RED);
						} else {
							CreateActivity.this.wifi_password_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
						}

						if (check) {
							// Any wheel item other than 0 or 1, which here means the no-encryption
							// item, leaves nopass.
							String type = "nopass";
							if (CreateActivity.this.wifi_type.getCurrentItem() == 0) {
								type = "WPA";
							}

							if (CreateActivity.this.wifi_type.getCurrentItem() == 1) {
								type = "WEP";
							}
							// Network name and password are escaped. For example, name "a;b",
							// password "p" and item 0 give "WIFI:S:a\;b;P:p;T:WPA;".
							code = "WIFI:S:" + escape(CreateActivity.this.wifi_account.getText().toString()) + ";P:" + escape(CreateActivity.this.wifi_password.getText().toString()) + ";T:" + type + ";";
						}
					} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.tel) {
						if (CreateActivity.this.tel.getText() == null || CreateActivity.this.tel.getText().length() <= 0 || CreateActivity.this.tel.getText().length() > 20) {
							check = false;
							CreateActivity.this.tel_alt.setTextColor(Color.RED);
							CreateActivity.this.tel_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt20));
						} else {
							if (!Validation.isPhone(CreateActivity.this.tel.getText().toString())) {
								check = false;
								CreateActivity.this.tel_alt.setTextColor(Color.RED);
								CreateActivity.this.tel_alt.setText(CreateActivity.this.getResources().getString(R.string.illegal_format));
							} else {
								CreateActivity.this.tel_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
								CreateActivity.this.tel_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt20));
								// A phone number that passes becomes "TEL:" followed by the digits
								// as typed, for example "TEL:123".
								code = "TEL:" + CreateActivity.this.tel.getText().toString();
							}
						}
					} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.emailaddress) {
						if (CreateActivity.this.email.getText() == null || CreateActivity.this.email.getText().length() <= 0 || CreateActivity.this.email.getText().length() > 50) {
							CreateActivity.this.email_alt.setTextColor(Color.RED);
							check = false;
							CreateActivity.this.email_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt50));
						} else {
							if (!Validation.isEmail(CreateActivity.this.email.getText().toString())) {
								check = false;
								CreateActivity.this.email_alt.setTextColor(Color.RED);
								CreateActivity.this.email_alt.setText(CreateActivity.this.getResources().getString(R.string.illegal_format));
							} else {
								CreateActivity.this.email_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
								CreateActivity.this.email_alt.setText(CreateActivity.this.getResources().getString(R.string.need_alt50));
							}
						}

						if (CreateActivity.this.email_subject.getText().length() > 100) {
							check = false;
							CreateActivity.this.email_subject_alt.setTextColor(Color.RED);
						} else {
							CreateActivity.this.email_subject_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
						}

						if (CreateActivity.this.email_content.getText().length() > 500) {
							check = false;
							CreateActivity.this.email_content_alt.setTextColor(Color.RED);
						} else {
							CreateActivity.this.email_content_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
						}

						if (check) {
							// The address is added unencoded. The subject and body are
							// percent-encoded by Uri.encode, so a subject "a b" adds
							// "?subject=a%20b".
							code = "MAILTO:" + CreateActivity.this.email.getText().toString();
							boolean hasSubject = CreateActivity.this.email_subject.getText() != null && CreateActivity.this.email_subject.getText().length() > 0;
							if (hasSubject) {
								code += "?subject=" + Uri.encode(CreateActivity.this.email_subject.getText().toString());
							}

							if (CreateActivity.this.email_content.getText() != null && CreateActivity.this.email_content.getText().length() > 0) {
								// 没有主题时正文是第一个参数
								code += (hasSubject ? "&body=" : "?body=") + Uri.encode(CreateActivity.this.email_content.getText().toString());
							}
						}
					} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.geo) {
						if (CreateActivity.this.geo_latitude.getText() == null || CreateActivity.this.geo_latitude.getText().length() <= 0) {
							check = false;
							CreateActivity.this.geo_latitude_alt.setTextColor(Color.RED);
						} else {
							// There is no local try here. Text that is not a number throws
							// NumberFormatException, which reaches the outer catch and shows
							// create_fail instead of a red label.
							double latitude = Double.parseDouble(CreateActivity.this.geo_latitude.getText().toString());
							if (latitude < -90 || latitude > 90) {
								check = false;
								CreateActivity.this.geo_latitude_alt.setTextColor(Color.RED);
							} else {
								CreateActivity.this.geo_latitude_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
							}
						}

						if (CreateActivity.this.geo_longitude.getText() == null || CreateActivity.this.geo_longitude.getText().length() <= 0) {
							check = false;
							CreateActivity.this.geo_longitude_alt.setTextColor(Color.RED);
						} else {
							// The longitude is parsed into a variable named latitude. A non-number
							// again falls through to the outer catch.
							double latitude = Double.parseDouble(CreateActivity.this.geo_longitude.getText().toString());
							if (latitude < -180 || latitude > 180) {
								check = false;
								CreateActivity.this.geo_longitude_alt.setTextColor(Color.RED);
							} else {
								CreateActivity.this.geo_longitude_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
							}
						}

						if (check) {
							// The payload is built from the typed text as it is: "geo:lat,lon",
							// then ",alt" and "?query" when those are non-empty. For example, 1.5,
							// -2.25 and query "x" give "geo:1.5,-2.25?x".
							code = "geo:" + CreateActivity.this.geo_latitude.getText() + "," + CreateActivity.this.geo_longitude.getText();
							if (CreateActivity.this.geo_altitude.getText() != null && CreateActivity.this.geo_altitude.getText().length() > 0) {
								code += "," + CreateActivity.this.geo_altitude.getText();
							}

							if (CreateActivity.this.geo_query.getText() != null && CreateActivity.this.geo_query.getText().length() > 0) {
								code += "?" + CreateActivity.this.geo_query.getText();
							}
						}
					} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.calendar) {
						if (CreateActivity.this.calendar_content.getText() == null || CreateActivity.this.calendar_content.getText().length() <= 0
								|| CreateActivity.this.calendar_content.getText().length() > 500) {
							check = false;
							CreateActivity.this.calendar_content_alt.setTextColor(Color.RED);
						} else {
							CreateActivity.this.calendar_content_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
						}

						if (CreateActivity.this.calendar_attendees.getText().length() > 100) {
							check = false;
							CreateActivity.this.calendar_attendees_alt.setTextColor(Color.RED);
						} else {
							CreateActivity.this.calendar_attendees_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
						}

						if (CreateActivity.this.calendar_organizer.getText().length() > 50) {
							check = false;
							CreateActivity.this.calendar_organizer_alt.setTextColor(Color.RED);
						} else {
							CreateActivity.this.calendar_organizer_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
						}

						if (CreateActivity.this.calendar_geo.getText().length() > 100) {
							check = false;
							CreateActivity.this.calendar_geo_alt.setTextColor(Color.RED);
						} else {
							CreateActivity.this.calendar_geo_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
						}

						if (CreateActivity.this.calendar_note.getText().length() > 500) {
							check = false;
							CreateActivity.this.calendar_note_alt.setTextColor(Color.RED);
						} else {
							CreateActivity.this.calendar_note_alt.setTextColor(CreateActivity.this.getResources().getColor(R.color.result_text));
						}

						if (check) {
							// The quoted T and Z are literal characters, and the UTC zone below
							// makes the Z true. A local 10:00:00 on a UTC+8 device becomes
							// T020000Z, on the previous day when the local time is before 08:00.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
							// 'Z' 后缀表示 UTC 时间
							sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
							// Event lines are joined with "\n". Summary, attendees, organiser,
							// location and description are inserted without escaping.
							code = "BEGIN:VEVENT\nSUMMARY:" + CreateActivity.this.calendar_content.getText().toString() + "\nDTSTART:" + sdf.format(CreateActivity.this.startDate) + "\nDTEND:"
									+ sdf.format(CreateActivity.this.endDate);

							if (CreateActivity.this.calendar_attendees.getText() != null && CreateActivity.this.calendar_attendees.getText().length() > 0) {
								code += "\nATTENDEE:" + CreateActivity.this.calendar_attendees.getText();
							}

							if (CreateActivity.this.calendar_organizer.getText() != null && CreateActivity.this.calendar_organizer.getText().length() > 0) {
								code += "\nORGANIZER:" + CreateActivity.this.calendar_organizer.getText();
							}

							if (CreateActivity.this.calendar_geo.getText() != null && CreateActivity.this.calendar_geo.getText().length() > 0) {
								code += "\nLOCATION:" + CreateActivity.this.calendar_geo.getText().toString();
							}

							if (CreateActivity.this.calendar_note.getText() != null && CreateActivity.this.calendar_note.getText().length() > 0) {
								code += "\nDESCRIPTION:" + CreateActivity.this.calendar_note.getText().toString();
							}
							// END:VEVENT closes the block after any optional lines, so the block
							// is well formed whether or not those lines were added.
							code += "\nEND:VEVENT";
						}
					}

					// This shared gate catches a failed check or an empty payload from any branch,
					// and shows the create_where_fail message rather than create_fail.
					if (!check || code == null || code.length() <= 0 || null == format) {
						Toast.makeText(CreateActivity.this, CreateActivity.this.getResources().getString(R.string.create_where_fail), Toast.LENGTH_SHORT).show();
						return;
					}

					// The Result has no raw bytes and no result points. It carries only the
					// payload text and the chosen barcode format.
					Result r = new Result(code, null, null, format);
					// ZXing classifies the payload text, for example as URI, ADDRESSBOOK, WIFI or
					// CALENDAR. The type name is stored in the record.
					ParsedResult result = ResultParser.parseResult(r);
					if (null != result) {
						Record record = new Record(0, r, result.getType().toString(), Record.create, new Date(), "");
						// The record is saved only when the save-create-record setting is on, but
						// the image is shown either way.
						if (ConfigManager.getSaveCreateRecord(CreateActivity.this)) {
							Record.addRecord(CreateActivity.this, record);
						}
						// ImageActivity reads these static fields, so both must be set before
						// startActivity. They keep the last created code until they are next
						// overwritten.
						ImageActivity.record = record;
						ImageActivity.code = Record.createCodeImage(record);
						// A null image means encoding failed, so the activity is not opened and
						// create_fail is shown.
						if (null != ImageActivity.code) {
							Intent i = new Intent(CreateActivity.this, ImageActivity.class);
							CreateActivity.this.startActivity(i);
						} else {
							Toast.makeText(CreateActivity.this, CreateActivity.this.getResources().getString(R.string.create_fail), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(CreateActivity.this, CreateActivity.this.getResources().getString(R.string.create_fail), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(CreateActivity.this, CreateActivity.this.getResources().getString(R.string.create_fail), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 创建二维码类型项列表
		List<Format> formats = new ArrayList<Format>();
		formats.add(new Format(R.drawable.text, this.getResources().getString(R.string.text)));
		formats.add(new Format(R.drawable.url, this.getResources().getString(R.string.url)));
		formats.add(new Format(R.drawable.product, this.getResources().getString(R.string.product)));
		formats.add(new Format(R.drawable.isbn, this.getResources().getString(R.string.isbn)));
		formats.add(new Format(R.drawable.addressbook, this.getResources().getString(R.string.addressbook)));
		formats.add(new Format(R.drawable.sms, this.getResources().getString(R.string.sms)));
		formats.add(new Format(R.drawable.wifi, this.getResources().getString(R.string.wifi)));
		formats.add(new Format(R.drawable.tel, this.getResources().getString(R.string.tel)));
		formats.add(new Format(R.drawable.emailaddress, this.getResources().getString(R.string.emailaddress)));
		formats.add(new Format(R.drawable.geo, this.getResources().getString(R.string.geo)));
		formats.add(new Format(R.drawable.calendar, this.getResources().getString(R.string.calendar)));

		// The adapter keeps the selected index. getSelectedFormat returns the row that the create
		// handler and the title switch read.
		this.formatAdapter = new FormatAdapter(this, formats);
		this.formatLists.setAdapter(this.formatAdapter);
		this.formatLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The selection is stored before the title is chosen, because the branches below
				// read it back through getSelectedFormat.
				CreateActivity.this.formatAdapter.setSelectedIndex(arg2);
				CreateActivity.this.flipper.setDisplayedChild(arg2);
				// 创建二维码类型不同切换标题
				if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.url) {
					CreateActivity.this.title.setText(CreateActivity.this.getString(R.string.createcode) + CreateActivity.this.getString(R.string.url));
				} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.product) {
					CreateActivity.this.title.setText(CreateActivity.this.getString(R.string.createcode) + CreateActivity.this.getString(R.string.product));
				} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.isbn) {
					CreateActivity.this.title.setText(CreateActivity.this.getString(R.string.createcode) + CreateActivity.this.getString(R.string.isbn));
				} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.addressbook) {
					CreateActivity.this.title.setText(CreateActivity.this.getString(R.string.createcode) + CreateActivity.this.getString(R.string.addressbook));
				} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.sms) {
					CreateActivity.this.title.setText(CreateActivity.this.getString(R.string.createcode) + CreateActivity.this.getString(R.string.sms));
				} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.wifi) {
					CreateActivity.this.title.setText(CreateActivity.this.getString(R.string.createcode) + CreateActivity.this.getString(R.string.wifi));
				} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.tel) {
					CreateActivity.this.title.setText(CreateActivity.this.getString(R.string.createcode) + CreateActivity.this.getString(R.string.tel));
				} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.emailaddress) {
					CreateActivity.this.title.setText(CreateActivity.this.getString(R.string.createcode) + CreateActivity.this.getString(R.string.emailaddress));
				} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.geo) {
					CreateActivity.this.title.setText(CreateActivity.this.getString(R.string.createcode) + CreateActivity.this.getString(R.string.geo));
				} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.calendar) {
					CreateActivity.this.title.setText(CreateActivity.this.getString(R.string.createcode) + CreateActivity.this.getString(R.string.calendar));
				} else if (CreateActivity.this.formatAdapter.getSelectedFormat().getIcon() == R.drawable.text) {
					CreateActivity.this.title.setText(CreateActivity.this.getString(R.string.createcode) + CreateActivity.this.getString(R.string.text));
				}
			}
		});
	}

	/**
	 * Puts a backslash before each backslash, semicolon, comma, colon and double quote of a field, as
	 * WIFI and MECARD codes ask, so a scanner reads the field back whole. Example: "a;b" gives "a\;b".
	 */
	private static String escape(String field) {
		// In the Java string, four backslashes become two for the regex, which means one literal
		// backslash in the character class. In the replacement, \\\\$1 writes one backslash and
		// then the matched character.
		return field.replaceAll("([\\\\;,:\"])", "\\\\$1");
	}
}
