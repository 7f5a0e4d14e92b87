/*
 * Shows a scanned phone-number code from the static record field, which onCreate parses at once
 * into a TelParsedResult, so the field must be set before the activity starts. After wiring the
 * back, create, copy, share and call handlers, onCreate fills the number view through setTel. Copy
 * and share read that view at click time, while call and the share subject use the parsed result
 * directly.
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

import com.galnera.code.record.Record;
import com.galnera.code.share.ShareCode;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.TelParsedResult;

public class ShowTelActivity extends Activity {

	/**
	 * Static hand-off slot set by the launching code; a null value fails in onCreate.
	 */
	public static Record record;
	private TextView tel;
	private TelParsedResult result;
	private Button back, create;
	private LinearLayout copy,share,call;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_tel);
		tel = (TextView) findViewById(R.id.tel);
		// The cast assumes the record's result parses as a tel result; any other type throws
		// ClassCastException.
		result = (TelParsedResult) ResultParser.parseResult(record.getResult());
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
					// The record and the rendered image are passed through ImageActivity's static
					// fields before it starts. A null image or an exception shows create_fail
					// instead.
					ImageActivity.record = record;
					ImageActivity.code = Record.createCodeImage(record);
					if (ImageActivity.code != null) {
						startActivity(new Intent(ShowTelActivity.this,
								ImageActivity.class));
					} else {
						Toast.makeText(
								ShowTelActivity.this,
								getResources().getString(R.string.create_fail),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(
							ShowTelActivity.this,
							getResources().getString(R.string.create_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		copy = (LinearLayout) findViewById(R.id.copy);
		share = (LinearLayout) findViewById(R.id.share);
		call = (LinearLayout) findViewById(R.id.call);

		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The copied text is the tel label, a colon and the number as shown in the view.
				clip.setText(new StringBuilder(getString(R.string.tel)).append(":")
						.append(tel.getText()).toString());
				Toast.makeText(ShowTelActivity.this,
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
							.append(getString(R.string.tel)).toString();
					// The subject uses the parsed number directly, while content c uses the view
					// text. The view keeps its layout text when the parsed number is empty.
					String s = new StringBuilder(getString(R.string.app_name))
							.append("-").append(getString(R.string.tel))
							.append("-").append(result.getNumber()).toString();
					String c=new StringBuilder(getString(R.string.tel))
							.append(":")
							.append(tel.getText())
							.toString();
					// Any exception while building the image or sharing ends in the share_fail
					// toast.
					ShareCode shareCode = new ShareCode();
					shareCode.shareCode(ShowTelActivity.this, b, t, s, c);
				} catch (Exception e) {
					Toast.makeText(ShowTelActivity.this,
							getString(R.string.share_fail), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer prefilled with the parsed tel URI; it does not
				// place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse(result.getTelURI()));
				// Opens the dialer as its own document task rather than inside this activity's
				// task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				startActivity(intent);
			}
		});
		setTel(result);
	}

	/**
	 * The parameter is named tel2 because the field tel holds the view. A null or empty number
	 * leaves the view unchanged.
	 */
	private void setTel(TelParsedResult tel2) {
		if (tel2.getNumber() != null && tel2.getNumber().length() > 0) {
			tel.setText(tel2.getNumber());
		}
	}
}
