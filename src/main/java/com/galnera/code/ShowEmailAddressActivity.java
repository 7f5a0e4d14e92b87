/*
 * Displays one scanned email-address record (address, subject and body) and offers copy, share,
 * regeneration of the code image and sending through an email app. A caller must set the static
 * record before launch. onCreate parses it into an EmailAddressParsedResult, binds the views and
 * listeners, and then fills the views through setEmailAddress. Copy and share read the text views,
 * while send builds its intent directly from the parsed result.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnera.code.decoder.Contents;
import com.galnera.code.record.Record;
import com.galnera.code.share.ShareCode;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * 邮件Activity
 * */
public class ShowEmailAddressActivity extends Activity {
	/**
	 * Static handoff from the launching screen. onCreate reads it without a null check, so it must
	 * be set before this activity starts.
	 */
	public static Record record;
	private EmailAddressParsedResult result;
	private TextView emailaddress,subject,content;
	private Button back,create;
	private LinearLayout copy,share,send;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_emailaddress);
		emailaddress=(TextView)findViewById(R.id.emailaddress);
		subject=(TextView)findViewById(R.id.subject);
		content=(TextView)findViewById(R.id.content);
		// The record's text must parse as an email address, because any other parsed result type
		// makes this cast throw.
		result=(EmailAddressParsedResult) ResultParser.parseResult(record.getResult());
		back=(Button)findViewById(R.id.back);
		create=(Button)findViewById(R.id.create);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ShowEmailAddressActivity.this.finish();
			}
		});
		create.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
				// ImageActivity reads these statics, so both are set before it starts. A null
				// bitmap or an exception gives the same create_fail toast.
				ImageActivity.record=record;
				ImageActivity.code=Record.createCodeImage(record);
				if(ImageActivity.code!=null){
					startActivity(new Intent(ShowEmailAddressActivity.this,ImageActivity.class));
				}else{
					Toast.makeText(ShowEmailAddressActivity.this, ShowEmailAddressActivity.this.getResources().getString(R.string.create_fail), Toast.LENGTH_SHORT).show();;
				}
				}catch(Exception e){
					Toast.makeText(ShowEmailAddressActivity.this, ShowEmailAddressActivity.this.getResources().getString(R.string.create_fail), Toast.LENGTH_SHORT).show();
				}
			}	
		});
		copy=(LinearLayout)findViewById(R.id.copy);
		share=(LinearLayout)findViewById(R.id.share);
		send=(LinearLayout)findViewById(R.id.send);
		copy.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) ShowEmailAddressActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
				// Joined in the order address, subject, content, each as label:value separated by
				// commas. The share text below repeats this exact layout.
				cmb.setText(ShowEmailAddressActivity.this.getString(R.string.emailaddress)+":"+emailaddress.getText()+","
					+ShowEmailAddressActivity.this.getString(R.string.subject)+":"+subject.getText()+","
					+ShowEmailAddressActivity.this.getString(R.string.content)+":"+content.getText());
				Toast.makeText(ShowEmailAddressActivity.this, ShowEmailAddressActivity.this.getResources().getString(R.string.copy_alt), Toast.LENGTH_SHORT).show();;
			}
		});
		share.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					Bitmap code=Record.createCodeImage(record);
					String alt="";
					String title=ShowEmailAddressActivity.this.getString(R.string.app_name)+"-"+
							ShowEmailAddressActivity.this.getString(R.string.share)+
							ShowEmailAddressActivity.this.getString(R.string.emailaddress);
					// The alt text uses the parsed address, not the view text, so it reads "null"
					// when the parse found no address.
					alt=ShowEmailAddressActivity.this.getString(R.string.app_name)+"-"+
							ShowEmailAddressActivity.this.getString(R.string.emailaddress)+"-"+
							result.getEmailAddress();
					String text=ShowEmailAddressActivity.this.getString(R.string.emailaddress)+":"+emailaddress.getText()+","
							+ShowEmailAddressActivity.this.getString(R.string.subject)+":"+subject.getText()+","
							+ShowEmailAddressActivity.this.getString(R.string.content)+":"+content.getText();
					ShareCode shareCode=new ShareCode();
					shareCode.shareCode(ShowEmailAddressActivity.this, code, title, alt, text);
				}catch(Exception e){
					Toast.makeText(ShowEmailAddressActivity.this, ShowEmailAddressActivity.this.getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
				}
			}
		});
		send.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Extras are added only for non-empty fields, so an absent subject or body leaves
				// that extra unset on the intent.
				Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(result.getMailtoURI()));
				if (result.getEmailAddress() != null && result.getEmailAddress().length() > 0) {
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ result.getEmailAddress() });
				}
				if (result.getSubject() != null && result.getSubject().length() > 0) {
					Contents.putExtra(intent, Intent.EXTRA_SUBJECT, result.getSubject());
				}
				if (result.getBody() != null && result.getBody().length() > 0) {
					Contents.putExtra(intent, Intent.EXTRA_TEXT, result.getBody());
				}
				// The type is set after the extras, just before the intent is launched.
				intent.setType("text/plain");
		        intent.addFlags(0x00080000); // FLAG_ACTIVITY_NEW_DOCUMENT
		        ShowEmailAddressActivity.this.startActivity(intent);
			}	
		});
		// Called last, after every view field has been bound, because it writes into them.
		setEmailAddress(result);
	}
	/**
	 * 展示数据
	 */
	private void setEmailAddress(EmailAddressParsedResult result) {
		// Only a non-empty value replaces a view's text. An empty or null field leaves the view
		// unchanged, and copy and share then pick up that unchanged text.
		if(result.getEmailAddress()!=null&&result.getEmailAddress().length()>0){
			emailaddress.setText(result.getEmailAddress());
		}
		if(result.getSubject()!=null&&result.getSubject().length()>0){
			subject.setText(result.getSubject());
		}
		if(result.getBody()!=null&&result.getBody().length()>0){
			content.setText(result.getBody());
		}
	}
}
