/*
 * Checks the settings screen through Robolectric: tapping each of six rows flips its checkbox and
 * stores the new value through ConfigManager, a newly opened screen shows what was stored, and
 * tapping a checkbox directly flips it back. It then checks that a decode in CaptureActivity saves
 * a record only while the capture-record setting is on. Storage lives on the application context,
 * so settings changed on one screen carry over to the next screen and to the scanner.
 */
package com.galnera.code;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;

import com.galnera.code.config.ConfigManager;
import com.galnera.code.record.Record;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * ROWS, BOXES, DEFAULTS and FLIPPED are parallel: index i of each refers to the same setting,
	 * in the order that stored() reads them.
	 */
	private static final int[] ROWS = { R.id.capture_sound, R.id.capture_vibration, R.id.record_capture,
			R.id.record_create, R.id.record_repeat, R.id.web_get };
	private static final int[] BOXES = { R.id.capture_sound_on, R.id.capture_vibration_on, R.id.record_capture_on,
			R.id.record_create_on, R.id.record_repeat_on, R.id.web_get_on };
	/**
	 * Only record_repeat, at index 4, starts off, so FLIPPED is the exact negation of DEFAULTS.
	 */
	private static final boolean[] DEFAULTS = { true, true, true, true, false, true };
	private static final boolean[] FLIPPED = { false, false, false, false, true, false };
	private final Context c = RuntimeEnvironment.getApplication();

	private static boolean[] shown(Activity a) {
		// The fixed size 6 must match the length of the arrays above.
		boolean[] b = new boolean[6];
		for (int i = 0; i < 6; i++)
			b[i] = ((CheckBox) a.findViewById(BOXES[i])).isChecked();
		return b;
	}

	private boolean[] stored() {
		return new boolean[] { ConfigManager.getSound(c), ConfigManager.getVibration(c),
				ConfigManager.getSaveCaptureRecord(c), ConfigManager.getSaveCreateRecord(c),
				ConfigManager.getSaveRepeatRecord(c), ConfigManager.getWebGet(c) };
	}

	private static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void tapsStoreEachSettingWhichHoldsInANewScreenAndIsObeyed() {
		SettingActivity a = open();
		assertArrayEquals(DEFAULTS, shown(a));
		// Taps the row, not its box, so the row itself must toggle the box and store the value.
		for (int row : ROWS)
			a.findViewById(row).performClick();
		assertArrayEquals(FLIPPED, shown(a));
		assertArrayEquals(FLIPPED, stored());

		// This second screen reads its boxes from storage, so it opens with the flipped values.
		SettingActivity b = open();
		assertArrayEquals(FLIPPED, shown(b));
		// Clicking the boxes directly toggles them as well, restoring the defaults both on screen
		// and in storage.
		for (int box : BOXES)
			b.findViewById(box).performClick();
		assertArrayEquals(DEFAULTS, shown(b));
		assertArrayEquals(DEFAULTS, stored());

		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// record_capture is on after the restore, so this tap turns it off and the decode that
		// follows must leave no record.
		b.findViewById(R.id.record_capture).performClick();
		scanner.handleDecode(new Result("hello", null, null, BarcodeFormat.QR_CODE), null);
		assertFalse(Record.hasRecords(c));
		// Turning the setting back on makes the same decode store a record.
		b.findViewById(R.id.record_capture).performClick();
		scanner.handleDecode(new Result("hello", null, null, BarcodeFormat.QR_CODE), null);
		assertTrue(Record.hasRecords(c));
	}
}
