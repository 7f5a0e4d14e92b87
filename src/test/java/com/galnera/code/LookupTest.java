/*
 * Drives the scanner through real lookups against the local LookupServer. Each test hands a
 * decoded code to the launcher's scanner, opens the result screen it starts, and reads the fields
 * that screen fills. All tests share one server, which the first setUp starts and which is stopped
 * after the class. Network state is set through the connectivity shadow, and background task steps
 * run inline on the test thread. The newest saved record's detail shows whether a lookup result
 * was cached.
 */
package com.galnera.code;

import static com.google.zxing.BarcodeFormat.EAN_13;
import static com.google.zxing.BarcodeFormat.QR_CODE;
import static com.google.zxing.BarcodeFormat.RSS_EXPANDED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.galnera.code.config.ConfigManager;
import com.galnera.code.record.Record;
import com.galnera.code.stub.LookupServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** URL, book and product lookups of the result screens, against the lookup stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {
	/**
	 * One code per lookup kind, used by the lookups-off and no-network loops: a URL, the ISBN from
	 * isbnShowsBookDetails, a product code and an expanded product code. Each comes with the
	 * format the scanner would report.
	 */
	private static final Object[][] CODES = { { "http://localhost/page.html", QR_CODE }, { "9780000000002", EAN_13 },
			{ "6900000000014", EAN_13 }, { "(01)96900000000048(3103)000500", RSS_EXPANDED } };
	private static LookupServer server;

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Starts the stand-in once, inside the Android environment, so that its TLS comes from the
	 * same security provider as the app's (Robolectric installs Conscrypt).
	 */
	@Before
	public void setUp() throws Exception {
		if (server == null)
			server = LookupServer.start();
		// Background steps run on the calling thread, so a lookup never waits on a pool thread
		// that the test does not wait for.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		net(true);
	}

	private static void net(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True gives a connected WiFi network. False clears the active network info, which the
		// screens answer with the net_fail toast.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Hands a decoded code to the scanner and opens the result screen it starts. */
	private static Activity scan(Object text, Object format) throws Exception {
		CaptureActivity capture = (CaptureActivity) Launcher.launch();
		// Raw bytes, result points and the second argument are null; only the text and format
		// decide which screen the scanner starts.
		capture.handleDecode(new Result((String) text, null, null, (BarcodeFormat) format), null);
		return open(shadowOf(capture).getNextStartedActivity());
	}

	private static Activity open(Intent intent) throws Exception {
		Class<?> screen = Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the screen is fully up before its fields are
		// read.
		return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the detail cached in the newest record. */
	private static String detail() {
		// Index 0 is the record the latest scan added, since records come back newest first; with
		// no records at all this throws.
		return Record.getRecords(RuntimeEnvironment.getApplication()).get(0).getDetail();
	}

	/** The name shows as the title image, cropped to its content and scaled to the text height. */
	private static void assertTitleImage(TextView name, int contentWidth) {
		int height = name.getResources().getDimensionPixelSize(R.dimen.text);
		// Empty text means the name was replaced by the image. The bounds use integer math with
		// the multiply first: a content width of 116 and a text height of 24 px give 116 * 24 / 20
		// = 139.
		assertEquals("", name.getText().toString());
		assertEquals(new Rect(0, 0, contentWidth * height / 20, height), name.getCompoundDrawables()[0].getBounds());
	}

	private static void assertProduct(Activity a, String price, String producer) {
		assertEquals(price, text(a, R.id.price));
		assertEquals(producer, text(a, R.id.producer));
		// Country, code and state are the same for every product the server knows, so only price
		// and producer vary between calls.
		assertEquals("China", text(a, R.id.country));
		assertEquals("69000000", text(a, R.id.code));
		assertEquals("Registered", text(a, R.id.state));
	}

	@Test
	public void urlShowsPageTitleAndDescription() throws Exception {
		Activity a = scan("http://localhost/page.html", QR_CODE);
		assertEquals("Sample Page", text(a, R.id.name));
		assertEquals("A page served on this machine", text(a, R.id.introduction));
	}

	@Test
	public void isbnShowsBookDetails() throws Exception {
		Activity a = scan("9780000000002", EAN_13);
		assertEquals("Barcodes", text(a, R.id.name));
		assertEquals("Ann Example,Bo Sample", text(a, R.id.author));
		assertEquals("39.00", text(a, R.id.price));
		assertEquals("Example Press", text(a, R.id.publisher));
		assertEquals("2012-5", text(a, R.id.pubdate));
		assertEquals("How barcodes and QR codes store numbers and text.", text(a, R.id.introduction));
	}

	@Test
	public void productShowsDetailsAndTitleImage() throws Exception {
		Activity a = scan("6900000000021", EAN_13);
		assertProduct(a, "2.00 yuan", "Sample Drinks Co");
		assertTitleImage((TextView) a.findViewById(R.id.name), 56);
	}

	@Test
	public void expandedProductShowsDetails() throws Exception {
		Activity a = scan("(01)96900000000048(3103)000500", RSS_EXPANDED);
		assertProduct(a, "48.00 yuan", "Example Foods Ltd");
		assertEquals("000500", text(a, R.id.product_weight));
		assertTitleImage((TextView) a.findViewById(R.id.name), 152);
	}

	@Test
	public void unknownCodesLeaveFieldsUnknown() throws Exception {
		// The server does not know either code, so the price keeps the know placeholder and no
		// detail is cached.
		for (String code : new String[] { "9780000000026", "6900000000038" }) {
			Activity a = scan(code, EAN_13);
			assertEquals(a.getString(R.string.know), text(a, R.id.price));
			assertNull(detail());
		}
	}

	@Test
	public void cachedDetailIsReadWithoutNetwork() throws Exception {
		// This first lookup caches the product detail. The network is then cut, so the records
		// list and the reopened screen can only use that cache.
		scan("6900000000014", EAN_13);
		net(false);
		RecordActivity records = Robolectric.setupActivity(RecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.records);
		assertTitleImage((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text), 116);
		list.performItemClick(null, 0, 0);
		Activity a = open(shadowOf(records).getNextStartedActivity());
		assertProduct(a, "3.50 yuan", "Example Foods Ltd");
		assertTitleImage((TextView) a.findViewById(R.id.name), 116);
		// No toast means the reopened screen did not try the network and fail.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void webLookupsOffFetchNothing() throws Exception {
		// With web lookups off, every kind keeps the know text in its name field, caches nothing
		// and shows no toast.
		ConfigManager.setWebGet(RuntimeEnvironment.getApplication(), false);
		for (Object[] code : CODES) {
			Activity a = scan(code[0], code[1]);
			assertEquals(a.getString(R.string.know), text(a, R.id.name));
			assertNull(detail());
		}
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void noNetworkShowsNetFailAndRefreshFetchesOnceConnected() throws Exception {
		for (Object[] code : CODES) {
			net(false);
			Activity a = scan(code[0], code[1]);
			assertEquals(a.getString(R.string.net_fail), ShadowToast.getTextOfLatestToast());
			assertNull(detail());
			net(true);
			a.findViewById(R.id.refresh).performClick();
			assertNotNull(detail());
			// Cleared so that the next code's toast assertion cannot pass on this code's toast.
			ShadowToast.reset();
		}
	}
}
