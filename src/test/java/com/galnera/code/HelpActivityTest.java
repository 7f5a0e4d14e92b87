/*
 * Opens the help screen and checks its four sections (introduce, code, create and capture) in one
 * loop over parallel id arrays. Each WebView's last loaded URL must be its bundled
 * help_<part>.html asset, and that asset must open and contain a body tag. Clicking a section's
 * title must toggle its layout between shown and gone, and a second click must restore it.
 */
package com.galnera.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void fourSectionsLoadTheirBundledPagesAndTitlesShowOrHideThem() throws Exception {
		HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
		String[] parts = { "introduce", "code", "create", "capture" };
		int[] webs = { R.id.help_introduce_content, R.id.help_code_content, R.id.help_create_content,
				R.id.help_capture_content };
		int[] titles = { R.id.help_introduce, R.id.help_code, R.id.help_create, R.id.help_capture };
		int[] layouts = { R.id.help_introduce_layout, R.id.help_code_layout, R.id.help_create_layout,
				R.id.help_capture_layout };
		for (int i = 0; i < 4; i++) {
			String page = "help_" + parts[i] + ".html";
			assertEquals("file:///android_asset/" + page, shadowOf((WebView) a.findViewById(webs[i])).getLastLoadedUrl());
			try (InputStream in = a.getAssets().open(page)) {
				// With the \A delimiter, Scanner returns the whole stream as one token.
				assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<body>"));
			}
			View layout = a.findViewById(layouts[i]);
			int before = layout.getVisibility();
			a.findViewById(titles[i]).performClick();
			// A layout that starts hidden or gone must become VISIBLE, and a visible one must
			// become GONE.
			assertEquals(before == View.VISIBLE ? View.GONE : View.VISIBLE, layout.getVisibility());
			a.findViewById(titles[i]).performClick();
			assertEquals(before, layout.getVisibility());
		}
	}
}
