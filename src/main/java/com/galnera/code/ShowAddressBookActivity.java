/*
 * Shows a contact decoded from a scanned code and lets the user copy it, share it, turn it back
 * into a code image, or save it to the device contacts. The caller must set the static record
 * before starting the activity. onCreate parses the record's raw text, wires every button, and
 * then fills the text views through setAddressBook. Copy and share build their text from what the
 * views currently show, while save and the share title read the parsed result directly. Create and
 * share each regenerate a code bitmap from the same record.
 */
package com.galnera.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnera.code.decoder.Contents;
import com.galnera.code.record.Record;
import com.galnera.code.share.ShareCode;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ResultParser;

public class ShowAddressBookActivity extends Activity {

	/**
	 * Set by the caller before this activity starts. onCreate reads it once to parse the contact,
	 * and the create and share handlers read it again to draw the code image.
	 */
	public static Record record;
	private TextView birthday, note, tel, address, emailaddress, messenger,
			name, url, org, nick;
	private Button back, create;
	private LinearLayout copy, share, save;
	/**
	 * Parsed contact kept for the save handler and the share title, which use its structured
	 * fields rather than the joined view text.
	 */
	private AddressBookParsedResult result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_addressbook);
		name = (TextView) findViewById(R.id.name);
		tel = (TextView) findViewById(R.id.tel);
		emailaddress = (TextView) findViewById(R.id.emailaddress);
		nick = (TextView) findViewById(R.id.nick);
		messenger = (TextView) findViewById(R.id.messenger);
		address = (TextView) findViewById(R.id.address);
		org = (TextView) findViewById(R.id.org);
		note = (TextView) findViewById(R.id.note);
		url = (TextView) findViewById(R.id.url);
		birthday = (TextView) findViewById(R.id.birthday);
		// The record must hold text that the parser recognizes as an address book, because the
		// parsed result is cast straight to AddressBookParsedResult.
		result = (AddressBookParsedResult) ResultParser.parseResult(record
				.getResult());
		back = (Button) findViewById(R.id.back);
		create = (Button) findViewById(R.id.create);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		create.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// ImageActivity takes its input from static fields, so both must be assigned
					// before it starts. A null bitmap or any exception during generation shows the
					// create-fail toast instead.
					ImageActivity.record = record;
					ImageActivity.code = Record.createCodeImage(record);
					if (ImageActivity.code != null) {
						startActivity(new Intent(ShowAddressBookActivity.this,
								ImageActivity.class));
					} else {
						Toast.makeText(
								ShowAddressBookActivity.this,
								getResources().getString(R.string.create_fail),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(ShowAddressBookActivity.this,
							getResources().getString(R.string.create_fail),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		copy = (LinearLayout) findViewById(R.id.copy);
		share = (LinearLayout) findViewById(R.id.share);
		save = (LinearLayout) findViewById(R.id.save);
		copy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Builds "label:value" pairs joined by commas in a fixed order. A multi-valued
				// field such as phones keeps the newlines that setAddressBook put between its
				// values. A field with no data contributes whatever its view already holds.
				clipboard
						.setText(new StringBuilder()
								.append(getString(R.string.person_name))
								.append(":")
								.append(name.getText())
								.append(",")
								.append(getString(R.string.nick))
								.append(":")
								.append(nick.getText())
								.append(",")
								.append(getString(R.string.tel))
								.append(":")
								.append(tel.getText())
								.append(",")
								.append(getString(R.string.emailaddress))
								.append(":")
								.append(emailaddress.getText())
								.append(",")
								.append(getString(R.string.messenger))
								.append(":")
								.append(messenger.getText())
								.append(",")
								.append(getString(R.string.birthday))
								.append(":")
								.append(birthday.getText())
								.append(",")
								.append(getString(R.string.address))
								.append(":")
								.append(address.getText())
								.append(",")
								.append(getString(R.string.org))
								.append(":")
								.append(org.getText())
								.append(",")
								.append(getString(R.string.url))
								.append(":")
								.append(url.getText())
								.append(",")
								.append(getString(R.string.note))
								.append(":")
								.append(note.getText()).toString());
				Toast.makeText(ShowAddressBookActivity.this,
						getResources().getString(R.string.copy_alt),
						Toast.LENGTH_SHORT).show();

			}
		});
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Bitmap code = Record.createCodeImage(record);
					String subject = new StringBuilder()
							.append(getString(R.string.app_name))
							.append("-")
							.append(getString(R.string.share))
							.append(getString(R.string.addressbook)).toString();
					// The job title is appended after a dash only when the contact has one.
					// Otherwise the title ends at the address-book label.
					String title = new StringBuilder()
							.append(getString(R.string.app_name))
							.append("-")
							.append(getString(R.string.addressbook))
							.append(result.getTitle() == null ? "" : "-" + result.getTitle()).toString();
					String content = new StringBuilder()
							.append(getString(R.string.person_name))
							.append(":")
							.append(name.getText())
							.append(",")
							.append(getString(R.string.nick))
							.append(":")
							.append(nick.getText())
							.append(",")
							.append(getString(R.string.tel))
							.append(":")
							.append(tel.getText())
							.append(",")
							.append(getString(R.string.emailaddress))
							.append(":")
							.append(emailaddress.getText())
							.append(",")
							.append(getString(R.string.messenger))
							.append(":")
							.append(messenger.getText())
							.append(",")
							.append(getString(R.string.birthday))
							.append(":")
							.append(birthday.getText())
							.append(",")
							.append(getString(R.string.address))
							.append(":")
							.append(address.getText())
							.append(",")
							.append(getString(R.string.org))
							.append(":")
							.append(org.getText())
							.append(",")
							.append(getString(R.string.url))
							.append(":")
							.append(url.getText())
							.append(",")
							.append(getString(R.string.note))
							.append(":").append(note.getText()).toString();
					// Any exception from generating the bitmap, building the strings or sharing is
					// caught, and the share-fail toast is shown.
					ShareCode sc = new ShareCode();
					sc.shareCode(ShowAddressBookActivity.this, code, subject,
							title, content);
				} catch (Exception e) {
					Toast.makeText(ShowAddressBookActivity.this,
							getString(R.string.share_fail), Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_INSERT_OR_EDIT on the contacts URI lets the user add these details to a
				// new contact or merge them into an existing one.
				final Intent intent = new Intent(
						Intent.ACTION_INSERT_OR_EDIT,
						ContactsContract.Contacts.CONTENT_URI);
				intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
				// Only the first name is sent; any further names in the result are dropped.
				Contents.putExtra(
						intent,
						ContactsContract.Intents.Insert.NAME,
						result.getNames() != null ? result.getNames()[0] : null);

				Contents.putExtra(intent,
						ContactsContract.Intents.Insert.PHONETIC_NAME,
						result.getPronunciation());

				// The count is capped by the number of available phone keys. For example, five
				// numbers with three keys would send only the first three, so PHONE_KEYS[x] stays
				// in bounds.
				int phoneCount = Math
						.min(result.getPhoneNumbers() != null ? result
								.getPhoneNumbers().length : 0,
								Contents.PHONE_KEYS.length);
				int x;
				for (x = 0; x < phoneCount; x++) {
					Contents.putExtra(intent, Contents.PHONE_KEYS[x],
							result.getPhoneNumbers()[x]);
					// The type array may be null or shorter than the number array. A negative
					// value from toPhoneContractType means no contract type applies, and the type
					// extra is then left out.
					if (result.getPhoneTypes() != null
							&& x < result.getPhoneTypes().length) {
						int type = Contents.toPhoneContractType(result
								.getPhoneTypes()[x]);
						if (type >= 0) {
							intent.putExtra(Contents.PHONE_TYPE_KEYS[x], type);
						}
					}
				}

				// The same capping applies to emails, bounded by EMAIL_KEYS so that
				// EMAIL_TYPE_KEYS[x] is only read for indexes that have a key.
				int emailCount = Math.min(result.getEmails() != null ? result
						.getEmails().length : 0, Contents.EMAIL_KEYS.length);
				for (x = 0; x < emailCount; x++) {
					Contents.putExtra(intent, Contents.EMAIL_KEYS[x],
							result.getEmails()[x]);
					if (result.getEmailTypes() != null
							&& x < result.getEmailTypes().length) {
						int type = Contents.toEmailContractType(result
								.getEmailTypes()[x]);
						if (type >= 0) {
							intent.putExtra(Contents.EMAIL_TYPE_KEYS[x], type);
						}
					}
				}

				// URLs, birthday, note, nicknames and location are gathered into one notes field.
				// Each entry is prefixed with a newline. For example, URL "a" and note "b" give
				// "\na\nb".
				StringBuilder aboutSb = new StringBuilder();

				if (result.getURLs() != null) {
					for (String url : result.getURLs()) {
						if (url != null && url.length() > 0) {
							aboutSb.append('\n').append(url);
						}
					}
				}

				// Birthday and note are added whenever they are non-null, even if empty. URLs and
				// nicknames, by contrast, skip empty strings.
				for (String value : new String[] { result.getBirthday(),
						result.getNote() }) {
					if (value != null) {
						aboutSb.append('\n').append(value);
					}
				}

				if (result.getNicknames() != null) {
					for (String nick : result.getNicknames()) {
						if (nick != null && nick.length() > 0) {
							aboutSb.append('\n').append(nick);
						}
					}
				}

				// Location is written as the first two geo values joined by a comma.
				if (result.getGeo() != null) {
					aboutSb.append('\n').append(result.getGeo()[0]).append(',')
							.append(result.getGeo()[1]);
				}

				// substring(1) drops the leading newline, so "\na\nb" becomes "a\nb". The notes
				// extra is only added when something was gathered.
				if (aboutSb.length() > 0) {
					Contents.putExtra(intent,
							ContactsContract.Intents.Insert.NOTES,
							aboutSb.substring(1));
				}

				Contents.putExtra(intent,
						ContactsContract.Intents.Insert.IM_HANDLE,
						result.getInstantMessenger());
				String address;
				String addressType;
				// Only the first address, and separately the first address type, are used. Either
				// can be null independently of the other.
				if (result.getAddresses() != null
						&& result.getAddresses().length >= 1) {
					address = result.getAddresses()[0];
				} else {
					address = null;
				}
				if (result.getAddressTypes() != null
						&& result.getAddressTypes().length >= 1) {
					addressType = result.getAddressTypes()[0];
				} else {
					addressType = null;
				}
				Contents.putExtra(intent,
						ContactsContract.Intents.Insert.POSTAL, address);

				// A postal type is set only when there is an address type and it maps to a
				// non-negative contract type.
				if (addressType != null) {
					int type = Contents.toAddressContractType(addressType);
					if (type >= 0) {
						intent.putExtra(
								ContactsContract.Intents.Insert.POSTAL_TYPE,
								type);
					}
				}

				Contents.putExtra(intent,
						ContactsContract.Intents.Insert.COMPANY,
						result.getOrg());
				Contents.putExtra(intent,
						ContactsContract.Intents.Insert.JOB_TITLE,
						result.getTitle());
				// Marks the contacts screen to be cleared from this task when the task is reset,
				// for example when it is relaunched from the launcher.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(intent);
			}
		});
		// Runs after all listeners are wired. Views for fields the contact lacks keep the text the
		// layout gave them.
		setAddressBook(result);

	}

	/**
	 * Single-valued fields are set only when they are non-null and non-empty. Array fields are
	 * joined in order with newlines, so phones ["111","222"] display as "111\n222". Null or empty
	 * arrays leave the view untouched.
	 */
	private void setAddressBook(AddressBookParsedResult result) {

		if (result.getBirthday() != null && result.getBirthday().length() > 0) {
			birthday.setText(result.getBirthday());
		}
		if (result.getNote() != null && result.getNote().length() > 0) {
			note.setText(result.getNote());
		}
		if (result.getOrg() != null && result.getOrg().length() > 0) {
			org.setText(result.getOrg());
		}
		if (result.getInstantMessenger() != null
				&& result.getInstantMessenger().length() > 0) {
			messenger.setText(result.getInstantMessenger());
		}
		// One index is reused by every joining loop below; each loop resets it to 1 because
		// element 0 seeds the string.
		int i;
		if (result.getNicknames() != null && result.getNicknames().length > 0) {
			String _nick = result.getNicknames()[0];
			for (i = 1; i < result.getNicknames().length; i++) {
				_nick += "\n" + result.getNicknames()[i];
			}
			nick.setText(_nick);
		}
		if (result.getURLs() != null && result.getURLs().length > 0) {
			String _url = result.getURLs()[0];
			for (i = 1; i < result.getURLs().length; i++) {
				_url += "\n" + result.getURLs()[i];
			}
			url.setText(_url);
		}
		if (result.getAddresses() != null && result.getAddresses().length > 0) {
			String adresses = result.getAddresses()[0];
			for (i = 1; i < result.getAddresses().length; i++) {
				adresses += "\n" + result.getAddresses()[i];
			}
			address.setText(adresses);
		}
		if (result.getEmails() != null && result.getEmails().length > 0) {
			String emails = result.getEmails()[0];
			for (i = 1; i < result.getEmails().length; i++) {
				emails += "\n" + result.getEmails()[i];
			}
			emailaddress.setText(emails);
		}
		if (result.getNames() != null && result.getNames().length > 0) {
			String names = result.getNames()[0];
			for (i = 1; i < result.getNames().length; i++) {
				names += "\n" + result.getNames()[i];
			}
			name.setText(names);
		}
		if (result.getPhoneNumbers() != null
				&& result.getPhoneNumbers().length > 0) {
			String tels = result.getPhoneNumbers()[0];
			for (i = 1; i < result.getPhoneNumbers().length; i++) {
				tels += "\n" + result.getPhoneNumbers()[i];
			}
			tel.setText(tels);
		}
	}
}
