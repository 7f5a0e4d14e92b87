/*
 * Robolectric tests that drive the scanning activity through a simulated camera, a picture picker,
 * key presses and button taps, and check the screens it starts, the records it saves, vibration,
 * toasts and stored settings. Each test gets a freshly set-up activity from start(), and end()
 * pauses it. The helpers build the input: frame() paints a code into a camera preview buffer,
 * png() writes a code picture to a file, and scan() delivers frames until a screen starts. await()
 * runs the main looper so that work posted by background decoding or listing can finish. The
 * camera manager's private camera field is read by reflection.
 */
package com.galnera.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.galnera.code.camera.CameraManager;
import com.galnera.code.config.ConfigManager;
import com.galnera.code.item.FileItem;
import com.galnera.code.record.Record;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	private static final String URL = "http://example.com/scan";
	private ActivityController<CaptureActivity> controller;
	private CaptureActivity scanner;
	/**
	 * JUnit makes a new directory for each test and deletes it afterwards, so picture files never
	 * carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void start() {
		// setup() creates, starts and resumes the activity, so each test begins with a scanner in
		// the foreground.
		controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		scanner = controller.get();
	}

	@After
	public void end() {
		// Pausing closes the camera, as the first test checks, so no camera is left open for the
		// next test.
		controller.pause();
	}

	@Test
	public void liveScanSavesRecordVibratesAndOpensResultScreen() throws Exception {
		// The fake surface holder gets no surface on its own, so its callbacks are called by hand
		// before any frame is scanned.
		surfaceCreated();
		// The camera turns its output by 90 degrees for the portrait screen, which is why frame()
		// rotates the code it paints.
		assertEquals(90, shadowOf(camera()).getDisplayOrientation());
		assertEquals(ShowUrlActivity.class.getName(), scan(frame(URL, BarcodeFormat.QR_CODE, 200, 200)).getComponent().getClassName());
		assertEquals(URL, ShowUrlActivity.record.getResult().getText());
		assertEquals(1, Record.getRecords(scanner).size());
		// A successful scan vibrates for 200 ms while vibration is on.
		assertEquals(200, shadowOf((Vibrator) scanner.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// pause stops the loop and closes the camera, resume opens it again; the same text replaces its row
		Camera first = camera();
		controller.pause();
		assertNull(camera());
		assertTrue(shadowOf(first).isReleased());
		controller.resume();
		scan(frame(URL, BarcodeFormat.QR_CODE, 200, 200));
		assertEquals(1, Record.getRecords(scanner).size());

		// With this setting on, the same text adds a second row instead of replacing the first.
		ConfigManager.setSaveRepeatRecord(scanner, true);
		controller.pause().resume();
		scan(frame(URL, BarcodeFormat.QR_CODE, 200, 200));
		assertEquals(2, Record.getRecords(scanner).size());
	}

	@Test
	public void frameWithoutCodeAsksForNextOneAndSettingsOffSkipRecordAndVibration() throws Exception {
		ConfigManager.setSaveCaptureRecord(scanner, false);
		// Vibration starts on, as the toggle test shows, so this click turns it off.
		scanner.findViewById(R.id.vibration).performClick();
		surfaceCreated();
		// A 1x1 matrix with no dark pixel makes an all-white frame with nothing to decode; the
		// EAN-13 scan that follows shows the scanner still takes the next frame.
		shadowOf(camera()).invokePreviewCallback(frame(null, null, 0, 0));
		// the book's EAN-13, bars upright in the portrait viewfinder
		Intent shown = scan(frame("9780201633610", BarcodeFormat.EAN_13, 300, 150));
		assertEquals(ShowIsbnActivity.class.getName(), shown.getComponent().getClassName());
		// Only the one result screen was started.
		assertNull(shadowOf(scanner).getNextStartedActivity());
		assertFalse(Record.hasRecords(scanner));
		assertEquals(0, shadowOf((Vibrator) scanner.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void pickedPictureIsDecodedAndCameraRestarts() throws Exception {
		surfaceCreated();
		// The folder holds a code picture, a file that is not an image and a subfolder, so that
		// each kind of list entry gets tapped.
		File dir = folder.newFolder("pictures");
		png(new File(dir, "code.png"), "hello scanner");
		new File(dir, "note.txt").createNewFile();
		new File(dir, "more").mkdir();

		IntentForResult request = pick();
		// The picker is started for a result with request code 1.
		assertEquals(1, request.requestCode);
		SelectImageFileActivity picker = Robolectric.buildActivity(SelectImageFileActivity.class, request.intent).setup().get();
		loaded(picker);
		// The name walk below only finds its first name if this button leaves the picker at the
		// file system root. substring(1) drops the leading slash so that split gives no empty
		// first name; "/tmp/x/pictures" becomes tmp, x and pictures.
		picker.findViewById(R.id.previous).performClick();
		loaded(picker);
		for (String name : dir.getAbsolutePath().substring(1).split("/")) {
			tapFile(picker, name);
			loaded(picker);
		}
		// A picture entry gets a thumbnail icon once its loading task has finished.
		assertNotNull(((FileItem) fileList(picker).getItemAtPosition(position(picker, "code.png"))).getIcon());

		tapFile(picker, "note.txt");
		assertEquals(scanner.getString(R.string.select_image_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		// the picture tapped while another folder is being listed is the one shown
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		tapFile(picker, "more");
		tapFile(picker, "code.png");
		assertTrue(picker.isFinishing());
		// The picker returns result code 1 with the picture's full path in the "path" extra.
		assertEquals(1, shadowOf(picker).getResultCode());
		assertEquals(new File(dir, "code.png").getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("path"));

		shadowOf(scanner).receiveResult(request.intent, 1, shadowOf(picker).getResultIntent());
		// The camera stays closed while the picture is decoded.
		assertNull(camera());
		await(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		assertEquals(ShowTextActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
		assertEquals("hello scanner", ShowTextActivity.record.getResult().getText());
		// After the result screen starts, the flash button is shown again and the camera and
		// handler are back, so the live scan has restarted.
		assertEquals(View.VISIBLE, scanner.findViewById(R.id.flash).getVisibility());
		assertNotNull(camera());
		assertNotNull(scanner.getHandler());
	}

	@Test
	public void pictureWithoutCodeShowsFailure() throws Exception {
		File blank = folder.newFile("blank.png");
		// With no text, png() leaves the picture plain white.
		png(blank, null);
		IntentForResult request = pick();
		// The result is sent straight to the scanner with a path extra, without going through the
		// picker.
		shadowOf(scanner).receiveResult(request.intent, 1, new Intent().putExtra("path", blank.getAbsolutePath()));
		// This test treats the sound button showing again as the sign that decoding has ended.
		await(() -> scanner.findViewById(R.id.sound).getVisibility() == View.VISIBLE);
		assertEquals(scanner.getString(R.string.reader_image_fail), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(scanner).getNextStartedActivity());
		assertEquals(View.GONE, scanner.findViewById(R.id.title).getVisibility());
	}

	@Test
	public void flashSoundAndVibrationButtonsToggleAndResumeShowsStoredState() throws Exception {
		surfaceCreated();
		View flash = scanner.findViewById(R.id.flash), sound = scanner.findViewById(R.id.sound),
				vibration = scanner.findViewById(R.id.vibration);
		assertEquals(R.drawable.flash_off, icon(flash));
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
		assertEquals(R.drawable.flash_on, icon(flash));
		// the reopened camera's torch state is shown (Robolectric keeps it per camera id)
		controller.pause().resume();
		assertEquals(R.drawable.flash_on, icon(flash));
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
		assertEquals(R.drawable.flash_off, icon(flash));

		sound.performClick();
		vibration.performClick();
		assertFalse(ConfigManager.getSound(scanner));
		assertFalse(ConfigManager.getVibration(scanner));
		assertEquals(R.drawable.sound_off, icon(sound));
		assertEquals(R.drawable.vibration_off, icon(vibration));
		vibration.performClick();
		assertTrue(ConfigManager.getVibration(scanner));
		assertEquals(R.drawable.vibration_on, icon(vibration));

		// Settings changed while the activity is paused show in the icons on resume.
		controller.pause();
		ConfigManager.setSound(scanner, true);
		ConfigManager.setVibration(scanner, false);
		controller.resume();
		assertEquals(R.drawable.sound_on, icon(sound));
		assertEquals(R.drawable.vibration_off, icon(vibration));
	}

	@Test
	public void backTwiceFinishesAndMenuOpensMainMenuAreas() throws Exception {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back only shows a toast and leaves the activity running.
		scanner.dispatchKeyEvent(back);
		assertEquals(scanner.getString(R.string.app_exit) + scanner.getString(R.string.app_name),
				ShadowToast.getTextOfLatestToast());
		assertFalse(scanner.isFinishing());
		// the second Back ends the process with System.exit(0): stop it there
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The exception replaces the exit and carries the status, so the catch can check
				// that it was 0.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			scanner.dispatchKeyEvent(back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(scanner.isFinishing());

		scanner.findViewById(R.id.main).performClick();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
		View menu = main.findViewById(R.id.menu);
		// The menu's tap areas lie in a square as wide as the view at its bottom edge. With w =
		// 400 the first tap lands at 60 across and top + 60 down.
		int w = menu.getMeasuredWidth(), top = menu.getMeasuredHeight() - w;
		Class<?>[] screens = { CreateActivity.class, RecordActivity.class, SettingActivity.class, HelpActivity.class };
		float[][] at = { { .15f, .15f }, { .85f, .15f }, { .15f, .85f }, { .85f, .85f } };
		for (int i = 0; i < screens.length; i++) {
			tap(menu, w * at[i][0], top + w * at[i][1]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// A tap in the middle of the square starts no screen and finishes the menu.
		tap(menu, w / 2f, top + w / 2f);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.isFinishing());
	}

	private void surfaceCreated() {
		SurfaceView view = scanner.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
	}

	/** Clicks the image button and takes the picker's start off the started list. */
	private IntentForResult pick() {
		scanner.findViewById(R.id.image).performClick();
		shadowOf(scanner).getNextStartedActivity();
		return shadowOf(scanner).getNextStartedActivityForResult();
	}

	private static Camera camera() throws Exception {
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		// Reads the manager's private field; it is null while the camera is closed.
		return (Camera) field.get(CameraManager.get());
	}

	private static BitMatrix matrix(String text, BarcodeFormat format, int w, int h) throws Exception {
		// A null text gives a 1x1 matrix whose only bit is unset, which paints as blank.
		return text == null ? new BitMatrix(1) : new MultiFormatWriter().encode(text, format, w, h);
	}

	/** The camera's 640x480 landscape NV21 frame of a code held upright in the middle of the portrait viewfinder. */
	private static byte[] frame(String text, BarcodeFormat format, int w, int h) throws Exception {
		BitMatrix m = matrix(text, format, w, h);
		// NV21 holds 640*480 luminance bytes followed by half as many chroma bytes, 460800 in all.
		// Only the luminance plane is written, and the chroma bytes stay zero.
		byte[] data = new byte[640 * 480 * 3 / 2];
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// the frame turned by 90 degrees: portrait column 479 - y, row x
				int mx = 479 - y - 240 + m.getWidth() / 2, my = x - 320 + m.getHeight() / 2;
				boolean dark = mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
				// Dark modules become luminance 0 and light ones 255.
				data[x + y * 640] = (byte) (dark ? 0 : 255);
			}
		}
		return data;
	}

	private static void png(File file, String text) throws Exception {
		BitMatrix m = matrix(text, BarcodeFormat.QR_CODE, 300, 300);
		// The bitmap is a fixed 300x300, and only the matrix's own cells are drawn on it, from the
		// top-left corner.
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				if (m.get(x, y)) {
					bitmap.setPixel(x, y, Color.BLACK);
				}
			}
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Hands the frame to the camera's preview callback until the scanner opens a screen. */
	private Intent scan(byte[] frame) throws Exception {
		Camera camera = camera();
		// The frame is delivered again on every wait pass until the scanner starts a screen, and
		// the helper then returns that screen's intent.
		await(() -> {
			shadowOf(camera).invokePreviewCallback(frame);
			return shadowOf(scanner).peekNextStartedActivity() != null;
		});
		return shadowOf(scanner).getNextStartedActivity();
	}

	/** Runs the main looper while background work finishes, for at most 10 s. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 500 passes of 20 ms, about 10 s. Each pass idles the main looper so that results
		// posted from background threads get handled.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the condition still does not hold after the last pass.
		assertTrue(done.getAsBoolean());
	}

	private static void loaded(SelectImageFileActivity picker) throws InterruptedException {
		// Waits for the folder listing and, when one was started, the thumbnail task.
		await(() -> picker.task.getStatus() == android.os.AsyncTask.Status.FINISHED
				&& (picker.imageTask == null || picker.imageTask.getStatus() == android.os.AsyncTask.Status.FINISHED));
	}

	private static ListView fileList(SelectImageFileActivity picker) {
		return picker.findViewById(R.id.files);
	}

	private static int position(SelectImageFileActivity picker, String name) {
		ListView list = fileList(picker);
		for (int i = 0; i < list.getCount(); i++) {
			if (((FileItem) list.getItemAtPosition(i)).getFile().getName().equals(name)) {
				return i;
			}
		}
		// A missing name fails the test at once instead of tapping a wrong row.
		throw new AssertionError(name + " not listed");
	}

	private static void tapFile(SelectImageFileActivity picker, String name) {
		int i = position(picker, name);
		// No row view is passed; the position doubles as the row id.
		fileList(picker).performItemClick(null, i, i);
	}

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same time and place make a tap; meta state 0 means no modifier
		// keys.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static int icon(View view) {
		// Robolectric's shadow records which drawable resource the background was made from.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
