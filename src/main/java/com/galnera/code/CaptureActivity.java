/*
 * Runs a barcode scanner screen that decodes from the live camera or from a picture chosen in a
 * file picker. onResume calls start(), which opens the camera through initCamera either at once or
 * after surfaceCreated, then creates a CaptureActivityHandler. For a picture, onActivityResult
 * closes the camera, ReaderTask decodes the file off the UI thread, and onPostExecute reports the
 * result and calls start() again. handleDecode is the public entry for a decoded Result: it parses
 * the type, may save a Record, beeps and vibrates as ConfigManager allows, and hands the Record to
 * a detail activity through a static field. The sound and vibration toggles are stored through
 * ConfigManager and redrawn on every resume.
 */
package com.galnera.code;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnera.code.camera.CameraManager;
import com.galnera.code.config.ConfigManager;
import com.galnera.code.decoder.CaptureActivityHandler;
import com.galnera.code.decoder.DecodeFormatManager;
import com.galnera.code.record.Record;
import com.galnera.code.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Static, so the double-press window is shared by all instances; exitBy2Click sets it and a
	 * Timer clears it after two seconds.
	 */
	private static Boolean isExit = false;

	/**
	 * Built in initCamera only when null; stop() quits it and nulls it, so the next initCamera
	 * builds a fresh one.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; start() opens the camera directly only
	 * when it is true, otherwise it waits for the callback.
	 */
	private boolean hasSurface;
	/**
	 * Only ever assigned null in this class, so CaptureActivityHandler always receives null for
	 * this and characterSet.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	/**
	 * Recomputed in each start(): false when the ringer mode is not normal, and checked again with
	 * the stored sound setting before a beep.
	 */
	private boolean playBeep;
	/**
	 * Left and right channel volume for MediaPlayer.setVolume, on its 0 to 1 scale.
	 */
	private static final float BEEP_VOLUME = 0.1f;
	private boolean vibrate;
	/**
	 * Vibration length in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L;
	private Button main;
	private TextView title;
	private Button flash;
	private Button sound;
	private Button vibration;
	private Button image;
	private LinearLayout progress;
	private AnimationDrawable animationDrawable;
	private MediaPlayer mediaPlayer;
	/**
	 * Cleared when the picker opens, set from the "path" extra in onActivityResult, and read by
	 * ReaderTask on its background thread.
	 */
	private String imagePath;
	/**
	 * At most one picture decode at a time; onResume and onActivityResult both check that no task
	 * is still running.
	 */
	private ReaderTask task;
	/**
	 * Pictures whose longer side exceeds this many pixels are downsampled before decoding.
	 */
	private int maxSize = 1024;
	/**
	 * Written by ReaderTask.doInBackground and read in onPostExecute once the task finishes.
	 */
	private Result rawResult;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);

		// Runs before any CameraManager.get() call in this class's listeners and lifecycle
		// methods.
		CameraManager.init(getApplication());

		main = (Button) findViewById(R.id.main);
		title = (TextView) findViewById(R.id.title);
		flash = (Button) findViewById(R.id.flash);
		sound = (Button) findViewById(R.id.sound);
		vibration = (Button) findViewById(R.id.vibration);
		image = (Button) findViewById(R.id.image);

		progress = (LinearLayout) findViewById(R.id.progress_container);
		ImageView progressImg = (ImageView) findViewById(R.id.progress);
		// The progress image's background has to be an AnimationDrawable, or this cast throws;
		// showProgress and hideProgress start and stop it.
		animationDrawable = (AnimationDrawable) progressImg.getBackground();

		// Main Button事件
		main.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(CaptureActivity.this,
						MainActivity.class));
			}
		});
		// Image Button事件
		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imagePath = "";
				rawResult = null;
				Intent intent = new Intent(CaptureActivity.this,
						SelectImageFileActivity.class);
				// Request code 1; onActivityResult itself checks for result code 1 and a non-null
				// Intent carrying a "path" extra.
				startActivityForResult(intent, 1);
			}
		});
		// Flash Button事件
		flash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CameraManager.get() != null) {
					// After flashCamera() the button image follows the mode read back: torch shows
					// flash_on, any other mode shows flash_off.
					CameraManager.get().flashCamera();
					if (CameraManager.get().getFlashMode().equals(Parameters.FLASH_MODE_TORCH)){
						flash.setBackgroundResource(R.drawable.flash_on);
					} else{
						flash.setBackgroundResource(R.drawable.flash_off);
					}
				}
			}
		});
		// Sound Button事件
		sound.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inverts the stored sound setting, saves it, then shows the new state.
				boolean s = false;
				if (ConfigManager.getSound(CaptureActivity.this)) {
					s = false;
				} else {
					s = true;
				}
				ConfigManager.setSound(CaptureActivity.this, s);
				if (s) {
					sound.setBackgroundResource(R.drawable.sound_on);
				} else {
					sound.setBackgroundResource(R.drawable.sound_off);
				}
			}
		});
		// Vibration Button事件
		vibration.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Inverts the stored vibration setting, saves it, then shows the new state.
				boolean v = false;
				if (ConfigManager.getVibration(CaptureActivity.this)) {
					v = false;
				} else {
					v = true;
				}
				ConfigManager.setVibration(CaptureActivity.this, v);
				if (v) {
					vibration.setBackgroundResource(R.drawable.vibration_on);
				} else {
					vibration.setBackgroundResource(R.drawable.vibration_off);
				}
			}
		});

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
	}

	// 当Activity显示出来后，每次需要开启后台检测
	@Override
	protected void onResume() {
		super.onResume();
		// 通知
		if (ConfigManager.getSound(CaptureActivity.this)) {
			sound.setBackgroundResource(R.drawable.sound_on);
		} else {
			sound.setBackgroundResource(R.drawable.sound_off);
		}
		if (ConfigManager.getVibration(CaptureActivity.this)) {
			vibration.setBackgroundResource(R.drawable.vibration_on);
		} else {
			vibration.setBackgroundResource(R.drawable.vibration_off);
		}
		// While a picked picture is decoded the camera stays closed; ReaderTask starts it after.
		if (task == null || task.getStatus() == Status.FINISHED) {
			start();
		}
	}

	/**
	 * Besides opening the camera, resets the per-session beep state: with the phone on silent or
	 * vibrate the ringer mode is not normal, so playBeep becomes false, initBeepSound builds no
	 * player, and no beep plays.
	 */
	private void start() {
		// 如果SurfaceView尚未渲染完毕，会回调surfaceCreated，在surfaceCreated中调用initCamera()
		// 如果SurfaceView已经渲染完毕，就不会回调surfaceCreated，直接调用initCamera()
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			// 重置callback，等待surfaceCreated()来初始化camera
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Builds the player once; it survives pauses until onDestroy releases it.
		initBeepSound();
		vibrate = true;
	}

	// 暂停Activity，须停止后台扫描线程（CaptureActivityHandler），并且关闭摄像头。
	@Override
	protected void onPause() {
		stop();
	}

	/**
	 * Called by onPause and by onActivityResult before decoding a picture; it runs
	 * super.onPause(), quits the handler and closes the camera driver, and nulls the handler so
	 * initCamera creates a new one later.
	 */
	private void stop() {
		super.onPause();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Nulling lets initBeepSound build a new player if the field is used again.
			mediaPlayer = null;
		}
	}

	/**
	 * @param surfaceHolder
	 *            有效的Surface holder
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// If opening the camera throws, the method returns before creating a handler, so no camera
		// decoding starts; on success the flash button matches the current mode.
		try {

			CameraManager.get().openDriver(surfaceHolder);
			// Flash key
			if (CameraManager.get().getFlashMode().equals(Parameters.FLASH_MODE_TORCH)){
				flash.setBackgroundResource(R.drawable.flash_on);
			}else {
				flash.setBackgroundResource(R.drawable.flash_off);
			}
		} catch (Exception e) {
			return;
		}
		// The null check keeps a second handler from being created if both start() and
		// surfaceCreated reach this method.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first surfaceCreated after a surfaceDestroyed opens the camera.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next start() then waits for surfaceCreated instead of opening the camera directly.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * A valid barcode has been found, so give an indication of success and show
	 * the results.
	 * 
	 * @param rawResult
	 *            The contents of the barcode.每条内容
	 * @param barcode
	 *            A greyscale bitmap of the camera data which was decoded.可绘图的东西
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// A null result is ignored. The Record gets id 0, the raw result, the parsed type name,
		// Record.capture, the current time and an empty string, and is saved only when the setting
		// allows.
		if (rawResult != null) {
			ParsedResult pre = ResultParser.parseResult(rawResult);
			Record r = new Record(0, rawResult, pre.getType().toString(),
					Record.capture, new Date(), "");
			if (ConfigManager.getSaveCaptureRecord(CaptureActivity.this)) {
				Record.addRecord(CaptureActivity.this, r);
			}
			playBeepSoundAndVibrate();
			// The Record is handed over through the target's static field before startActivity; a
			// PRODUCT result in RSS_EXPANDED format opens ShowExpandedProductActivity, and any
			// type not listed falls through to ShowTextActivity.
			if (pre.getType() == ParsedResultType.ISBN) {
				ShowIsbnActivity.record = r;
				startActivity(new Intent(CaptureActivity.this,
						ShowIsbnActivity.class));
			} else if (pre.getType() == ParsedResultType.URI) {
				ShowUrlActivity.record = r;
				startActivity(new Intent(CaptureActivity.this,
						ShowUrlActivity.class));
			} else if (pre.getType() == ParsedResultType.PRODUCT) {
				if (rawResult.getBarcodeFormat() == BarcodeFormat.RSS_EXPANDED) {
					ShowExpandedProductActivity.record = r;
					startActivity(new Intent(CaptureActivity.this,
							ShowExpandedProductActivity.class));
				} else {
					ShowProductActivity.record = r;
					startActivity(new Intent(CaptureActivity.this,
							ShowProductActivity.class));
				}
			} else if (pre.getType() == ParsedResultType.SMS) {
				ShowSmsActivity.record = r;
				startActivity(new Intent(CaptureActivity.this,
						ShowSmsActivity.class));
			} else if (pre.getType() == ParsedResultType.WIFI) {
				ShowWifiActivity.record = r;
				startActivity(new Intent(CaptureActivity.this,
						ShowWifiActivity.class));
			} else if (pre.getType() == ParsedResultType.TEL) {
				ShowTelActivity.record = r;
				startActivity(new Intent(CaptureActivity.this,
						ShowTelActivity.class));
			} else if (pre.getType() == ParsedResultType.EMAIL_ADDRESS) {
				ShowEmailAddressActivity.record = r;
				startActivity(new Intent(CaptureActivity.this,
						ShowEmailAddressActivity.class));
			} else if (pre.getType() == ParsedResultType.GEO) {
				ShowGeoActivity.record = r;
				startActivity(new Intent(CaptureActivity.this,
						ShowGeoActivity.class));
			} else if (pre.getType() == ParsedResultType.CALENDAR) {
				ShowCalendarActivity.record = r;
				startActivity(new Intent(CaptureActivity.this,
						ShowCalendarActivity.class));
			} else if (pre.getType() == ParsedResultType.ADDRESSBOOK) {
				ShowAddressBookActivity.record = r;
				startActivity(new Intent(CaptureActivity.this,
						ShowAddressBookActivity.class));
			} else {
				ShowTextActivity.record = r;
				startActivity(new Intent(CaptureActivity.this,
						ShowTextActivity.class));
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final OnCompletionListener beepListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds so the next start() plays the beep from its beginning.
			mediaPlayer.seekTo(0);
		}
	};

	private void initBeepSound() {
		// Any failure while loading or preparing leaves mediaPlayer null, which
		// playBeepSoundAndVibrate checks before playing.
		if (playBeep && mediaPlayer == null) {
			// Play on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (Exception e) {
				mediaPlayer = null;
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only when result code is 1, data is present and no ReaderTask is still running.
		if (resultCode == 1 && data != null
				&& (task == null || task.getStatus() == Status.FINISHED)) {
			if (task != null) {
				task.cancel(true);
			}
			imagePath = data.getExtras().getString("path");
			// The camera is closed and the camera-only buttons hidden while the picture decodes;
			// onPostExecute restores them and calls start().
			stop();
			flash.setVisibility(View.GONE);
			sound.setVisibility(View.GONE);
			vibration.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			showProgress();
			task = new ReaderTask();
			task.execute();
		}
	}

	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}

	private void hideProgress() {
		progress.setVisibility(View.GONE);
		animationDrawable.stop();
	}

	class ReaderTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... arg0) {
			try {

				// Returns 1 only when a barcode was decoded; an empty path, an unreadable file, no
				// barcode found or any exception all give 0.
				if (imagePath != null && imagePath.length() > 0) {

					BitmapFactory.Options opts = new BitmapFactory.Options();
					// This first pass reads only the dimensions and allocates no pixels.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagePath, opts);

					// Example: a 3000 by 2000 picture gives 3000 / 1024 = 2 by integer division,
					// so inSampleSize is 2 and the decoder loads about 1500 by 1000.
					if (opts.outWidth > maxSize || opts.outHeight > maxSize) {
						opts.inSampleSize = Math.max(opts.outWidth,
								opts.outHeight)
								/ maxSize;
					}
					opts.inJustDecodeBounds = false;
					Bitmap src = BitmapFactory.decodeFile(imagePath, opts);
					if (src != null) {

						Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
								DecodeHintType.class);

						// The picture may hold any 1D, QR Code or Data Matrix format, read as
						// UTF-8 text.
						Collection<BarcodeFormat> decodeFormats = EnumSet
								.noneOf(BarcodeFormat.class);
						decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
						decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
						decodeFormats
								.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
						hints.put(DecodeHintType.POSSIBLE_FORMATS,decodeFormats);
						hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

						// Get the data as an RGB image -there is a minor loss
						// of image quality
						int lWidth = src.getWidth();
						int lHeight = src.getHeight();
						// One ARGB int per pixel; a 1500 by 1000 bitmap needs 1,500,000 ints.
						int[] lPixels = new int[lWidth * lHeight];

						src.getPixels(lPixels, 0, lWidth, 0, 0, lWidth, lHeight);

						RGBLuminanceSource source = new RGBLuminanceSource(
								lWidth, lHeight, lPixels);

						// Decode a bitmap
						BinaryBitmap bitmap = new BinaryBitmap(
								new HybridBinarizer(source));
						if (bitmap != null) {

							Reader barcodeFinder = new MultiFormatReader();
							// MultiFormatReader.decode throws when it finds no barcode; the catch
							// below turns that into 0.
							rawResult = barcodeFinder.decode(bitmap, hints);
							if (rawResult != null) {
								return 1;
							}
						}
					}
				}

			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread; a result of 1 goes to handleDecode with no bitmap, anything
			// else shows a failure toast.
			if (result == 1) {
				handleDecode(rawResult, null);
			} else {
				Toast.makeText(CaptureActivity.this,
						getString(R.string.reader_image_fail),
						Toast.LENGTH_SHORT).show();
			}
			hideProgress();
			title.setVisibility(View.GONE);
			flash.setVisibility(View.VISIBLE);
			sound.setVisibility(View.VISIBLE);
			vibration.setVisibility(View.VISIBLE);
			// Reopens the camera, which stop() closed before the decode.
			start();
		}
	}

	// 按两次返回键退出程序
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false without calling super.onKeyDown; Back is routed to exitBy2Click.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	private void exitBy2Click() {
		// First press shows a toast and opens a 2000 ms window; a second press inside it finishes
		// the activity and calls System.exit(0), which ends the process.
		if (isExit == false) {
			isExit = true;
			Toast.makeText(
					this,
					getString(R.string.app_exit)
							+ getString(R.string.app_name), Toast.LENGTH_SHORT)
					.show();
			// 利用timer延时两秒执行TimerTask
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's thread; cancel() then ends that thread.
					isExit = false;
					// ends the timer's thread
					tExit.cancel();
				}
			}, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	private void playBeepSoundAndVibrate() {
		// A beep needs a normal ringer mode, a prepared player and the sound setting on; vibration
		// needs only the vibration setting, since start() always sets vibrate to true.
		if (playBeep && mediaPlayer != null && ConfigManager.getSound(this)) {
			mediaPlayer.start();
		}
		if (vibrate && ConfigManager.getVibration(this)) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

}
