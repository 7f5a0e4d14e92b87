/*
 * Exercises the records screen against records written straight into storage. setUp adds three
 * records at times 1000, 2000 and 3000 and caches a URL detail for the one at 2000. It then builds
 * the screen and drains the main looper. Tests ask the adapter for fresh row views and click
 * through the kind list, edit mode and the delete confirmation. They also check which screen a row
 * opens. AsyncTask work runs inline unless a test swaps the executor, and idle() must follow
 * clicks so that posted list updates are applied before any assertion.
 */
package com.galnera.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galnera.code.item.Url;
import com.galnera.code.record.Format;
import com.galnera.code.record.Record;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
	private final Context c = RuntimeEnvironment.getApplication();
	private RecordActivity a;

	@Before
	public void open() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Rows come newest first, so after setUp row 0 is the product (3000), row 1 the URL (2000)
		// and row 2 the text (1000).
		add("hello", BarcodeFormat.QR_CODE, "TEXT", Record.create, 1000);
		add("http://127.0.0.1/", BarcodeFormat.QR_CODE, "URI", Record.capture, 2000);
		// The detail is keyed by the record time 2000 and holds the page title that the URL row
		// shows as its text.
		Record.addRecordDetail(c, 2000, new Gson().toJson(new Url("Example", "")));
		add("(01)90012345678908(3103)001750", BarcodeFormat.RSS_EXPANDED, "PRODUCT", Record.capture, 3000);
		a = Robolectric.buildActivity(RecordActivity.class).setup().get();
		idle();
	}

	private void add(String text, BarcodeFormat f, String type, String kind, long time) {
		// Id 0 and an empty last argument; the same time is used for the result timestamp and the
		// record date, which sets the row order.
		Record.addRecord(c, new Record(0, new Result(text, null, null, f, time), type, kind, new Date(time), ""));
	}

	private static void idle() {
		// Runs everything queued on the paused main looper, such as list updates posted after a
		// background load.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView list() {
		return a.findViewById(R.id.records);
	}

	private View row(int p) {
		// No convert view is passed, so each call builds a new row from the adapter's current
		// state rather than reading an old view.
		return list().getAdapter().getView(p, null, list());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private String next() {
		// Consumes the recorded intent, and throws if the last action started nothing.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private boolean checked(int p) {
		return ((CheckBox) row(p).findViewById(R.id.select)).isChecked();
	}

	private void backKey() {
		// Sends a full press, down then up, as a real key does.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void listsNewestFirstOpensByKindAndDeletesCheckedRows() {
		ListView list = list();
		assertEquals(3, list.getAdapter().getCount());
		View url = row(1);
		assertEquals("URL", text(url, R.id.format));
		assertEquals("Example", text(url, R.id.text));
		assertEquals("Scanned", text(url, R.id.type));
		assertEquals("Created", text(row(2), R.id.type));
		assertEquals("Text", text(row(2), R.id.format));

		// Tapping a row opens the screen for its type and hands it the record through that
		// screen's static record field.
		list.performItemClick(url, 1, 1);
		assertEquals(ShowUrlActivity.class.getName(), next());
		assertEquals("http://127.0.0.1/", ShowUrlActivity.record.getResult().getText());
		list.performItemClick(row(0), 0, 0);
		assertEquals(ShowExpandedProductActivity.class.getName(), next());

		// A long press enters edit mode with the pressed row checked. Row 1 is then checked by
		// tapping its box, so two rows are selected for deletion.
		list.getOnItemLongClickListener().onItemLongClick(list, row(2), 2, 2);
		assertTrue(checked(2));
		row(1).findViewById(R.id.select).performClick();
		click(R.id.delete);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete the selected records?", text(d.getWindow().getDecorView(), R.id.title));
		d.findViewById(R.id.sure).performClick();
		idle();
		// Only the product survives, in both the adapter and storage, and deleting also leaves
		// edit mode.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, Record.getRecords(c).size());
		assertEquals("PRODUCT", Record.getRecords(c).get(0).getType());
		assertEquals(View.VISIBLE, a.findViewById(R.id.edit).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.delete).getVisibility());
	}

	@Test
	public void eachKindListsOnlyItsRecordsUnderItsTitle() {
		String[] types = { "TEXT", "URI", "PRODUCT", "ISBN", "ADDRESSBOOK", "SMS", "WIFI", "TEL", "EMAIL_ADDRESS", "GEO" };
		// Types 3 to 9 are added at times 4003 to 4009. With the three records from setUp, each of
		// the ten types then has exactly one record.
		for (int i = 3; i < types.length; i++)
			add("code" + i, BarcodeFormat.QR_CODE, types[i], Record.capture, 4000 + i);
		ListView kinds = a.findViewById(R.id.formats);
		// Entry 0 lists all records and entries 1 to 10 match the types in order. Entry 11 matches
		// none of them, so it shows the empty view.
		assertEquals(12, kinds.getAdapter().getCount());
		for (int i = 1; i < 12; i++) {
			kinds.performItemClick(null, i, i);
			idle();
			assertEquals(((Format) kinds.getAdapter().getItem(i)).getText() + " records",
					text(a.getWindow().getDecorView(), R.id.title));
			boolean empty = i == 11;
			assertEquals(empty ? 0 : 1, list().getAdapter().getCount());
			if (!empty)
				assertEquals(types[i - 1], ((Record) list().getAdapter().getItem(0)).getType());
			assertEquals(empty ? View.VISIBLE : View.GONE, a.findViewById(R.id.record_null).getVisibility());
		}
		kinds.performItemClick(null, 0, 0);
		idle();
		assertEquals("Records", text(a.getWindow().getDecorView(), R.id.title));
		assertEquals(10, list().getAdapter().getCount());

		// a record whose record kind is missing is listed as created
		add("code", BarcodeFormat.QR_CODE, "TEXT", null, 5000);
		// Entry 1 filters TEXT. The new record at 5000 is the newest TEXT record, so it is row 0.
		kinds.performItemClick(null, 1, 1);
		idle();
		assertEquals("Created", text(row(0), R.id.type));
	}

	@Test
	public void editAndBackBeforeTheFirstLoadEndsDoNotCrash() {
		// the first load is held, so the list has no adapter yet
		List<Runnable> held = new ArrayList<>();
		// Tasks are only collected, never run, so the first load never completes and the list has
		// no adapter while edit and back are pressed.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		a = Robolectric.buildActivity(RecordActivity.class).setup().get();
		click(R.id.edit);
		assertEquals(View.VISIBLE, a.findViewById(R.id.edit).getVisibility());
		backKey();
		assertTrue(a.isFinishing());
		click(R.id.back);
		// Only the first load was queued; the edit click, the back key and the back button queued
		// no further task.
		assertEquals(1, held.size());
	}

	@Test
	public void editModeDeleteNothingSelectAllAndBack() {
		click(R.id.edit);
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.select).getVisibility());
		// In edit mode with nothing checked, delete only toasts and opens no dialog.
		click(R.id.delete);
		assertEquals("No record is selected", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		click(R.id.all);
		assertTrue(checked(0) && checked(1) && checked(2));
		assertEquals("Select none", text(a.getWindow().getDecorView(), R.id.all));
		click(R.id.all);
		assertFalse(checked(0) || checked(1) || checked(2));

		// In edit mode, the back button and the back key each just leave edit mode. Only a back
		// key outside edit mode finishes the screen.
		click(R.id.back);
		assertFalse(a.isFinishing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.edit).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.all).getVisibility());
		click(R.id.edit);
		backKey();
		assertFalse(a.isFinishing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.edit).getVisibility());
		backKey();
		assertTrue(a.isFinishing());
	}
}
