/*
 * Shows a scanned plain-text code from the static record field and lets the user copy it, share it
 * with a rendered code image, or save it to a file. The save path is two-step. The save handler
 * starts TextFileActivity for a result, and onActivityResult writes the raw scanned text to the
 * path it returns. Copy and share read the text view at click time, which setText fills at the end
 * of onCreate.
 */
package com.galnera.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnera.code.record.Record;
import com.galnera.code.share.ShareCode;
import com.google.zxing.Result;

import java.io.File;
import java.io.FileOutputStream;

public class ShowTextActivity extends Activity {

	/**
	 * Static hand-off slot set by the launching code; onCreate calls getResult on it, so it must
	 * be set first.
	 */
	public static Record record;
	private TextView text;
	private Button back, create;
	private LinearLayout save,copy,share;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_text);
		text = (TextView) findViewById(R.id.text);
		back = (Button) findViewById(R.id.back);
		create = (Button) findViewById(R.id.create);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// The record and the rendered image reach ImageActivity through its static
					// fields, set before it starts. A null image or an exception shows
					// create_fail.
					ImageActivity.record = record;
					ImageActivity.code = Record.createCodeImage(record);
					if (ImageActivity.code != null) {
						startActivity(new Intent(ShowTextActivity.this,
								ImageActivity.class));
					} else {
						Toast.makeText(
								ShowTextActivity.this,
								getResources().getString(R.string.create_fail),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(
							ShowTextActivity.this,
							getResources().getString(R.string.create_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		copy = (LinearLayout) findViewById(R.id.copy);
		share = (LinearLayout) findViewById(R.id.share);
		save = (LinearLayout) findViewById(R.id.save);

		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The copied text is the text label, a colon and the text as shown in the view.
				clip.setText(new StringBuilder(getString(R.string.text)).append(":")
						.append(text.getText()).toString());
				Toast.makeText(ShowTextActivity.this,
						getResources().getString(R.string.copy_alt),
						Toast.LENGTH_SHORT).show();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Bitmap b = Record.createCodeImage(record);
					String t = new StringBuilder(getString(R.string.app_name))
							.append("-").append(getString(R.string.share))
							.append(getString(R.string.text)).toString();
					// The subject appends the raw scanned text, while content c uses the view
					// text. They differ only when the scanned text was empty and the view kept its
					// layout text.
					String s = new StringBuilder(getString(R.string.app_name))
							.append("-").append(getString(R.string.text))
							.append("-").append(record.getResult().getText()).toString();
					String c=new StringBuilder(getString(R.string.text))
							.append(":")
							.append(text.getText())
							.toString();
					ShareCode shareCode = new ShareCode();
					// Any exception, including one from image creation, ends in the share_fail
					// toast.
					shareCode.shareCode(ShowTextActivity.this, b, t, s, c);
				} catch (Exception e) {
					Toast.makeText(ShowTextActivity.this,
							getString(R.string.share_fail), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1. The reply arrives in onActivityResult, which checks only the
				// result code.
				startActivityForResult(new Intent(ShowTextActivity.this,
						TextFileActivity.class), 1);
			}
		});
		setText(record.getResult());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 triggers a save; the request code is not examined. The reply must
		// carry a path string extra. A null intent or a missing extra throws and ends in the
		// save_fail toast.
		if (resultCode == 1) {
			try {
				File file = new File(data.getExtras().getString("path"));
				// Opening without append truncates any existing file at that path. The stream is
				// closed when writing fails too.
				try (FileOutputStream fos = new FileOutputStream(file)) {
					// Writes the raw scanned text, not the view text, encoded with the platform
					// default charset, which on Android is UTF-8.
					fos.write(record.getResult().getText().getBytes());
					fos.flush();
				}
				Toast.makeText(ShowTextActivity.this, getString(R.string.save_success),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(ShowTextActivity.this, getString(R.string.save_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * A null or empty scanned text leaves the view with its layout text.
	 */
	private void setText(Result result) {
		if (result.getText() != null && result.getText().length() > 0) {
			text.setText(result.getText());
		}
	}
}
