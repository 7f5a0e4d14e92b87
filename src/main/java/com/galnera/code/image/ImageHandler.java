package com.galnera.code.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Converts images between bitmaps, PNG bytes and strings, so a product title image can be kept
 * inside the record detail JSON.
 */
public class ImageHandler {

	/**
	 * Decodes image bytes into a bitmap.
	 * 
	 * @throws IOException
	 *             when the bytes are not an image.
	 */
	public static Bitmap bytesToBimap(byte[] b) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
		if (bitmap == null)
			throw new IOException("not an image");
		return bitmap;
	}

	/** the bytes of a string made by bytesToString. */
	public static byte[] stringToBytes(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}

	/** the bytes as Base64 text. */
	public static String bytesToString(byte[] b) {
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}

	/** the bitmap as PNG bytes. */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Crops the image to its content: the smallest box holding every pixel that differs from the
	 * top-left corner colour. Transparent pixels count as background when the corner is
	 * transparent. An image with no content is returned as it is.
	 */
	public static Bitmap clipBitmap(Context c, Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int background = pixels[0];
		boolean transparent = Color.alpha(background) == 0;
		int left = width, top = height, right = -1, bottom = -1;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = pixels[y * width + x];
				boolean isBackground = transparent ? Color.alpha(pixel) == 0 : pixel == background;
				if (!isBackground) {
					if (x < left)
						left = x;
					if (x > right)
						right = x;
					if (y < top)
						top = y;
					if (y > bottom)
						bottom = y;
				}
			}
		}
		if (right < 0)
			return bitmap;
		return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
	}
}
