/*
 * Drives the code-making screen through Robolectric. Each test opens it with open(), chooses a
 * kind in the format list with pick(), fills the page the flipper shows with field(), and presses
 * Create with create(), which returns the image screen's intent or null. Made bitmaps are decoded
 * again with ZXing in read(), and saved records are looked up through Record. pick() and wheels()
 * idle the main looper, so work posted by a click has run before anything is checked.
 * ImageActivityTest reuses these static helpers to make its codes.
 */
package com.galnera.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galnera.code.config.ConfigManager;
import com.galnera.code.record.Record;
import com.galnera.code.wheel.widget.WheelView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CreateActivityTest {
	/** the kinds in the format list's order, named by the strings the titles use */
	static final int[] KINDS = { R.string.text, R.string.url, R.string.product, R.string.isbn, R.string.addressbook, R.string.sms, R.string.wifi,
			R.string.tel, R.string.emailaddress, R.string.geo, R.string.calendar };

	/**
	 * setup() runs create, start, resume and visible, so the form and its listeners are in place
	 * before any click.
	 */
	static CreateActivity open() {
		return Robolectric.buildActivity(CreateActivity.class).setup().get();
	}

	/**
	 * kind is a position in the format list, in the order of KINDS, so 0 is text and 10 is
	 * calendar. Idling runs whatever the click posted, so the flipper page and the title are
	 * settled before the caller reads them.
	 */
	static void pick(Activity a, int kind) {
		shadowOf((ListView) a.findViewById(R.id.formats)).performItemClick(kind);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** a field of the form; the format list's rows reuse the id "text" */
	static EditText field(Activity a, Object id) {
		// Searching only inside the flipper stops R.id.text from matching a list row instead of
		// the text kind's field. The id comes in as Object so callers can pass entries straight
		// from the Object[] tables.
		return (EditText) a.findViewById(R.id.flipper).findViewById((Integer) id);
	}

	/** presses Create and gives the activity it started, or null */
	static Intent create(Activity a) {
		// Clearing earlier toasts means a caller reading the latest toast sees only one raised by
		// this press.
		ShadowToast.reset();
		a.findViewById(R.id.create).performClick();
		// getNextStartedActivity removes the intent it returns, so each press is judged alone. It
		// is null when Create started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Copies the bitmap's ARGB pixels row by row into one array of width*height ints, builds a
	 * luminance source, binarizes it and decodes with TRY_HARDER. If no barcode is found, ZXing
	 * throws NotFoundException and the test fails.
	 */
	static Result read(Bitmap b) throws Exception {
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
				Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * new char[n] holds n NUL chars, each replaced by '1', so rep(3) is "111". The tables use it
	 * for values just at or one past a length limit, such as rep(500) and rep(501) for the text
	 * field.
	 */
	static String rep(int n) {
		return new String(new char[n]).replace('\0', '1');
	}

	@Test
	public void eachKindMakesItsCodeShowsItAndKeepsTheRecord() throws Exception {
		CreateActivity a = open();
		assertEquals(a.getString(R.string.createcode) + a.getString(R.string.text), text(a, R.id.title));
		// The start and end buttons show local time as yyyy-MM-dd HH:mm:ss. Reformatting them in
		// UTC's basic form gives the DTSTART and DTEND the calendar code must carry: with local
		// time 8 hours ahead, 2024-01-31 08:30:00 becomes 20240131T003000Z.
		SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String start = utc.format(local.parse(text(a, R.id.calendar_start)));
		String end = utc.format(local.parse(text(a, R.id.calendar_end)));
		// Rows follow KINDS' order. Each holds the decoded text expected, the ZXing format, the
		// type passed to Record.getRecords, then pairs of field id and typed text, so kind[3] is
		// the page's first field. Eight product digits give EAN_8 and thirteen ISBN digits EAN_13,
		// and the email body's space comes back percent-encoded.
		Object[][] kinds = {
				{ "会议室 3 见", "QR_CODE", "TEXT", R.id.text, "会议室 3 见" },
				{ "URL:http://example.com/a", "QR_CODE", "URI", R.id.url, "http://example.com/a" },
				{ "96385074", "EAN_8", "PRODUCT", R.id.product, "96385074" },
				{ "9780306406157", "EAN_13", "ISBN", R.id.isbn, "9780306406157" },
				{ "MECARD:N:Ann;TEL:12345;EMAIL:ann@example.com;ADR:1 Road;URL:example.com;ORG:Org;NOTE:hi;", "QR_CODE", "ADDRESSBOOK",
						R.id.addressbook_name, "Ann", R.id.addressbook_tel, "12345", R.id.addressbook_email, "ann@example.com",
						R.id.addressbook_address, "1 Road", R.id.addressbook_org, "Org", R.id.addressbook_url, "example.com", R.id.addressbook_note, "hi" },
				{ "SMSTO:12345:hi", "QR_CODE", "SMS", R.id.sms_tel, "12345", R.id.sms, "hi" },
				{ "WIFI:S:home;P:pass1234;T:WPA;", "QR_CODE", "WIFI", R.id.wifi_account, "home", R.id.wifi_password, "pass1234" },
				{ "TEL:12345", "QR_CODE", "TEL", R.id.tel, "12345" },
				{ "MAILTO:a@example.com?subject=Hi&body=See%20you", "QR_CODE", "EMAIL_ADDRESS", R.id.email, "a@example.com", R.id.email_subject, "Hi",
						R.id.email_content, "See you" },
				{ "geo:31.2,121.5,10?home", "QR_CODE", "GEO", R.id.geo_latitude, "31.2", R.id.geo_longitude, "121.5", R.id.geo_altitude, "10",
						R.id.geo_query, "home" },
				{ "BEGIN:VEVENT\nSUMMARY:Meet\nDTSTART:" + start + "\nDTEND:" + end + "\nATTENDEE:bo@example.com\nORGANIZER:ann@example.com\nLOCATION:Room 1\nDESCRIPTION:Bring notes\nEND:VEVENT",
						"QR_CODE", "CALENDAR", R.id.calendar_content, "Meet", R.id.calendar_attendees, "bo@example.com", R.id.calendar_organizer,
						"ann@example.com", R.id.calendar_geo, "Room 1", R.id.calendar_note, "Bring notes" } };
		// Rows are matched to list positions, so the list needs exactly one row per entry of
		// KINDS.
		assertEquals(KINDS.length, ((ListView) a.findViewById(R.id.formats)).getAdapter().getCount());
		for (int k = 0; k < KINDS.length; k++) {
			Object[] kind = kinds[k];
			pick(a, k);
			assertEquals(a.getString(R.string.createcode) + a.getString(KINDS[k]), text(a, R.id.title));
			ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.flipper);
			// The flipper must now show the page holding this kind's first field.
			assertNotNull(flipper.getCurrentView().findViewById((Integer) kind[3]));
			// i starts at 3 and steps by 2 over the id/text pairs.
			for (int i = 3; i < kind.length; i += 2) {
				field(a, kind[i]).setText((String) kind[i + 1]);
			}
			Intent shown = create(a);
			assertEquals(ImageActivity.class.getName(), shown.getComponent().getClassName());
			ImageActivity image = Robolectric.buildActivity(ImageActivity.class, shown).setup().get();
			assertEquals(a.getString(KINDS[k]), text(image, R.id.title));
			// The shown image is decoded back, so both the content and the barcode type are
			// checked on the pixels themselves.
			Result r = read(((BitmapDrawable) ((ImageView) image.findViewById(R.id.image)).getDrawable()).getBitmap());
			assertEquals(kind[0], r.getText());
			assertEquals(kind[1], r.getBarcodeFormat().toString());
			boolean saved = false;
			// One record of this type whose text matches and whose record_type is Record.create is
			// enough.
			for (Record record : Record.getRecords(a, (String) kind[2])) {
				saved |= record.getResult().getText().equals(kind[0]) && Record.create.equals(record.getRecord_type());
			}
			assertTrue((String) kind[0], saved);
		}
		// With saving switched off, Create must still start the image screen but add no record.
		// The total stays at the 11 records made above, one per kind.
		ConfigManager.setSaveCreateRecord(a, false);
		pick(a, 0);
		field(a, R.id.text).setText("not kept");
		assertNotNull(create(a));
		assertEquals(kinds.length, Record.getRecords(a).size());
	}

	/**
	 * Values sit just inside or just past each limit: text takes 500 characters but not 501, and
	 * SMS takes 140 but not 141. An optional sixth entry is the string the label must then show,
	 * such as need_alt100 for a 101-character URL ("a.com/" plus 95 ones).
	 */
	@Test
	public void fieldsBreakingTheirRulesTurnRedAndStopCreate() {
		// kind, field, value, its label, whether the value breaks the rule
		Object[][] rows = {
				{ 0, R.id.text, "", R.id.text_alt, true }, { 0, R.id.text, rep(500), R.id.text_alt, false }, { 0, R.id.text, rep(501), R.id.text_alt, true },
				{ 1, R.id.url, "example.com", R.id.url_alt, false }, { 1, R.id.url, "not a url", R.id.url_alt, true, R.string.illegal_format },
				{ 1, R.id.url, "a.com/" + rep(95), R.id.url_alt, true, R.string.need_alt100 },
				{ 2, R.id.product, rep(9), R.id.product_alt, true }, { 3, R.id.isbn, rep(12), R.id.isbn_alt, true },
				{ 4, R.id.addressbook_name, "", R.id.addressbook_name_alt, true }, { 4, R.id.addressbook_name, rep(21), R.id.addressbook_name_alt, true },
				{ 4, R.id.addressbook_tel, "12a", R.id.addressbook_tel_alt, true }, { 4, R.id.addressbook_tel, rep(21), R.id.addressbook_tel_alt, true },
				{ 4, R.id.addressbook_email, "", R.id.addressbook_email_alt, false }, { 4, R.id.addressbook_email, "a@b", R.id.addressbook_email_alt, true },
				{ 4, R.id.addressbook_address, rep(101), R.id.addressbook_address_alt, true }, { 4, R.id.addressbook_org, rep(101), R.id.addressbook_org_alt, true },
				{ 4, R.id.addressbook_url, "bad url", R.id.addressbook_url_alt, true }, { 4, R.id.addressbook_note, rep(501), R.id.addressbook_note_alt, true },
				{ 5, R.id.sms_tel, "", R.id.sms_tel_alt, true }, { 5, R.id.sms_tel, "1-2+3", R.id.sms_tel_alt, true },
				{ 5, R.id.sms, rep(140), R.id.sms_alt, false }, { 5, R.id.sms, rep(141), R.id.sms_alt, true },
				{ 6, R.id.wifi_account, rep(21), R.id.wifi_account_alt, true }, { 6, R.id.wifi_password, "", R.id.wifi_password_alt, true },
				{ 7, R.id.tel, "abc", R.id.tel_alt, true }, { 7, R.id.tel, "+86 10-1234", R.id.tel_alt, false },
				{ 8, R.id.email, "", R.id.email_alt, true }, { 8, R.id.email, "a@b", R.id.email_alt, true },
				{ 8, R.id.email_subject, rep(101), R.id.email_subject_alt, true }, { 8, R.id.email_content, rep(501), R.id.email_content_alt, true },
				{ 9, R.id.geo_latitude, "-90", R.id.geo_latitude_alt, false }, { 9, R.id.geo_latitude, "90.1", R.id.geo_latitude_alt, true },
				{ 9, R.id.geo_longitude, "180", R.id.geo_longitude_alt, false }, { 9, R.id.geo_longitude, "-181", R.id.geo_longitude_alt, true },
				{ 10, R.id.calendar_content, "", R.id.calendar_content_alt, true }, { 10, R.id.calendar_attendees, rep(101), R.id.calendar_attendees_alt, true },
				{ 10, R.id.calendar_organizer, rep(51), R.id.calendar_organizer_alt, true }, { 10, R.id.calendar_geo, rep(101), R.id.calendar_geo_alt, true },
				{ 10, R.id.calendar_note, rep(501), R.id.calendar_note_alt, true } };
		// One activity serves every row, so a kind's other fields keep what earlier rows typed.
		// Only the tested field's label is checked, and started is only checked for breaking
		// values, since a passing value can still leave Create blocked by another field.
		CreateActivity a = open();
		for (Object[] row : rows) {
			pick(a, (Integer) row[0]);
			EditText field = field(a, row[1]);
			TextView label = (TextView) a.findViewById((Integer) row[3]);
			// Builds a short assertion message such as "text=111111111111" from the field's
			// resource name and at most the value's first 12 characters.
			String what = a.getResources().getResourceEntryName((Integer) row[1]) + "=" + row[2].toString().substring(0, Math.min(12, row[2].toString().length()));
			field.setText((String) row[2]);
			// clearFocus below only counts as leaving the field if the field held focus first.
			assertTrue(field.requestFocus());
			field.clearFocus();
			// Leaving the field runs its check, and the label turns red exactly when the value
			// breaks its rule.
			assertEquals(what, row[4], label.getCurrentTextColor() == Color.RED);
			// Regaining focus must remove the red, so any red seen after Create comes from
			// Create's own check.
			field.requestFocus();
			assertTrue(label.getCurrentTextColor() != Color.RED);
			Intent started = create(a);
			assertEquals(what, row[4], label.getCurrentTextColor() == Color.RED);
			if (row.length > 5) {
				assertEquals(a.getString((Integer) row[5]), label.getText().toString());
			}
			// A breaking value must block Create outright and show the create_where_fail toast.
			if ((Boolean) row[4]) {
				assertNull(started);
				assertEquals(a.getString(R.string.create_where_fail), ShadowToast.getTextOfLatestToast());
			}
			// Focus is cleared so this field does not carry focus into the next row.
			field.clearFocus();
		}
	}

	@Test
	public void productLengthPicksTheBarcodeAndTheWheelPicksWifiSecurity() throws Exception {
		CreateActivity a = open();
		pick(a, 2);
		// Twelve digits must give UPC_A and thirteen EAN_13. ImageActivity.code is read without
		// building the image screen, so pressing Create alone leaves the new bitmap there.
		for (String[] p : new String[][] { { "036000291452", "UPC_A" }, { "4006381333931", "EAN_13" } }) {
			field(a, R.id.product).setText(p[0]);
			assertNotNull(create(a));
			assertEquals(p[1], read(ImageActivity.code).getBarcodeFormat().toString());
		}
		pick(a, 6);
		field(a, R.id.wifi_account).setText("home");
		field(a, R.id.wifi_password).setText("pass1234");
		// Each tap moves the security wheel one item on from where it rests. Starting from WPA,
		// the first pass gives WEP and the second gives nopass.
		for (String type : new String[] { "WEP", "nopass" }) {
			tap(a.findViewById(R.id.wifi_type), 1);
			assertNotNull(create(a));
			assertEquals("WIFI:S:home;P:pass1234;T:" + type + ";", ImageActivity.record.getResult().getText());
		}
		// separators in the name or password are escaped, so a scanner reads both back whole
		field(a, R.id.wifi_account).setText("my;net");
		field(a, R.id.wifi_password).setText("p:a,s\\s;");
		assertNotNull(create(a));
		// ImageActivity.record holds the last made record, and ResultParser reads its text the way
		// a scanner would, undoing the escapes.
		WifiParsedResult wifi = (WifiParsedResult) ResultParser.parseResult(ImageActivity.record.getResult());
		assertEquals("my;net", wifi.getSsid());
		assertEquals("p:a,s\\s;", wifi.getPassword());
		pick(a, 9);
		// a half-typed coordinate turns its label red as focus leaves
		for (int[] f : new int[][] { { R.id.geo_latitude, R.id.geo_latitude_alt }, { R.id.geo_longitude, R.id.geo_longitude_alt } }) {
			field(a, f[0]).setText("-");
			field(a, f[0]).requestFocus();
			field(a, f[0]).clearFocus();
			assertEquals(Color.RED, ((TextView) a.findViewById(f[1])).getCurrentTextColor());
		}
		// "north" is not a number, and Create fails with create_fail rather than the
		// create_where_fail toast the field-rule test expects.
		field(a, R.id.geo_latitude).setText("north");
		field(a, R.id.geo_longitude).setText("1");
		assertNull(create(a));
		assertEquals(a.getString(R.string.create_fail), ShadowToast.getTextOfLatestToast());
	}

	/** taps a wheel the given number of items below its centre */
	static void tap(View wheel, int items) {
		// One item is taken as a fifth of the wheel's height below its centre. A 250-pixel wheel
		// tapped with items=1 gets y = 125 + 50 = 175. Down and up at the same time and place make
		// a tap rather than a drag.
		int y = wheel.getHeight() / 2 + items * wheel.getHeight() / 5;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
		// lets the wheel scroll to rest
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * These ids follow the order of dial's date array: year, month, day, hour, minute, second.
	 */
	static final int[] WHEELS = { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.minute, R.id.second };

	/**
	 * Clicking a time button opens the six-wheel dialog, and idling lets it show before
	 * ShadowDialog returns the latest one.
	 */
	static Dialog wheels(Button b) {
		b.performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	static WheelView wheel(Dialog d, int i) {
		return (WheelView) d.findViewById(WHEELS[i]);
	}

	/** checks the six wheels show the date, then sets them to the items given */
	static void dial(Dialog d, Date shown, int... items) {
		// Wheel items count from a base. The year item is years since 1900, so 124 is 2024; months
		// count from 0; day item 0 is the 1st; hours, minutes and seconds are their own values.
		// With no items given, dial only checks.
		int[] now = { shown.getYear(), shown.getMonth(), shown.getDate() - 1, shown.getHours(), shown.getMinutes(), shown.getSeconds() };
		for (int i = 0; i < WHEELS.length; i++) {
			assertEquals(now[i], wheel(d, i).getCurrentItem());
			if (items.length > 0) {
				wheel(d, i).setCurrentItem(items[i]);
			}
		}
	}

	@Test
	public void dateWheelsSetTheEventTimes() throws Exception {
		CreateActivity a = open();
		pick(a, 10);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Button start = (Button) a.findViewById(R.id.calendar_start);
		Button end = (Button) a.findViewById(R.id.calendar_end);
		Dialog d = wheels(start);
		// Items 124, 0, 30, 8, 30, 15 stand for 2024, January, the 31st and 08:30:15.
		dial(d, f.parse(start.getText().toString()), 124, 0, 30, 8, 30, 15);
		d.findViewById(R.id.sure).performClick();
		assertEquals("2024-01-31 08:30:15", start.getText().toString());
		assertTrue(!d.isShowing());

		d = wheels(start);
		dial(d, f.parse("2024-01-31 08:30:15"));
		// February 2024 has 29 days, so the 31st becomes the 29th
		tap(wheel(d, 1), 1);
		assertEquals(1, wheel(d, 1).getCurrentItem());
		assertEquals(28, wheel(d, 2).getCurrentItem());
		// and February 2023 has 28
		wheel(d, 0).setCurrentItem(123);
		assertEquals(27, wheel(d, 2).getCurrentItem());
		// Asking for day item 28, a 29th that February 2023 lacks, leaves the day at the 28th.
		wheel(d, 2).setCurrentItem(28);
		assertEquals(27, wheel(d, 2).getCurrentItem());
		d.findViewById(R.id.sure).performClick();
		assertEquals("2023-02-28 08:30:15", start.getText().toString());

		d = wheels(start);
		// Cancel must drop the wheel changes and keep the button's text.
		dial(d, f.parse("2023-02-28 08:30:15"), 100, 5, 5, 5, 5, 5);
		d.findViewById(R.id.cancel).performClick();
		assertTrue(!d.isShowing());
		assertEquals("2023-02-28 08:30:15", start.getText().toString());

		d = wheels(end);
		// Items 130, 11, 30, 23, 59, 59 are the last second of 2030. Setting the end time must
		// leave the start time as it was.
		dial(d, f.parse(end.getText().toString()), 130, 11, 30, 23, 59, 59);
		d.findViewById(R.id.sure).performClick();
		assertEquals("2030-12-31 23:59:59", end.getText().toString());
		assertEquals("2023-02-28 08:30:15", start.getText().toString());
	}
}
