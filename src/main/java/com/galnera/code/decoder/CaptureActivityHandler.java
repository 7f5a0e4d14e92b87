package com.galnera.code.decoder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galnera.code.CaptureActivity;
import com.galnera.code.R;
import com.galnera.code.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * The live decode loop of {@link CaptureActivity}, on the UI thread: starts the decode thread and
 * the preview, asks for frames until one decodes, and hands the result to the activity.
 */
public final class CaptureActivityHandler extends Handler {

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;

	public CaptureActivityHandler(CaptureActivity activity,
			Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		decodeThread = new DecodeThread(this, decodeFormats, characterSet);
		decodeThread.start();

		// The first frame is asked for at once.
		CameraManager.get().startPreview();
		CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),
				R.id.decode);
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode_succeeded) {
			// The loop stops here: no further frame is requested.
			activity.handleDecode((Result) message.obj, null);
		} else if (message.what == R.id.decode_failed) {
			// No code in that frame: ask for the next one.
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),
					R.id.decode);
		}
	}

	/**
	 * Stops the preview and the decode thread, waiting for the thread to end, and drops any
	 * result still queued.
	 */
	public void quitSynchronously() {
		CameraManager.get().stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
		quit.sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}

		// Results the decode thread sent before it ended are dropped.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}
}
