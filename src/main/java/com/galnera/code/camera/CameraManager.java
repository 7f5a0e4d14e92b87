package com.galnera.code.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the camera for the scanning screen: opens and closes it, runs the preview, hands single
 * preview frames to the decode thread, switches the torch and places the framing rectangle.
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private final Point screenResolution = new Point();
	/** Preview frame size, in the camera's own (landscape) orientation. */
	private final Point cameraResolution = new Point();
	private final PreviewCallback previewCallback;
	private Rect framingRect;
	private boolean previewing;
	/** True when the screen is portrait, so the preview is turned by 90 degrees. */
	private boolean portrait;

	/**
	 * Creates the single instance, once.
	 * 
	 * @param context
	 *            the application context
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	/**
	 * @return the instance made by {@link #init(Context)}, or null before it
	 */
	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
		previewCallback = new PreviewCallback(cameraResolution);
	}

	/**
	 * Opens the camera, if it is not open yet, and shows its preview on the given surface.
	 * 
	 * @param holder
	 *            the surface the preview is drawn on
	 * @throws IOException
	 *             when there is no camera or the surface cannot be used
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No camera");
			}
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			screenResolution.set(metrics.widthPixels, metrics.heightPixels);
			framingRect = null;

			Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();
			cameraResolution.set(size.width, size.height);
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null
					&& focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// The camera delivers landscape frames; a portrait screen shows them turned.
			portrait = screenResolution.y > screenResolution.x;
			if (portrait) {
				camera.setDisplayOrientation(90);
			}
		}
		camera.setPreviewDisplay(holder);
	}

	/**
	 * Releases the camera. Does nothing when it is closed.
	 */
	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	/**
	 * Starts drawing preview frames on the surface.
	 */
	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * Stops the preview and drops any frame request still waiting.
	 */
	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * Asks for one preview frame. It arrives at the handler as a message with the given what,
	 * the frame bytes in obj, the width in arg1 and the height in arg2.
	 * 
	 * @param handler
	 *            the handler the frame is sent to
	 * @param message
	 *            the what of the message
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, message);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * Turns the torch on when it is off, and off when it is on.
	 */
	public void flashCamera() {
		if (camera != null) {
			Parameters parameters = camera.getParameters();
			if (Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
			} else {
				parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
			}
			camera.setParameters(parameters);
		}
	}

	/**
	 * @return the camera's flash mode, or {@link Parameters#FLASH_MODE_OFF} when the camera is
	 *         closed or reports none
	 */
	public String getFlashMode() {
		if (camera == null) {
			return Parameters.FLASH_MODE_OFF;
		}
		String mode = camera.getParameters().getFlashMode();
		return mode == null ? Parameters.FLASH_MODE_OFF : mode;
	}

	/**
	 * The square in the middle of the screen, three quarters of its shorter side, where the
	 * barcode should be held.
	 * 
	 * @return the rectangle in screen coordinates, or null while the camera is closed
	 */
	public Rect getFramingRect() {
		if (camera == null) {
			return null;
		}
		if (framingRect == null) {
			int side = Math.min(screenResolution.x, screenResolution.y) * 3 / 4;
			int left = (screenResolution.x - side) / 2;
			int top = (screenResolution.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * Builds the luminance source of a preview frame, cropped to the framing rectangle. On a
	 * portrait screen the frame is first turned by 90 degrees, as the preview is shown.
	 * 
	 * @param data
	 *            the preview frame (YUV, luminance plane first)
	 * @param width
	 *            the frame width
	 * @param height
	 *            the frame height
	 * @return the source for the decoder
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data,
			int width, int height) {
		if (portrait) {
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			data = rotated;
			int tmp = width;
			width = height;
			height = tmp;
		}
		Rect rect = getFramingRect();
		// Scales the framing rectangle from screen pixels to frame pixels.
		int left = rect.left * width / screenResolution.x;
		int right = rect.right * width / screenResolution.x;
		int top = rect.top * height / screenResolution.y;
		int bottom = rect.bottom * height / screenResolution.y;
		return new PlanarYUVLuminanceSource(data, width, height, left, top,
				right - left, bottom - top, false);
	}
}
