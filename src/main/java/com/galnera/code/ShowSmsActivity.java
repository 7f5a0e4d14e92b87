/*
 * Shows a scanned SMS code from the static record field. onCreate parses that record at once into
 * an SMSParsedResult, so callers must set the field before the activity starts. onCreate first
 * finds the views and wires the back, create, copy, share and send handlers, then fills the number
 * and body views through setSms. The copy and share handlers read the text back from those views
 * at click time, while send combines the shown numbers with the parsed body.
 */
package com.galnera.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnera.code.decoder.Contents;
import com.galnera.code.record.Record;
import com.galnera.code.share.ShareCode;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;

public class ShowSmsActivity extends Activity {

	/**
	 * Static hand-off slot filled by the launching code; onCreate dereferences it right away, so
	 * it must be set before this activity is created.
	 */
	public static Record record;
	private TextView tel, sms;
	private SMSParsedResult result;
	private Button back, create;
	private LinearLayout copy,share,send;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_sms);
		tel = (TextView) findViewById(R.id.tel);
		sms = (TextView) findViewById(R.id.sms);
		// The cast assumes the record's result parses as an SMS result; any other parsed type
		// throws ClassCastException here.
		result = (SMSParsedResult) ResultParser.parseResult(record.getResult());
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
					// fields, set before it starts. A null image or any exception ends in the
					// create_fail toast instead.
					ImageActivity.record = record;
					ImageActivity.code = Record.createCodeImage(record);
					if (ImageActivity.code != null) {
						startActivity(new Intent(ShowSmsActivity.this,
								ImageActivity.class));
					} else {
						Toast.makeText(
								ShowSmsActivity.this,
								getResources().getString(R.string.create_fail),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(
							ShowSmsActivity.this,
							getResources().getString(R.string.create_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		copy = (LinearLayout) findViewById(R.id.copy);
		share = (LinearLayout) findViewById(R.id.share);
		send = (LinearLayout) findViewById(R.id.send);
		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The clipboard text is the tel label, a colon, the shown numbers, a comma, the
				// sms label, a colon and the shown body. With numbers 111 and 222 the number part
				// reads 111,222. A view that setSms left unset adds its layout text.
				clip.setText(new StringBuilder(getString(R.string.tel))
						.append(":")
						.append(tel.getText())
						.append(",")
						.append(getString(R.string.sms))
						.append(":")
						.append(sms.getText())
						.toString());
				Toast.makeText(ShowSmsActivity.this,
						getResources().getString(R.string.copy_alt),
						Toast.LENGTH_SHORT).show();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Bitmap b = Record.createCodeImage(record);
					// Title t, subject s and content c go to ShareCode with the image. The subject
					// appends the parsed subject, not the body. Any exception, including one from
					// image creation, ends in the share_fail toast.
					String t = new StringBuilder(getString(R.string.app_name))
							.append("-").append(getString(R.string.share))
							.append(getString(R.string.sms)).toString();
					String s = new StringBuilder(getString(R.string.app_name))
							.append("-").append(getString(R.string.sms))
							.append("-").append(result.getSubject()).toString();
					String c=new StringBuilder(getString(R.string.tel))
							.append(":")
							.append(tel.getText())
							.append(",")
							.append(getString(R.string.sms))
							.append(":")
							.append(sms.getText())
							.toString();
					ShareCode shareCode = new ShareCode();
					shareCode.shareCode(ShowSmsActivity.this, b, t, s, c);
				} catch (Exception e) {
					Toast.makeText(ShowSmsActivity.this,
							getString(R.string.share_fail), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The smsto URI takes the number view's text, so several numbers go in
				// comma-joined, as setSms wrote them.
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + tel.getText()));
				// The body extra is added only when the parsed body is non-null and non-empty.
				if (result.getBody() != null && result.getBody().length() > 0) {
					Contents.putExtra(intent, "sms_body", result.getBody());
				}
				intent.putExtra("compose_mode", true);
				// FLAG_ACTIVITY_NEW_DOCUMENT opens the compose screen as its own document task
				// rather than inside this activity's task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				startActivity(intent);
			}
		});
		// Runs after the listeners are wired. That is enough, because the listeners read the views
		// only when clicked.
		setSms(result);
	}

	/**
	 * A null or empty field leaves the matching view with its layout text. Numbers are joined with
	 * commas in order, so ["111","222","333"] gives 111,222,333, and a single number is shown as
	 * is.
	 */
	private void setSms(SMSParsedResult result) {
		if (result.getBody() != null && result.getBody().length() > 0) {
			sms.setText(result.getBody());
		}
		if (result.getNumbers() != null && result.getNumbers().length > 0) {
			String str = result.getNumbers()[0];
			for (int i = 1; i < result.getNumbers().length; i++) {
				str = new StringBuilder(str).append(",")
						.append(result.getNumbers()[i]).toString();
			}
			tel.setText(str);
		}
	}

}
