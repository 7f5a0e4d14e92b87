/*
 * Opens each result screen on a record built from a scanned text. The record is handed over as the
 * scanner does it, through the screen's public static record field. The tests then check the
 * fields shown and the intents the buttons start. Web lookups are switched off before every test,
 * so fields come only from the parsed code. click() drains the main looper after a click and
 * returns the next started intent, or null, so a null marks an action that failed or stayed inside
 * the screen. The text-save test also drives the file browser, which returns the chosen path to
 * the result screen, and that screen then writes the file.
 */
package com.galnera.code;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Intents.Insert;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnera.code.config.ConfigManager;
import com.galnera.code.item.FileItem;
import com.galnera.code.record.Record;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

	static final BarcodeFormat QR = BarcodeFormat.QR_CODE;
	/**
	 * Three TEL lines typed CELL, WORK and HOME, plus NOTE, URL, IMPP, ADR, ORG and TITLE, so the
	 * contact insert test can check each field's mapping.
	 */
	static final String VCARD = "BEGIN:VCARD\nN:Smith;John\nTEL;TYPE=CELL:111\nTEL;TYPE=WORK:222\nTEL;TYPE=HOME:333\n"
			+ "EMAIL;TYPE=WORK:j@x.com\nNOTE:hi\nIMPP:xmpp:j@x.com\nADR;TYPE=WORK:;;1 Road;Town\nORG:Acme\nTITLE:Boss\n"
			+ "URL:http://x.com\nEND:VCARD";
	/**
	 * A timed event with an organizer and one attendee; both times carry the Z suffix and so are
	 * UTC.
	 */
	static final String VEVENT = "BEGIN:VEVENT\nSUMMARY:Meet\nDTSTART:20240101T100000Z\nDTEND:20240101T110000Z\n"
			+ "LOCATION:Room 1\nDESCRIPTION:Talk\nORGANIZER:mailto:boss@x.com\nATTENDEE:mailto:a@x.com\nEND:VEVENT";

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void webLookupsOff() {
		// Keeps every screen from querying the network, so fields show only what was parsed from
		// the code.
		ConfigManager.setWebGet(app, false);
	}

	/** Sets the screen's static record as the scanner does, and starts the screen. */
	static <T extends Activity> T open(Class<T> screen, String text, BarcodeFormat format) throws Exception {
		Result result = new Result(text, null, null, format);
		// Every screen must declare a public static field named record, or getField throws. The
		// type string comes from ZXing's parser, so for example tel:12345 parses as TEL. The kind
		// is capture, as for a scan.
		screen.getField("record").set(null, new Record(0, result,
				ResultParser.parseResult(result).getType().toString(), Record.capture, new Date(), ""));
		return Robolectric.buildActivity(screen).setup().get();
	}

	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Clicks may post work to the main looper, which is drained before the recorded intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the click started nothing. The recorded intent is consumed, so a later
		// call does not see it again.
		return shadowOf(a).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void everyScreenShowsCopiesSharesAndRemakesItsCode() throws Exception {
		// Columns: screen class, scanned text, format, the field checked, the label string copied
		// with it, and the text that field must show.
		Object[][] screens = {
				{ ShowTextActivity.class, "hello world", QR, R.id.text, R.string.text, "hello world" },
				{ ShowUrlActivity.class, "http://example.com/a", QR, R.id.url, R.string.url, "http://example.com/a" },
				{ ShowIsbnActivity.class, "9787111213826", BarcodeFormat.EAN_13, R.id._isbn, R.string.isbn, "9787111213826" },
				{ ShowProductActivity.class, "6901234567892", BarcodeFormat.EAN_13, R.id.product_code, R.string.product_code,
						"6901234567892" },
				{ ShowExpandedProductActivity.class, "(01)90012345678908(10)LOT7", BarcodeFormat.RSS_EXPANDED,
						R.id.product_code, R.string.product_code, "90012345678908" },
				{ ShowAddressBookActivity.class, VCARD, QR, R.id.name, R.string.person_name, "John Smith" },
				{ ShowCalendarActivity.class, VEVENT, QR, R.id.content, R.string.content, "Meet" },
				{ ShowEmailAddressActivity.class, "mailto:a@b.com?subject=Hi&body=Hello", QR, R.id.subject, R.string.subject, "Hi" },
				{ ShowGeoActivity.class, "geo:39.9,116.4,50?q=park", QR, R.id.latitude, R.string.latitude, "39.9" },
				{ ShowSmsActivity.class, "smsto:12345:hello", QR, R.id.sms, R.string.sms, "hello" },
				{ ShowTelActivity.class, "tel:12345", QR, R.id.tel, R.string.tel, "12345" },
				{ ShowWifiActivity.class, "WIFI:S:home;T:WPA;P:secret;;", QR, R.id.account, R.string.account, "home" } };
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		for (Object[] s : screens) {
			Activity screen = open((Class<? extends Activity>) s[0], (String) s[1], (BarcodeFormat) s[2]);
			String name = screen.getClass().getSimpleName();
			// For the expanded product, the code field shows only the 14-digit value after (01),
			// not the whole scanned text.
			assertEquals(name, s[5], text(screen, (Integer) s[3]));
			if (screen instanceof ShowExpandedProductActivity) {
				// the scanned fields show without any product lookup
				assertEquals("LOT7", text(screen, R.id.product_lotNumber));
			}

			// Copy starts no activity. The clipboard must hold the field's label and value joined
			// by a colon, for example the tel label, a colon and 12345.
			assertNull(click(screen, R.id.copy));
			assertTrue(name, clip.getText().toString().contains(app.getString((Integer) s[4]) + ":" + s[5]));
			assertEquals(app.getString(R.string.copy_alt), ShadowToast.getTextOfLatestToast());

			// RSS Expanded has no writer in ZXing, so its code image cannot be made again.
			boolean image = s[2] != BarcodeFormat.RSS_EXPANDED;
			// Where an image can be made, share starts a chooser whose wrapped intent streams a
			// non-empty PNG file. Otherwise nothing starts and share_fail is toasted.
			Intent chooser = click(screen, R.id.share);
			if (image) {
				assertEquals(name, Intent.ACTION_CHOOSER, chooser.getAction());
				Uri png = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
				assertTrue(name, png.getPath().endsWith(".png") && new File(png.getPath()).length() > 0);
			} else {
				assertNull(chooser);
				assertEquals(app.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
			}

			Intent create = click(screen, R.id.create);
			if (image) {
				assertEquals(ImageActivity.class.getName(), create.getComponent().getClassName());
				// ImageActivity receives the very same record object, and its static code bitmap
				// has been drawn.
				assertSame(screen.getClass().getField("record").get(null), ImageActivity.record);
				assertTrue(ImageActivity.code.getWidth() > 0);
			} else {
				assertNull(create);
				assertEquals(app.getString(R.string.create_fail), ShadowToast.getTextOfLatestToast());
			}
		}
	}

	/** Opens the folder from the browser's start by clicking ".." and then each folder on the way. */
	static void browse(Activity files, File dir) {
		// Lets the browser's first listing finish before its rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		click(files, R.id.previous);
		ListView list = files.findViewById(R.id.files);
		// Dropping the leading slash keeps split from yielding an empty first part, so /tmp/x
		// gives tmp and x. The row whose file name matches is tapped; if none matches, nothing is
		// tapped and the final path check fails.
		for (String part : dir.getAbsolutePath().substring(1).split("/")) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (((FileItem) list.getAdapter().getItem(i)).getFile().getName().equals(part)) {
					list.performItemClick(null, i, i);
					break;
				}
			}
			// Each tap loads the next folder's rows, which must be applied before the next part is
			// searched for.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(dir.getAbsolutePath(), text(files, R.id.path));
	}

	static TextFileActivity saveAs(Intent request, File dir, String name) {
		// The request intent from the result screen is passed on, as a real start would pass it.
		TextFileActivity files = Robolectric.buildActivity(TextFileActivity.class, request).setup().get();
		browse(files, dir);
		((EditText) files.findViewById(R.id.name)).setText(name);
		click(files, R.id.save);
		return files;
	}

	@Test
	public void textIsSavedToTheChosenTxtFileAfterNameCheckAndOverwriteConfirm() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Created under target as an absolute path, so browse() can walk to it from the root one
		// part at a time.
		File dir = Files.createTempDirectory(new File("target").toPath().toAbsolutePath(), "txt").toFile();
		ShowTextActivity screen = open(ShowTextActivity.class, "hello world", QR);
		Intent request = click(screen, R.id.save);
		assertEquals(TextFileActivity.class.getName(), request.getComponent().getClassName());

		File sub = new File(dir, "sub");
		assertTrue(sub.mkdir());
		// The sub folder gives the listing a row 0. Saving with an empty name keeps the browser
		// open and toasts file_name_null.
		TextFileActivity files = saveAs(request, dir, "");
		assertFalse(files.isFinishing());
		assertEquals(app.getString(R.string.file_name_null), ShadowToast.getTextOfLatestToast());
		// the folder's row tapped again while it is still listed: the shown row is read, the tap dropped
		ListView list = files.findViewById(R.id.files);
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sub.getAbsolutePath(), text(files, R.id.path));
		// Goes back up to dir so the file is saved there.
		click(files, R.id.previous);

		((EditText) files.findViewById(R.id.name)).setText("note");
		click(files, R.id.save);
		// A valid name finishes the browser with result code 1 and the full path, with .txt
		// appended to the typed name.
		assertTrue(files.isFinishing());
		assertEquals(1, shadowOf(files).getResultCode());
		Intent data = shadowOf(files).getResultIntent();
		assertEquals(new File(dir, "note.txt").getAbsolutePath(), data.getStringExtra("path"));
		// The result is delivered to the text screen, which writes the scanned text into the
		// chosen file and toasts save_success.
		shadowOf(screen).receiveResult(request, 1, data);
		assertEquals("hello world", new String(Files.readAllBytes(new File(dir, "note.txt").toPath())));
		assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());

		// Saving the same name again finds note.txt already there and asks before overwriting.
		// Confirming finishes with the same path.
		files = saveAs(request, dir, "note");
		assertFalse(files.isFinishing());
		TextView question = ShadowDialog.getLatestDialog().findViewById(R.id.title);
		assertEquals(app.getString(R.string.exist_file), question.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		assertTrue(files.isFinishing());
		assertEquals(data.getStringExtra("path"), shadowOf(files).getResultIntent().getStringExtra("path"));
	}

	@Test
	public void contactSaveStartsInsertWithMappedFields() throws Exception {
		// Each TEL type maps to the matching contacts phone type and fills the primary, secondary
		// and tertiary slots in order.
		Intent insert = click(open(ShowAddressBookActivity.class, VCARD, QR), R.id.save);
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.getAction());
		assertEquals("John Smith", insert.getStringExtra(Insert.NAME));
		assertEquals("111", insert.getStringExtra(Insert.PHONE));
		assertEquals(Phone.TYPE_MOBILE, insert.getIntExtra(Insert.PHONE_TYPE, -1));
		assertEquals("222", insert.getStringExtra(Insert.SECONDARY_PHONE));
		assertEquals(Phone.TYPE_WORK, insert.getIntExtra(Insert.SECONDARY_PHONE_TYPE, -1));
		assertEquals("333", insert.getStringExtra(Insert.TERTIARY_PHONE));
		assertEquals(Phone.TYPE_HOME, insert.getIntExtra(Insert.TERTIARY_PHONE_TYPE, -1));
		assertEquals("j@x.com", insert.getStringExtra(Insert.EMAIL));
		assertEquals(Email.TYPE_WORK, insert.getIntExtra(Insert.EMAIL_TYPE, -1));
		// Notes join the URL and the NOTE line, URL first, and the postal value joins the
		// non-empty ADR parts line by line.
		assertEquals("http://x.com\nhi", insert.getStringExtra(Insert.NOTES));
		assertEquals("xmpp:j@x.com", insert.getStringExtra(Insert.IM_HANDLE));
		assertEquals("1 Road\nTown", insert.getStringExtra(Insert.POSTAL));
		assertEquals(StructuredPostal.TYPE_WORK, insert.getIntExtra(Insert.POSTAL_TYPE, -1));
		assertEquals("Acme", insert.getStringExtra(Insert.COMPANY));
		assertEquals("Boss", insert.getStringExtra(Insert.JOB_TITLE));
	}

	@Test
	public void contactWithMoreNumbersThanKeysKeepsTheFirstThreeWithoutTypes() throws Exception {
		// MECARD gives no phone types, and SOUND becomes the phonetic name; only the first three
		// of the four numbers fit the insert keys.
		Intent insert = click(open(ShowAddressBookActivity.class,
				"MECARD:N:Smith,John;SOUND:smis;TEL:1;TEL:2;TEL:3;TEL:4;;", QR), R.id.save);
		assertEquals("smis", insert.getStringExtra(Insert.PHONETIC_NAME));
		assertEquals("3", insert.getStringExtra(Insert.TERTIARY_PHONE));
		assertEquals(5, insert.getExtras().size()); // name, phonetic name, three phones: no fourth, no types
	}

	@Test
	public void calendarSaveStartsEventInsert() throws Exception {
		Intent insert = click(open(ShowCalendarActivity.class, VEVENT, QR), R.id.save);
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("vnd.android.cursor.item/event", insert.getType());
		// Begin and end are DTSTART and DTEND as UTC epoch milliseconds, one hour (3600000 ms)
		// apart.
		assertEquals(1704103200000L, insert.getLongExtra("beginTime", 0));
		assertEquals(1704106800000L, insert.getLongExtra("endTime", 0));
		assertFalse(insert.hasExtra("allDay"));
		assertEquals("Meet", insert.getStringExtra("title"));
		assertEquals("Room 1", insert.getStringExtra("eventLocation"));
		// The description joins DESCRIPTION and the organizer's address without its mailto:
		// prefix. Attendees go into EXTRA_EMAIL.
		assertEquals("Talk\nboss@x.com", insert.getStringExtra("description"));
		assertArrayEquals(new String[] { "a@x.com" }, insert.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void allDayEventWithoutEndLastsOneDayAndKeepsEndFieldText() throws Exception {
		ShowCalendarActivity screen = open(ShowCalendarActivity.class,
				"BEGIN:VEVENT\nSUMMARY:Trip\nDTSTART;VALUE=DATE:20240101\nEND:VEVENT", QR);
		// With no DTEND, the end field shows the know text.
		assertEquals(app.getString(R.string.know), text(screen, R.id.end_calendar));
		Intent insert = click(screen, R.id.save);
		assertTrue(insert.getBooleanExtra("allDay", false));
		// A date-only start sets allDay and an end one day (86400000 ms) after the begin. With no
		// description or organizer, the description extra is left out.
		assertEquals(insert.getLongExtra("beginTime", 0) + 86400000L, insert.getLongExtra("endTime", 0));
		assertNull(insert.getStringExtra("description"));
	}

	@Test
	public void emailSmsPhoneAndGeoStartTheirIntents() throws Exception {
		Intent mail = click(open(ShowEmailAddressActivity.class, "mailto:a@b.com?subject=Hi&body=Hello", QR), R.id.send);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "a@b.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));

		Intent sms = click(open(ShowSmsActivity.class, "smsto:12345:hello", QR), R.id.send);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The number stays in the smsto data URI, and the message goes in sms_body.
		assertEquals("smsto:12345", sms.getDataString());
		assertEquals("hello", sms.getStringExtra("sms_body"));

		Intent dial = click(open(ShowTelActivity.class, "tel:12345", QR), R.id.call);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:12345", dial.getDataString());

		Intent map = click(open(ShowGeoActivity.class, "geo:39.9,116.4,50?q=park", QR), R.id.search);
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The altitude comes back as 50.0, so the map URI is rebuilt from parsed numbers rather
		// than copied from the scanned text.
		assertEquals("geo:39.9,116.4,50.0?q=park", map.getDataString());
	}

	@Test
	public void wifiConnectAddsAndEnablesTheNetworkOrToastsFailure() throws Exception {
		ShowWifiActivity screen = open(ShowWifiActivity.class, "WIFI:S:home;T:WPA;P:secret;;", QR);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// A successful connect adds the network, enables it, opens wireless settings and toasts
		// connection_success.
		Intent settings = click(screen, R.id.connection);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
		assertEquals(app.getString(R.string.connection_success), ShadowToast.getTextOfLatestToast());
		int id = shadowOf(wifi).getLastEnabledNetwork().first;
		// The SSID and key are stored wrapped in double quotes.
		assertEquals("\"home\"", shadowOf(wifi).getWifiConfiguration(id).SSID);
		assertEquals("\"secret\"", shadowOf(wifi).getWifiConfiguration(id).preSharedKey);

		// Once adding a network fails, no settings screen opens and connection_fail is toasted.
		shadowOf(wifi).setAddNetworkFailure();
		assertNull(click(screen, R.id.connection));
		assertEquals(app.getString(R.string.connection_fail), ShadowToast.getTextOfLatestToast());
	}
}
