/*
 * Displays one scanned calendar-event record and lets the user copy it, share it, regenerate its
 * code image or pass it to a calendar app. A caller must set the static record before starting
 * this activity. onCreate parses the record into a CalendarParsedResult, binds the views and click
 * listeners, and then fills the views through setCalendar. Copy and share read back whatever text
 * the views hold, so a field that setCalendar skipped contributes the view's existing text. Save
 * builds its intent from the parsed result, not from the views.
 */
package com.galnera.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnera.code.record.Record;
import com.galnera.code.share.ShareCode;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.ResultParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日程Activity
 * */
public class ShowCalendarActivity extends Activity {
	/**
	 * Static handoff from the launching screen. onCreate reads it without a null check, so it must
	 * be set before this activity starts.
	 */
	public static Record record;
	private CalendarParsedResult result;
	/**
	 * Shows start and end as year-month-day with 24-hour time and seconds.
	 */
	DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private TextView organizer,start,end,content,attendees,geo,note;
	private Button back,create;
	private LinearLayout copy,share,save;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_calendar);
		organizer=(TextView)findViewById(R.id.organizer);
		start=(TextView)findViewById(R.id.start_calendar);
		end=(TextView)findViewById(R.id.end_calendar);
		content=(TextView)findViewById(R.id.content);
		attendees=(TextView)findViewById(R.id.attendees);
		geo=(TextView)findViewById(R.id.geo);
		note=(TextView)findViewById(R.id.note);
		// The record's text must parse as a calendar event, because any other parsed result type
		// makes this cast throw.
		result=(CalendarParsedResult) ResultParser.parseResult(record.getResult());
		back=(Button)findViewById(R.id.back);
		create=(Button)findViewById(R.id.create);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ShowCalendarActivity.this.finish();
			}
		});
		create.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
				// ImageActivity reads these two statics, so both are set before it is started so
				// that it shows this record's image.
				ImageActivity.record=record;
				ImageActivity.code=Record.createCodeImage(record);
				// A null bitmap is handled like an exception: the same create_fail toast appears
				// and no image screen opens.
				if(ImageActivity.code!=null){
					startActivity(new Intent(ShowCalendarActivity.this,ImageActivity.class));
				}else{
					Toast.makeText(ShowCalendarActivity.this, ShowCalendarActivity.this.getResources().getString(R.string.create_fail), Toast.LENGTH_SHORT).show();
				}
				}catch(Exception e){
					Toast.makeText(ShowCalendarActivity.this, ShowCalendarActivity.this.getResources().getString(R.string.create_fail), Toast.LENGTH_SHORT).show();;
				}
			}	
		});
		copy=(LinearLayout)findViewById(R.id.copy);
		share=(LinearLayout)findViewById(R.id.share);
		save=(LinearLayout)findViewById(R.id.save);
		copy.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) ShowCalendarActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
				// Fields are joined in a fixed order (start, end, content, organizer, attendees,
				// geo, note), each as label:value with commas between them. The share text below
				// uses the same layout, so a change to one should be made in both.
				cmb.setText(ShowCalendarActivity.this.getString(R.string.start_calendar)+":"+start.getText()+","
					+ShowCalendarActivity.this.getString(R.string.end_calendar)+":"+end.getText()+","
					+ShowCalendarActivity.this.getString(R.string.content)+":"+content.getText()+","
					+ShowCalendarActivity.this.getString(R.string.organizer)+":"+organizer.getText()+","
					+ShowCalendarActivity.this.getString(R.string.attendees)+":"+attendees.getText()+","
					+ShowCalendarActivity.this.getString(R.string.geo)+":"+geo.getText()+","
					+ShowCalendarActivity.this.getString(R.string.note)+":"+note.getText());
				Toast.makeText(ShowCalendarActivity.this, ShowCalendarActivity.this.getResources().getString(R.string.copy_alt), Toast.LENGTH_SHORT).show();;
			}
		});
		share.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					Bitmap code=Record.createCodeImage(record);
					String alt="";
					String title=ShowCalendarActivity.this.getString(R.string.app_name)+"-"+
							ShowCalendarActivity.this.getString(R.string.share)+
							ShowCalendarActivity.this.getString(R.string.calendar);
					// The summary is concatenated directly, so a null summary appears as the text
					// "null" in the alt string.
					alt=ShowCalendarActivity.this.getString(R.string.app_name)+"-"+
							ShowCalendarActivity.this.getString(R.string.calendar)+"-"+
							result.getSummary();
					String text=ShowCalendarActivity.this.getString(R.string.start_calendar)+":"+start.getText()+","
							+ShowCalendarActivity.this.getString(R.string.end_calendar)+":"+end.getText()+","
							+ShowCalendarActivity.this.getString(R.string.content)+":"+content.getText()+","
							+ShowCalendarActivity.this.getString(R.string.organizer)+":"+organizer.getText()+","
							+ShowCalendarActivity.this.getString(R.string.attendees)+":"+attendees.getText()+","
							+ShowCalendarActivity.this.getString(R.string.geo)+":"+geo.getText()+","
							+ShowCalendarActivity.this.getString(R.string.note)+":"+note.getText();
					// Any exception from image creation, string building or ShareCode ends in the
					// share_fail toast.
					ShareCode shareCode=new ShareCode();
					shareCode.shareCode(ShowCalendarActivity.this, code, title, alt, text);
				}catch(Exception e){
					Toast.makeText(ShowCalendarActivity.this, ShowCalendarActivity.this.getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
				}

			}
		});
		save.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setType("vnd.android.cursor.item/event");
				// Begin time is passed as epoch milliseconds and needs a start date in the parsed
				// result.
				long start = result.getStart().getTime();
				intent.putExtra("beginTime", start);
				boolean allDay = result.isStartAllDay();
				if (allDay) {
					intent.putExtra("allDay", true);
				}
				Date end = result.getEnd();
				// Without an end date, an all-day event lasts one day from its start and any other
				// event has zero length. For example, an all-day start of 1,000 ms gives 1,000 +
				// 86,400,000 = 86,401,000, and a timed start of 1,000 gives 1,000.
				long endMilliseconds = end == null ? allDay ? start + 24 * 60 * 60
						* 1000 : start : end.getTime();
				intent.putExtra("endTime", endMilliseconds);
				intent.putExtra("title", result.getSummary());
				// A missing location becomes an empty string rather than a null extra.
				intent.putExtra("eventLocation", result.getLocation() == null ? ""
						: result.getLocation());
				String description = result.getDescription();
				String organizer = result.getOrganizer();
				// The organizer follows the description on a new line, or stands alone when there
				// is no description. For example, description "Lunch" and organizer "Ann" give
				// "Lunch\nAnn".
				if (organizer != null) {
					description = description == null ? organizer : description + '\n'
							+ organizer;
				}
				intent.putExtra("description", description);
				// Attendees are passed as an email array only when the parsed result has them.
				if(result.getAttendees() != null) {
					intent.putExtra(Intent.EXTRA_EMAIL, result.getAttendees());
				}
				// ACTION_INSERT is tried first. If starting it throws, the same intent with all
				// its extras is retried as ACTION_EDIT, and only if that also throws does the
				// calendar_fail toast appear.
				try{
		            intent.addFlags(0x00080000); // FLAG_ACTIVITY_NEW_DOCUMENT
					ShowCalendarActivity.this.startActivity(intent);
				}catch(Exception e1){
					try{
						intent.setAction(Intent.ACTION_EDIT);
			            intent.addFlags(0x00080000); // FLAG_ACTIVITY_NEW_DOCUMENT
						ShowCalendarActivity.this.startActivity(intent);
					}catch(Exception e2){
						Toast.makeText(ShowCalendarActivity.this,
								ShowCalendarActivity.this.getString(R.string.calendar_fail),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Runs after all views are bound, because setCalendar writes into those fields.
		setCalendar(result);
	}
	/**
	 * 展示数据
	 */
	private void setCalendar(CalendarParsedResult result) {
		// Each view is written only when its value is present (and non-empty for strings).
		// Otherwise it keeps the text it already had.
		if(result.getStart()!=null){
			start.setText(f.format(result.getStart()));
		}
		if(result.getEnd()!=null){
			end.setText(f.format(result.getEnd()));
		}
		if(result.getSummary()!=null&&result.getSummary().length()>0){
			content.setText(result.getSummary());
		}
		if(result.getDescription()!=null&&result.getDescription().length()>0){
			note.setText(result.getDescription());
		}
		if(result.getOrganizer()!=null&&result.getOrganizer().length()>0){
			organizer.setText(result.getOrganizer());
		}
		if(result.getAttendees()!=null&&result.getAttendees().length>0){
			// Attendees are joined one per line, for example ["a","b","c"] becomes "a\nb\nc". The
			// non-empty check above ensures index 0 exists.
			String att=result.getAttendees()[0];
			for(int i=1;i<result.getAttendees().length;i++){
				att+="\n";
				att+=result.getAttendees()[i];
			}
			attendees.setText(att);
		}
		if(result.getLocation()!=null&&result.getLocation().length()>0){
			geo.setText(result.getLocation());
		}
	}
}
