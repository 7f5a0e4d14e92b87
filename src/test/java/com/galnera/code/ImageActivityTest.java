/*
 * Tests the screen that shows a made code: recolouring it from the colour strip, saving it through
 * the folder browser, replacing an existing file only after confirmation, and sharing it. Each
 * test makes a URL code with CreateActivityTest's helpers, then starts the browser from the intent
 * the Save button raises. It walks the browser to a fresh temporary folder with browse(), saves
 * with save(), and passes the browser's result back through receiveResult so the image screen's
 * toast can be checked. Written files are decoded from disk and compared pixel by pixel or read
 * with ZXing.
 */
package com.galnera.code;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnera.code.item.FileItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {
	/**
	 * Kept under the build folder, away from the pictures in the shared /tmp: the browser makes thumbnails of the pictures
	 * in each folder it lists with BitmapFactory.decodeFile, which fails here unless java.io is opened to the test JVM.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder(new File("target"));
	/**
	 * The path is canonical, so the names browse() splits from it match the real folder names the
	 * browser lists on the way down from /, and the path text it compares at the end.
	 */
	private File dir;

	@Before
	public void setUp() throws Exception {
		// the folder listings run at once instead of on a pool thread
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		dir = tmp.getRoot().getCanonicalFile();
	}

	/** makes a URL code on the create screen and opens the image screen it starts */
	static ImageActivity urlCode() {
		CreateActivity c = CreateActivityTest.open();
		CreateActivityTest.pick(c, 1);
		CreateActivityTest.field(c, R.id.url).setText("http://example.com/a");
		return Robolectric.buildActivity(ImageActivity.class, CreateActivityTest.create(c)).setup().get();
	}

	static int[] pixels(Bitmap b) {
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return px;
	}

	static Bitmap png(File f) throws Exception {
		try (FileInputStream in = new FileInputStream(f)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	static Bitmap shown(ImageActivity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image)).getDrawable()).getBitmap();
	}

	/** opens the folder browser started by the request and walks it from its start up to / and down to dir */
	ImageFileActivity browse(Intent request) {
		ImageFileActivity f = Robolectric.buildActivity(ImageFileActivity.class, request).setup().get();
		CreateActivityTest.idle();
		f.findViewById(R.id.previous).performClick();
		CreateActivityTest.idle();
		ListView list = (ListView) f.findViewById(R.id.files);
		// substring(1) drops the leading slash so split yields only folder names. Each name is
		// found by scanning the rows in order, opened, and idled on so the new listing is in place
		// before the next search.
		for (String name : dir.getPath().substring(1).split("/")) {
			int p = 0;
			while (!((FileItem) list.getAdapter().getItem(p)).getFile().getName().equals(name)) {
				p++;
			}
			shadowOf(list).performItemClick(p);
			CreateActivityTest.idle();
		}
		assertEquals(dir.getPath(), CreateActivityTest.text(f, R.id.path));
		return f;
	}

	/** presses Save in the browser with the name, and gives the path it returns, or null */
	static String save(ImageFileActivity f, String name) {
		ShadowToast.reset();
		((EditText) f.findViewById(R.id.name)).setText(name);
		f.findViewById(R.id.save).performClick();
		// The browser finishes only on a successful save, passing the chosen path in the "path"
		// extra. Otherwise it stays open and this returns null.
		return f.isFinishing() ? shadowOf(f).getResultIntent().getStringExtra("path") : null;
	}

	@Test
	public void codeImageIsRecolouredSavedAndShared() throws Exception {
		ImageActivity a = urlCode();
		assertEquals(a.getString(R.string.url), CreateActivityTest.text(a, R.id.title));
		Bitmap code = ImageActivity.code;
		View strip = a.findViewById(R.id.color);
		long t = SystemClock.uptimeMillis();
		// A press alone must not recolour, so the same bitmap object stays shown until the finger
		// lifts.
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 5, 0));
		assertSame(code, shown(a));
		// the strip starts with yellow at its left end
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 5, 0));
		int[] before = pixels(code), after = pixels(shown(a));
		int yellow = 0;
		for (int i = 0; i < before.length; i++) {
			// The new colour is taken from the first black pixel after the lift. Every black pixel
			// must then have that one colour, and every other pixel must stay as it was.
			yellow = yellow == 0 && before[i] == Color.BLACK ? after[i] : yellow;
			assertEquals(before[i] == Color.BLACK ? yellow : before[i], after[i]);
		}
		// Near-full red and green with no blue is yellow, and the hex value serves as the failure
		// message.
		assertTrue(Integer.toHexString(yellow), Color.red(yellow) > 240 && Color.green(yellow) > 240 && Color.blue(yellow) == 0);

		a.findViewById(R.id.save).performClick();
		Intent request = shadowOf(a).getNextStartedActivity();
		ImageFileActivity f = browse(request);
		// The browser proposes a name of fourteen digits.
		assertTrue(CreateActivityTest.text(f, R.id.name).matches("\\d{14}"));
		assertNull(save(f, ""));
		assertEquals(a.getString(R.string.image_name_null), ShadowToast.getTextOfLatestToast());
		// Save appends .png to the typed name and places the file in the folder now shown.
		assertEquals(new File(dir, "code.png").getPath(), save(f, "code"));
		// The image screen only learns of the save through this result, and that is what raises
		// the save_success toast.
		shadowOf(a).receiveResult(request, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		assertEquals(a.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		// The file on disk holds the recoloured pixels, not the original black ones.
		assertArrayEquals(after, pixels(png(new File(dir, "code.png"))));

		// Sharing writes its PNG under ColorfulCode/code in external storage, which is pointed at
		// the temp folder here so the file can be checked.
		ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
		a.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(a.getString(R.string.app_name) + "-" + a.getString(R.string.url) + "-http://example.com/a", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(a.getString(R.string.url) + ":http://example.com/a", send.getStringExtra(Intent.EXTRA_TEXT));
		// The shared file's name joins the app name, the share string and the kind name. Decoding
		// it gives the full encoded text with its URL: prefix, while the intent's text carries the
		// bare address.
		File png = new File(dir, "ColorfulCode/code/" + a.getString(R.string.app_name) + "-" + a.getString(R.string.share) + a.getString(R.string.url) + ".png");
		assertEquals("file://" + png.getPath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		assertEquals("URL:http://example.com/a", CreateActivityTest.read(png(png)).getText());

		// a storage whose folder cannot be made
		ShadowEnvironment.setExternalStorageDirectory(new File(png, "sub").toPath());
		// That path lies under the PNG file, which is not a folder, so nothing is started and
		// share_fail is shown.
		a.findViewById(R.id.share).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void existingFileIsReplacedOnlyAfterConfirmation() throws Exception {
		ImageActivity a = urlCode();
		a.findViewById(R.id.save).performClick();
		Intent request = shadowOf(a).getNextStartedActivity();
		File sub = new File(dir, "sub");
		// sub is made before browsing, so it is the only entry in the fresh folder and therefore
		// row 0.
		assertTrue(sub.mkdir());
		ImageFileActivity f = browse(request);
		// the folder's row tapped again while it is still listed: the shown row is read, the tap dropped
		ListView list = (ListView) f.findViewById(R.id.files);
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(0);
		CreateActivityTest.idle();
		// Two taps before idling must still open sub only once.
		assertEquals(sub.getPath(), CreateActivityTest.text(f, R.id.path));
		f.findViewById(R.id.previous).performClick();
		CreateActivityTest.idle();
		// A 1x1 PNG already at code.png makes the next save collide with an existing file.
		try (FileOutputStream out = new FileOutputStream(new File(dir, "code.png"))) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The collision keeps the browser open and raises the exist_file confirm dialog instead.
		assertNull(save(f, "code"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.exist_file), ((TextView) d.findViewById(R.id.title)).getText().toString());
		d.findViewById(R.id.cancel).performClick();
		// Cancel must close the dialog and leave the browser open.
		assertFalse(d.isShowing() || f.isFinishing());
		assertNull(save(f, "code"));
		// Confirming writes over the file and finishes the browser with its result.
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		assertTrue(f.isFinishing());
		shadowOf(a).receiveResult(request, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		assertEquals(a.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		// The width now matches the code bitmap, not the 1-pixel file written before.
		assertEquals(ImageActivity.code.getWidth(), png(new File(dir, "code.png")).getWidth());
	}
}
