package com.galnera.code.decoder;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames, with its own looper and {@link DecodeHandler}.
 */
final class DecodeThread extends Thread {

	private final Handler resultHandler;
	private final Map<DecodeHintType, Object> hints;
	private Handler handler;
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);

	/**
	 * @param resultHandler
	 *            the UI thread handler that receives the decode results
	 * @param decodeFormats
	 *            the formats to look for, or null for 1D, QR Code and Data Matrix
	 * @param characterSet
	 *            the character set of the encoded text, or null
	 */
	DecodeThread(Handler resultHandler, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		this.resultHandler = resultHandler;
		hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
	}

	/**
	 * @return the decode handler, once the thread has made it
	 */
	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(resultHandler, hints);
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
