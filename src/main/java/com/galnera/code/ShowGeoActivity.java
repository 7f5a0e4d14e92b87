/*
 * Shows a scanned geographic location and lets the user copy, share, re-encode it as an image or
 * open it in another app. onCreate parses the static record's raw result into a GeoParsedResult,
 * wires the buttons and fills the fields last through setGeo. Copy and share read the values back
 * from those views, so they match what is on screen.
 */
package com.galnera.code;

import android.app.Activity;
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
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ResultParser;

public class ShowGeoActivity extends Activity {
	/**
	 * Must be assigned before the activity starts, because onCreate parses it at once.
	 */
	public static Record record;
	private TextView latitude;
	private TextView longitude;
	private TextView altitude;
	private TextView query;
	private Button back;
	private Button create;
	private LinearLayout copy;
	private LinearLayout share;
	private LinearLayout search;
	private GeoParsedResult result;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_geo);
		latitude = (TextView) findViewById(R.id.latitude);
		longitude = (TextView) findViewById(R.id.longitude);
		altitude = (TextView) findViewById(R.id.altitude);
		query = (TextView) findViewById(R.id.query);
		// The cast assumes the record holds a geo code; for other content parseResult returns a
		// different type and the cast throws.
		result = (GeoParsedResult) ResultParser.parseResult(record.getResult());
		back = (Button) findViewById(R.id.back);
		create=(Button) findViewById(R.id.create);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// ImageActivity takes its input through static fields, so both are set before
					// it is launched; a null image or any exception shows create_fail.
					ImageActivity.record = record;
					ImageActivity.code = Record.createCodeImage(record);
					if (ImageActivity.code != null) {
						startActivity(new Intent(ShowGeoActivity.this,
								ImageActivity.class));
					} else {
						Toast.makeText(
								ShowGeoActivity.this,
								ShowGeoActivity.this.getResources()
										.getString(R.string.create_fail), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(
							ShowGeoActivity.this,
							ShowGeoActivity.this.getResources().getString(
									R.string.create_fail), Toast.LENGTH_SHORT).show();
				}
			}
		});
		copy=(LinearLayout) findViewById(R.id.copy);
		share=(LinearLayout) findViewById(R.id.share);
		search=(LinearLayout) findViewById(R.id.search);
		copy.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				ClipboardManager clipboardManager = (ClipboardManager)ShowGeoActivity.this.getSystemService(ShowGeoActivity.CLIPBOARD_SERVICE);
				// Labels and values are joined as label:value pairs separated by commas; an empty
				// query leaves the layout's default text in that pair.
				clipboardManager.setText(getString(R.string.latitude)+":"+latitude.getText()+","+
						getString(R.string.longitude)+":"+longitude.getText()+","+
						getString(R.string.altitude)+":"+altitude.getText()+","+
						getString(R.string.query)+":"+query.getText());
				Toast.makeText(ShowGeoActivity.this, ShowGeoActivity.this.getResources().getString(R.string.copy_alt), Toast.LENGTH_SHORT).show();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Bitmap codeImage=Record.createCodeImage(record);
					String _title=ShowGeoActivity.this.getString(R.string.app_name)+"-"+
							ShowGeoActivity.this.getString(R.string.share)+
							ShowGeoActivity.this.getString(R.string.geo);
					String _text=ShowGeoActivity.this.getString(R.string.app_name)+"-"+
							ShowGeoActivity.this.getString(R.string.geo)+"-"+
							ShowGeoActivity.this.result.getDisplayResult();
					String _result=getString(R.string.latitude)+":"+latitude.getText()+","+
							getString(R.string.longitude)+":"+longitude.getText()+","+
							getString(R.string.altitude)+":"+altitude.getText()+","+
							getString(R.string.query)+":"+query.getText();
					ShareCode shareCode=new ShareCode();
					shareCode.shareCode(ShowGeoActivity.this, codeImage, _title, _text, _result);
				} catch (Exception e) {
					Toast.makeText(ShowGeoActivity.this,
							ShowGeoActivity.this.getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
				}
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The geo URI built by the parser is handed to whichever installed app handles
				// that scheme.
				Intent intent=new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(result.getGeoURI()));
				// The flag marks the launched activity to be cleared from this task when the task
				// is reset.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(intent);
			}
		});
		setGeo(result);
	}
	/**
	 * Numbers are turned into text by string concatenation, so a latitude of 39.9 shows as 39.9.
	 * The query is written only when present and non-empty.
	 */
	private void setGeo(GeoParsedResult result){
		altitude.setText(result.getAltitude()+"");
		latitude.setText(result.getLatitude()+"");
		longitude.setText(result.getLongitude()+"");
		if(result.getQuery()!=null && result.getQuery().length()>0){
			query.setText(result.getQuery());
		}
	}
}
