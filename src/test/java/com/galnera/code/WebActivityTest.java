/*
 * Checks that four result screens start the in-app browser and that the browser drives its
 * WebView. The search buttons of the ISBN, product and expanded-product screens each open
 * WebActivity with a fixed search prefix followed by the code's digits. The access button of the
 * URL screen opens the URL itself. A WebActivity built from the access intent is then checked. It
 * loads the URL and shows progress until the chrome client reports 100. At that point it copies
 * the page title and sets the back and next drawables from the history. Its buttons call goBack,
 * goForward and reload, and the back button finishes the activity. ShadowWebView supplies the
 * history and counts each call, so the test can verify them.
 */
package com.galnera.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galnera.code.config.ConfigManager;
import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Test
	public void accessAndSearchOpenTheBrowserWhichLoadsNavigatesAndRefreshes() throws Exception {
		// The web-get setting is turned off before any result screen opens, and the intents below
		// are checked with that setting off.
		ConfigManager.setWebGet(RuntimeEnvironment.getApplication(), false);
		String search = "http://s.m.taobao.com/search.htm?q=";
		Intent isbn = ResultScreensTest.click(ResultScreensTest.open(ShowIsbnActivity.class, "9787111213826",
				BarcodeFormat.EAN_13), R.id.search);
		Intent product = ResultScreensTest.click(ResultScreensTest.open(ShowProductActivity.class, "6901234567892",
				BarcodeFormat.EAN_13), R.id.search);
		Intent expanded = ResultScreensTest.click(ResultScreensTest.open(ShowExpandedProductActivity.class,
				"(01)90012345678908", BarcodeFormat.RSS_EXPANDED), R.id.search);
		Intent access = ResultScreensTest.click(ResultScreensTest.open(ShowUrlActivity.class, "http://example.com/a",
				BarcodeFormat.QR_CODE), R.id.access);
		assertEquals(search + "9787111213826", isbn.getDataString());
		assertEquals(search + "6901234567892", product.getDataString());
		// The expanded code (01)90012345678908 is searched by its 14 digits alone, without the
		// (01) prefix.
		assertEquals(search + "90012345678908", expanded.getDataString());
		assertEquals("http://example.com/a", access.getDataString());
		for (Intent i : new Intent[] { isbn, product, expanded, access }) {
			assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
		}

		// Reuses the access intent, so the browser starts from its data string.
		WebActivity browser = Robolectric.buildActivity(WebActivity.class, access).setup().get();
		WebView web = browser.findViewById(R.id.web);
		ShadowWebView renderer = shadowOf(web);
		View progress = browser.findViewById(R.id.progress_container);
		assertEquals("http://example.com/a", renderer.getLastLoadedUrl());
		assertEquals(View.VISIBLE, progress.getVisibility());

		// Robolectric's WebView stands in for the renderer: it keeps the history, the app's
		// chrome client hears the progress.
		renderer.pushEntryToHistory("http://example.com/a");
		// With two entries and the current position on the second, going back is possible but
		// going forward is not.
		renderer.pushEntryToHistory("http://example.com/b");
		renderer.getWebChromeClient().onProgressChanged(web, 50);
		assertEquals(View.VISIBLE, progress.getVisibility());
		renderer.getWebChromeClient().onProgressChanged(web, 100);
		// The progress container hides only at 100, not at 50, and the title and arrows are
		// checked from this point on.
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(web.getTitle(), ((TextView) browser.findViewById(R.id.title)).getText().toString());
		// A focus drawable marks an arrow that can be used: back is possible from entry b, forward
		// is not.
		assertEquals(R.drawable.web_back_focus, background(browser, R.id.web_back));
		assertEquals(R.drawable.web_next, background(browser, R.id.web_next));

		browser.findViewById(R.id.web_back).performClick();
		assertEquals(1, renderer.getGoBackInvocations());
		// The arrows are updated on the next completed progress, so a progress of 100 is reported
		// again after going back.
		renderer.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(R.drawable.web_back, background(browser, R.id.web_back));
		assertEquals(R.drawable.web_next_focus, background(browser, R.id.web_next));
		browser.findViewById(R.id.web_next).performClick();
		assertEquals(1, renderer.getGoForwardInvocations());
		// After going forward, the position is on the last entry again.
		assertFalse(web.canGoForward());

		browser.findViewById(R.id.refresh).performClick();
		assertEquals(1, renderer.getReloadInvocations());
		// Reloading shows the progress container again.
		assertEquals(View.VISIBLE, progress.getVisibility());
		browser.findViewById(R.id.back).performClick();
		assertTrue(browser.isFinishing());
	}

	/**
	 * Compares drawables by the resource id each background was created from.
	 */
	private static int background(WebActivity browser, int id) {
		return shadowOf(browser.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
