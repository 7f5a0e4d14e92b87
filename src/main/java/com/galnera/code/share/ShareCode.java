package com.galnera.code.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.galnera.code.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareCode {
	/**
	 * share barcode or qrcode
	 * 
	 * @param bitmap
	 *            the image to share.
	 * @param fileName
	 *            the name to save image file.
	 * @param subject
	 *            subject of email.
	 * @param content
	 *            content of email.
	 * @throws IOException
	 */
	public void shareCode(Context c, Bitmap bitmap, String fileName, String subject, String content) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "ColorfulCode");
		dir = new File(dir, "code");
		if (!dir.exists() && !dir.mkdirs()) {
			Toast.makeText(c, c.getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
		} else {
			File image = new File(dir, fileName + ".png");
			image.delete();
			FileOutputStream fos = new FileOutputStream(image);
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
			fos.close();
			Intent mail = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
			mail.putExtra(Intent.EXTRA_SUBJECT, subject);
			mail.putExtra(Intent.EXTRA_TEXT, content);
			mail.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + image.getAbsolutePath()));
			mail.setType("image/*");
			mail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			c.startActivity(Intent.createChooser(mail, subject));
		}
	}
}
