package com.galnera.code.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/**
 * One-shot preview callback: hands the next preview frame to the handler set by
 * {@link #setHandler(Handler, int)}, then forgets the handler until a new frame is requested.
 */
final class PreviewCallback implements Camera.PreviewCallback {

	private final Point resolution;
	private Handler previewHandler;
	private int previewMessage;

	PreviewCallback(Point resolution) {
		this.resolution = resolution;
	}

	void setHandler(Handler previewHandler, int previewMessage) {
		this.previewHandler = previewHandler;
		this.previewMessage = previewMessage;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (previewHandler != null) {
			// The frame goes out with its width in arg1 and its height in arg2.
			previewHandler.obtainMessage(previewMessage, resolution.x,
					resolution.y, data).sendToTarget();
			previewHandler = null;
		}
	}
}
