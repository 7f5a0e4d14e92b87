/*
 * Shows the Wi-Fi network stored in a record handed over through the static record field, which
 * the caller must set before starting the activity. onCreate parses the record's raw text once
 * into a ZXing WifiParsedResult, wires the buttons and then fills the three text views from it.
 * The share and connect handlers use that parsed result, while copy and share read the text views
 * back, so both reflect whatever setWifi put there. The create button rebuilds the code image and
 * passes it to ImageActivity through that class's static fields.
 */
package com.galnera.code;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnera.code.record.Record;
import com.galnera.code.share.ShareCode;
import com.galnera.code.wifi.WifiConnect;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;

public class ShowWifiActivity extends Activity {
	/**
	 * Static, so it must be assigned before this activity starts, because onCreate dereferences it
	 * at once.
	 */
	public static Record record;
	private Button back, create;
	private LinearLayout copy, share, connection;
	private TextView account, password, type;
	private WifiParsedResult result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_wifi);
		account = (TextView) findViewById(R.id.account);
		password = (TextView) findViewById(R.id.password);
		type = (TextView) findViewById(R.id.type);
		// The cast assumes the record holds Wi-Fi formatted text; any other parsed type makes the
		// cast throw and onCreate fails.
		result = (WifiParsedResult) ResultParser
				.parseResult(record.getResult());
		back = (Button) findViewById(R.id.back);
		create = (Button) findViewById(R.id.create);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		create.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Both static fields are set before startActivity so the next activity finds
					// them already filled; a null image and an exception from createCodeImage both
					// end in the same create_fail toast.
					ImageActivity.record = record;
					ImageActivity.code = Record.createCodeImage(record);
					if (ImageActivity.code != null) {
						startActivity(new Intent(ShowWifiActivity.this,
								ImageActivity.class));
					} else {
						Toast.makeText(
								ShowWifiActivity.this,
								getResources()
										.getString(R.string.create_fail),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(ShowWifiActivity.this, getResources()
							.getString(R.string.create_fail),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		copy = (LinearLayout) findViewById(R.id.copy);
		share = (LinearLayout) findViewById(R.id.share);
		connection = (LinearLayout) findViewById(R.id.connection);
		copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// Builds label:value pairs joined by commas (account label then SSID, password
				// label then password, type label then type), read from the text views rather than
				// from result.
				clipboardManager.setText(getString(R.string.account) + ":"
						+ account.getText() + ","
						+ getString(R.string.password) + ":"
						+ password.getText() + ","
						+ getString(R.string.encryption_type) + ":"
						+ type.getText());
				Toast.makeText(ShowWifiActivity.this,
						getResources().getString(R.string.copy_alt),
						Toast.LENGTH_SHORT).show();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Bitmap bitmap = Record.createCodeImage(record);
					// The title and content are built from string resources plus the SSID; any
					// exception here, including one from building the image, shows share_fail
					// instead.
					String title = getString(R.string.app_name)
							+ "-"
							+ getString(R.string.share)
							+ getString(R.string.wifi);
					String content = getString(R.string.app_name)
							+ "-"
							+ getString(R.string.wifi)
							+ "-"
							+ result.getSsid();
					String text = getString(R.string.account) + ":"
							+ account.getText() + ","
							+ getString(R.string.password) + ":"
							+ password.getText() + ","
							+ getString(R.string.encryption_type) + ":"
							+ type.getText();
					ShareCode share = new ShareCode();
					share.shareCode(ShowWifiActivity.this, bitmap, title,
							content, text);
				} catch (Exception e) {
					Toast.makeText(ShowWifiActivity.this,
							getString(R.string.share_fail), Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		connection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WifiManager mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
				WifiConnect wifi = new WifiConnect(mWifiManager);
				// Only a true return opens the system wireless settings and shows the success
				// toast; false shows connection_fail and stays on this screen.
				if (wifi.Connect(result.getSsid(), result.getPassword(),
						result.getNetworkEncryption())) {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					Toast.makeText(ShowWifiActivity.this,
							getString(R.string.connection_success),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ShowWifiActivity.this,
							getString(R.string.connection_fail),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		setWifi(result);
	}

	/**
	 * Each field is set only when it is non-null and non-empty; otherwise the view keeps its
	 * layout text, which copy and share then pick up.
	 */
	private void setWifi(WifiParsedResult result) {
		if (result.getSsid() != null && result.getSsid().length() > 0) {
			account.setText(result.getSsid());
		}
		if (result.getPassword() != null && result.getPassword().length() > 0) {
			password.setText(result.getPassword());
		}
		if (result.getNetworkEncryption() != null
				&& result.getNetworkEncryption().length() > 0) {
			type.setText(result.getNetworkEncryption());
		}
	}
}
