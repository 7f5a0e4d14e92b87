package com.galnera.code.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.galnera.code.R;

import java.io.File;

/**
 * One row of the file browsers: the file, the icon drawable for its kind and, for images and
 * videos, a thumbnail made later in the background.
 */
public class FileItem {
	private File file;
	private Bitmap icon;
	private int iconId;

	/**
	 * The kind comes from the file name, matched against the extension arrays of the resources.
	 */
	public FileItem(Context context, File file) {
		this.file = file;
		if (file.isDirectory()) {
			iconId = R.drawable.file;
		} else {
			Resources res = context.getResources();
			String name = file.getName();
			if (checkFileType(name, res.getStringArray(R.array.image)))
				iconId = R.drawable.image;
			else if (checkFileType(name, res.getStringArray(R.array.video)))
				iconId = R.drawable.video;
			else if (checkFileType(name, res.getStringArray(R.array.audio)))
				iconId = R.drawable.audio;
			else if (checkFileType(name, res.getStringArray(R.array.compress)))
				iconId = R.drawable.compress;
			else if (checkFileType(name, res.getStringArray(R.array.web)))
				iconId = R.drawable.web;
			else if (checkFileType(name, res.getStringArray(R.array.text)))
				iconId = R.drawable.txt;
			else
				iconId = R.drawable.unknow;
		}
	}

	public File getFile() {
		return file;
	}

	/** the thumbnail, null until one is made. */
	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	/** the drawable for the file's kind. */
	public int getIconId() {
		return iconId;
	}

	/**
	 * Whether the name ends with one of the extensions, ignoring case. The extensions include the
	 * dot, for example ".jpg".
	 */
	public static boolean checkFileType(String name, String[] extensions) {
		String lower = name.toLowerCase();
		for (String extension : extensions) {
			if (lower.endsWith(extension.toLowerCase()))
				return true;
		}
		return false;
	}

	/**
	 * A thumbnail of the image, width x height. The image is decoded at a reduced sample size
	 * first, so large pictures do not fill the memory. Null when the file is not an image.
	 */
	public static Bitmap getImageThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = Math.min(options.outWidth / width, options.outHeight / height);
		options.inSampleSize = sample < 1 ? 1 : sample;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null)
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * A thumbnail of the video, width x height.
	 * 
	 * @param kind
	 *            MediaStore.Video.Thumbnails.MINI_KIND or MICRO_KIND.
	 * @return null when no frame can be read.
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
		if (bitmap != null)
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
}
