/*
 * Checks the launch path end to end: the manifest's launcher activity is the scanner, and clicking
 * its main button asks to start the main menu screen.
 */
package com.galnera.code;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherOpensScannerWhoseMenuButtonOpensMainMenu() throws Exception {
		Activity scanner = Launcher.launch();
		assertEquals(CaptureActivity.class, scanner.getClass());

		scanner.findViewById(R.id.main).performClick();
		// Robolectric only records the intent; it does not start the next activity.
		Intent next = shadowOf(scanner).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
