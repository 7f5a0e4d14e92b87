package com.galnera.code.decoder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galnera.code.R;
import com.galnera.code.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * Runs on the decode thread: decodes each preview frame it is sent and reports the outcome to
 * the UI thread handler.
 */
final class DecodeHandler extends Handler {

	private final Handler resultHandler;
	private final MultiFormatReader multiFormatReader;

	DecodeHandler(Handler resultHandler, Map<DecodeHintType, Object> hints) {
		super(Looper.myLooper());
		this.resultHandler = resultHandler;
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == R.id.quit) {
			Looper.myLooper().quit();
		}
	}

	/**
	 * Decodes the part of the frame inside the viewfinder rectangle. A result goes to the UI
	 * thread as decode_succeeded, no result as decode_failed.
	 * 
	 * @param data
	 *            the YUV preview frame
	 * @param width
	 *            the frame width
	 * @param height
	 *            the frame height
	 */
	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		PlanarYUVLuminanceSource source = CameraManager.get()
				.buildLuminanceSource(data, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// no code in this frame
		} finally {
			multiFormatReader.reset();
		}

		if (rawResult != null) {
			Message.obtain(resultHandler, R.id.decode_succeeded, rawResult)
					.sendToTarget();
		} else {
			Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
		}
	}
}
