/*
 * Shows the saved scan records in a list, filtered by one of twelve format entries in a side list,
 * and lets the user open, select and delete them. Picking a format calls loadRecords, which sets
 * the title and starts a RecordTask. That task's background step, setRecords, fills the shared
 * records list from Record.getRecords, and its UI step builds a new RecordAdapter over that list.
 * Edit mode, entered by the edit button or a long press, shows the select-all and delete buttons.
 * DeleteTask removes the checked records from storage and from the adapter, then leaves edit mode,
 * and tapping a record outside edit mode hands it to a per-type viewer activity through that
 * activity's static record field.
 */
package com.galnera.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnera.code.adapter.FormatAdapter;
import com.galnera.code.adapter.RecordAdapter;
import com.galnera.code.record.Format;
import com.galnera.code.record.Record;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.result.ParsedResultType;

import java.util.ArrayList;
import java.util.List;

/**
 * Record Activity
 * 
 */
public class RecordActivity extends Activity {

	private ListView recordLists;
	private ListView formatLists;
	private LinearLayout progress;
	/**
	 * Frame animation taken from the progress image's background; it is started and stopped
	 * together with the progress container's visibility.
	 */
	private AnimationDrawable animationDrawable;
	private LinearLayout record_null;
	private Button back, delete, edit, all;
	private TextView title;
	/**
	 * Records of the current format. setRecords writes this on the RecordTask worker thread,
	 * onPostExecute hands it to a new RecordAdapter, and the click handlers and DeleteTask read
	 * it.
	 */
	private List<Record> records;
	private RecordAdapter recordAdapter;
	private FormatAdapter formatAdapter;
	/**
	 * Current load. It is null only until the loadRecords call in onCreate, so the record list
	 * listeners, which are set after that call, read its status without a null check.
	 */
	RecordTask task;
	DeleteTask deleteTask;
	/**
	 * True when the select-all button reads select none, that is after it has checked every row.
	 * It is reset to false whenever edit mode changes or a load starts.
	 */
	private boolean isSelected = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.record);

		progress = (LinearLayout) findViewById(R.id.progress_container);
		animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.progress))
				.getBackground();

		record_null = (LinearLayout) findViewById(R.id.record_null);

		back = (Button) findViewById(R.id.back);
		delete = (Button) findViewById(R.id.delete);
		title = (TextView) findViewById(R.id.title);
		edit = (Button) findViewById(R.id.edit);
		all = (Button) findViewById(R.id.all);
		formatLists = (ListView) findViewById(R.id.formats);
		recordLists = (ListView) findViewById(R.id.records);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In edit mode, Back leaves edit mode instead of closing the screen. onKeyDown
				// applies the same rule to the hardware key. Before the first load ends there is no
				// adapter, and Back closes the screen.
				if (recordAdapter != null && recordAdapter.isEdit()) {
					editRecords();
				} else {
					finish();
				}
			}

		});

		edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Like select all and delete, edit waits for the first load's adapter.
				if (recordAdapter != null) {
					editRecords();
				}
			}

		});

		all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (recordAdapter != null) {
					isSelected = !isSelected;
					if (isSelected) {
						all.setText(getResources()
								.getString(R.string.selete_none));
					} else {
						all.setText(getResources()
								.getString(R.string.selete_all));
					}
					// The label names the action the next tap will take, while setAllChecked
					// applies the current choice to every row of the adapter.
					recordAdapter.setAllChecked(isSelected);
				}
			}

		});

		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (recordAdapter != null) {
					if (recordAdapter.hasSelected()) {
						LayoutInflater layoutInflater = getLayoutInflater();
						final View layout = layoutInflater.inflate(
								R.layout.dialog, null);

						LinearLayout l = (LinearLayout) layout
								.findViewById(R.id.dialog);

						// The dialog width is three quarters of the screen width, capped at 640. A
						// 720-wide display gives 540, and a 1080-wide one gives 810, which is
						// capped to 640.
						l.setMinimumWidth(Math
								.min(640,
										getWindowManager().getDefaultDisplay()
												.getWidth() * 3 / 4));

						final AlertDialog alert = new AlertDialog.Builder(
								RecordActivity.this).create();
						alert.setCanceledOnTouchOutside(true);
						// The custom layout is set on the window after show(), since AlertDialog
						// installs its own content when it is first shown and would replace a
						// layout set earlier.
						alert.show();
						Window win = alert.getWindow();
						win.setContentView(layout);
						Button sure = (Button) win.findViewById(R.id.sure);
						TextView title = (TextView) win
								.findViewById(R.id.title);
						title.setText(getResources().getString(
								R.string.delete_title));
						sure.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Deletion starts before the dialog closes. deleteRecords drops
								// the request if an earlier delete is still running.
								deleteRecords();
								alert.cancel();
							}

						});

						Button cancel = (Button) win.findViewById(R.id.cancel);

						cancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								alert.cancel();
							}

						});

					} else {
						// With nothing checked, no dialog opens and a short toast says so instead.
						Toast.makeText(
								RecordActivity.this,
								getResources().getString(R.string.delete_null),
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		});

		// List order fixes the positions passed to setSelectedIndex. loadRecords and setRecords
		// choose the title and the filter by each entry's icon, not by position, so they stay in
		// step only while every icon here is matched there.
		List<Format> formats = new ArrayList<Format>();
		formats.add(new Format(R.drawable.all, getResources().getString(
				R.string.all)));
		formats.add(new Format(R.drawable.text, getResources().getString(
				R.string.text)));
		formats.add(new Format(R.drawable.url, getResources().getString(
				R.string.url)));
		formats.add(new Format(R.drawable.product, getResources().getString(
				R.string.product)));
		formats.add(new Format(R.drawable.isbn, getResources().getString(
				R.string.isbn)));
		formats.add(new Format(R.drawable.addressbook, getResources()
				.getString(R.string.addressbook)));
		formats.add(new Format(R.drawable.sms, getResources().getString(
				R.string.sms)));
		formats.add(new Format(R.drawable.wifi, getResources().getString(
				R.string.wifi)));
		formats.add(new Format(R.drawable.tel, getResources().getString(
				R.string.tel)));
		formats.add(new Format(R.drawable.emailaddress, getResources()
				.getString(R.string.emailaddress)));
		formats.add(new Format(R.drawable.geo, getResources().getString(
				R.string.geo)));
		formats.add(new Format(R.drawable.calendar, getResources().getString(
				R.string.calendar)));

		formatAdapter = new FormatAdapter(this, formats);
		formatLists.setAdapter(formatAdapter);

		formatLists.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap while a load runs is dropped whole, so the highlighted format stays the
				// one whose records are loading.
				if (task == null || task.getStatus() == Status.FINISHED) {
					formatAdapter.setSelectedIndex(position);
					loadRecords();
				}
			}

		});

		// First load, made before the record list listeners are set. It leaves task non-null,
		// which those listeners depend on.
		loadRecords();

		recordLists.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int p, long id) {
				// Taps are ignored in edit mode, so tapping only changes checked state there. They
				// are ignored while a load runs too, as it has already replaced records.
				if (recordAdapter != null && !recordAdapter.isEdit() && task.getStatus() == Status.FINISHED) {
					// Types are compared as ParsedResultType names. Each branch stores the record
					// in the target activity's static record field before starting it, so the
					// viewer reads it from there. PRODUCT splits on barcode format, with
					// RSS_EXPANDED going to its own viewer, and TEXT or any type not listed falls
					// through to ShowTextActivity.
					if (records.get(p).getType()
							.equals(ParsedResultType.ISBN.toString())) {
						ShowIsbnActivity.record = records.get(p);
						startActivity(new Intent(RecordActivity.this,
								ShowIsbnActivity.class));
					} else if (records.get(p).getType()
							.equals(ParsedResultType.URI.toString())) {
						ShowUrlActivity.record = records.get(p);
						startActivity(new Intent(RecordActivity.this,
								ShowUrlActivity.class));
					} else if (records.get(p).getType()
							.equals(ParsedResultType.PRODUCT.toString())) {
						if (records.get(p).getResult().getBarcodeFormat() == BarcodeFormat.RSS_EXPANDED) {
							ShowExpandedProductActivity.record = records.get(p);
							startActivity(new Intent(RecordActivity.this,
									ShowExpandedProductActivity.class));
						} else {
							ShowProductActivity.record = records.get(p);
							startActivity(new Intent(RecordActivity.this,
									ShowProductActivity.class));
						}
					} else if (records.get(p).getType()
							.equals(ParsedResultType.SMS.toString())) {
						ShowSmsActivity.record = records.get(p);
						startActivity(new Intent(RecordActivity.this,
								ShowSmsActivity.class));
					} else if (records.get(p).getType()
							.equals(ParsedResultType.WIFI.toString())) {
						ShowWifiActivity.record = records.get(p);
						startActivity(new Intent(RecordActivity.this,
								ShowWifiActivity.class));
					} else if (records.get(p).getType()
							.equals(ParsedResultType.TEL.toString())) {
						ShowTelActivity.record = records.get(p);
						startActivity(new Intent(RecordActivity.this,
								ShowTelActivity.class));
					} else if (records.get(p).getType()
							.equals(ParsedResultType.EMAIL_ADDRESS.toString())) {
						ShowEmailAddressActivity.record = records.get(p);
						startActivity(new Intent(RecordActivity.this,
								ShowEmailAddressActivity.class));
					} else if (records.get(p).getType()
							.equals(ParsedResultType.GEO.toString())) {
						ShowGeoActivity.record = records.get(p);
						startActivity(new Intent(RecordActivity.this,
								ShowGeoActivity.class));
					} else if (records.get(p).getType()
							.equals(ParsedResultType.CALENDAR.toString())) {
						ShowCalendarActivity.record = records.get(p);
						startActivity(new Intent(RecordActivity.this,
								ShowCalendarActivity.class));
					} else if (records.get(p).getType()
							.equals(ParsedResultType.ADDRESSBOOK.toString())) {
						ShowAddressBookActivity.record = records.get(p);
						startActivity(new Intent(RecordActivity.this,
								ShowAddressBookActivity.class));
					} else {
						ShowTextActivity.record = records.get(p);
						startActivity(new Intent(RecordActivity.this,
								ShowTextActivity.class));
					}
				}
			}
		});

		recordLists.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int p,
					long id) {
				// Marks the pressed row, then toggles edit mode. If edit mode is already on, this
				// turns it off. Returning false leaves the event unconsumed, and any click that
				// follows falls into the edit-mode check above. Nothing happens while a load runs.
				if (task.getStatus() == Status.FINISHED) {
					records.get(p).setSelected(true);
					editRecords();
				}
				return false;
			}

		});

	}

	/**
	 * Shows the loading overlay. It is called as each load or delete starts and is undone by
	 * hideProgress in that task's onPostExecute.
	 */
	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}

	private void hideProgress() {
		progress.setVisibility(View.GONE);
		animationDrawable.stop();
	}

	/**
	 * Toggles edit mode on the adapter and swaps the toolbar to match. Entering hides edit and
	 * shows select-all and delete, with select-all reset to its select-all label, and leaving
	 * hides them again. Callers must make sure recordAdapter is non-null first.
	 */
	private void editRecords() {
		if (!recordAdapter.isEdit()) {
			edit.setVisibility(View.GONE);
			isSelected = false;
			all.setText(getResources().getString(R.string.selete_all));
			all.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
			recordAdapter.setEdit(true);
		} else {
			delete.setVisibility(View.GONE);
			isSelected = false;
			all.setVisibility(View.GONE);
			edit.setVisibility(View.VISIBLE);
			recordAdapter.setEdit(false);
		}
	}

	private void loadRecords() {
		// A new load starts only when there is no earlier load or the earlier one has finished.
		// Format taps made while a load is running are ignored, and the selection stays.
		if (task == null || task.getStatus() == Status.FINISHED) {
			isSelected = false;
			all.setText(getResources().getString(R.string.selete_all));
			all.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
			edit.setVisibility(View.VISIBLE);
			// The title is the format's name followed by the _record suffix, or the plain record
			// string for the all entry, chosen by the selected entry's icon.
			if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.all) {
				title.setText(getString(R.string.record));
			} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.url) {
				title.setText(getString(R.string.url)
						+ getString(R.string._record));
			} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.product) {
				title.setText(getString(R.string.product)
						+ getString(R.string._record));
			} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.isbn) {
				title.setText(getString(R.string.isbn)
						+ getString(R.string._record));
			} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.addressbook) {
				title.setText(getString(R.string.addressbook)
						+ getString(R.string._record));
			} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.sms) {
				title.setText(getString(R.string.sms)
						+ getString(R.string._record));
			} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.wifi) {
				title.setText(getString(R.string.wifi)
						+ getString(R.string._record));
			} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.tel) {
				title.setText(getString(R.string.tel)
						+ getString(R.string._record));
			} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.emailaddress) {
				title.setText(getString(R.string.emailaddress)
						+ getString(R.string._record));
			} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.geo) {
				title.setText(getString(R.string.geo)
						+ getString(R.string._record));
			} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.calendar) {
				title.setText(getString(R.string.calendar)
						+ getString(R.string._record));
			} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.text) {
				title.setText(getString(R.string.text)
						+ getString(R.string._record));
			}
			if (task != null){
				task.cancel(true);
			}
			// Progress shows before the task starts, and RecordTask.onPostExecute hides it again.
			showProgress();
			task = new RecordTask();
			task.execute();
		}
	}

	private void deleteRecords() {
		// Same guard as loadRecords: a delete requested while one is running is dropped.
		if (deleteTask == null || deleteTask.getStatus() == Status.FINISHED) {
			if (deleteTask != null){
				deleteTask.cancel(true);
			}
			showProgress();
			deleteTask = new DeleteTask();
			deleteTask.execute();
		}
	}

	/**
	 * Runs on the RecordTask worker thread. With the all icon it loads every record, and otherwise
	 * only records whose stored type is the matching ParsedResultType name. If no icon matches,
	 * records keeps its previous contents. A null result becomes an empty list, so later size
	 * checks and adapters never see null. It returns 1 on every path, which onPostExecute treats
	 * as success.
	 */
	private int setRecords() {
		if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.all) {
			records = Record.getRecords(RecordActivity.this);
		} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.url) {
			records = Record.getRecords(RecordActivity.this,
					ParsedResultType.URI.toString());
		} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.product) {
			records = Record.getRecords(RecordActivity.this,
					ParsedResultType.PRODUCT.toString());
		} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.isbn) {
			records = Record.getRecords(RecordActivity.this,
					ParsedResultType.ISBN.toString());
		} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.addressbook) {
			records = Record.getRecords(RecordActivity.this,
					ParsedResultType.ADDRESSBOOK.toString());
		} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.sms) {
			records = Record.getRecords(RecordActivity.this,
					ParsedResultType.SMS.toString());
		} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.wifi) {
			records = Record.getRecords(RecordActivity.this,
					ParsedResultType.WIFI.toString());
		} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.tel) {
			records = Record.getRecords(RecordActivity.this,
					ParsedResultType.TEL.toString());
		} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.emailaddress) {
			records = Record.getRecords(RecordActivity.this,
					ParsedResultType.EMAIL_ADDRESS.toString());
		} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.geo) {
			records = Record.getRecords(RecordActivity.this,
					ParsedResultType.GEO.toString());
		} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.calendar) {
			records = Record.getRecords(RecordActivity.this,
					ParsedResultType.CALENDAR.toString());
		} else if (formatAdapter.getSelectedFormat().getIcon() == R.drawable.text) {
			records = Record.getRecords(RecordActivity.this,
					ParsedResultType.TEXT.toString());
		}

		if (records == null) {
			records = new ArrayList<Record>();
		}
		return 1;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware Back key follows the same rule as the back button: leave edit mode if it is
		// on, else close. The method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (recordAdapter != null && recordAdapter.isEdit()) {
				editRecords();
			} else {
				finish();
			}
		}
		return false;
	}

	/**
	 * Loads records off the UI thread. onPostExecute runs on the UI thread, so the adapter and
	 * list views are only touched there.
	 */
	class RecordTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			return setRecords();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				// Each load builds a fresh adapter, and loadRecords has already reset the toolbar
				// to the non-edit layout. The empty-state view shows when the loaded list has no
				// rows.
				recordAdapter = new RecordAdapter(RecordActivity.this, records);
				recordLists.setAdapter(recordAdapter);
				if (records != null && records.size() > 0)
					record_null.setVisibility(View.GONE);
				else
					record_null.setVisibility(View.VISIBLE);
			}
			hideProgress();
		}

	}

	/**
	 * Deletes the checked records on a worker thread and removes each one from the adapter through
	 * progress updates on the UI thread.
	 */
	class DeleteTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			if (recordAdapter != null && records != null) {
				// Walks from the last index down, so each published index is smaller than every
				// one published before it. Removing rows by position in that order never shifts a
				// row that is still to be removed. With rows 1 and 3 checked out of 5, row 3 goes
				// first and row 1 is still at index 1. Going upward, removing row 1 first would
				// move the old row 3 to index 2.
				for (int i = records.size() - 1; i >= 0; i--) {
					if (records.get(i).isSelected()) {
						Record.deleteRecord(RecordActivity.this, records.get(i)
								.getId());
						// Each deleted index goes to onProgressUpdate on the UI thread, which
						// drops that row from the adapter.
						this.publishProgress(i);
					}
				}
				return 1;
			}
			// Reached only when no load has produced an adapter yet or records is null.
			// onPostExecute then shows the delete-failed toast.
			return 0;
		}

		@Override
		public void onProgressUpdate(Integer... value) {
			if (recordAdapter != null) {
				recordAdapter.deleteItemAt(value[0]);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				if (recordAdapter != null) {
					// Refreshes the list after all the per-row removals, then updates the
					// empty-state view from the remaining records.
					recordAdapter.notifyDataSetChanged();
				}
				if (records != null && records.size() > 0)
					record_null.setVisibility(View.GONE);
				else
					record_null.setVisibility(View.VISIBLE);
				// The delete button is shown only in edit mode, so this toggle leaves edit mode
				// after a successful delete.
				editRecords();
			} else {
				Toast.makeText(
						RecordActivity.this,
						getResources().getString(R.string.delete_fail),
						Toast.LENGTH_SHORT).show();
			}
			hideProgress();
		}

	}

}
