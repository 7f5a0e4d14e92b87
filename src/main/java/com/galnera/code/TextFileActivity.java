/*
 * Lets the user pick a folder on external storage and a name for a new text file, then returns the
 * chosen .txt path to the caller as a result. Browsing starts at /sdcard. loadFiles records the
 * current folder and starts WebTask, which lists it on a background thread into the shared files
 * list; when done, it builds the adapter and starts ImageTask to fill thumbnails for image and
 * video rows. The file field holds the current folder and is read by the background listing, the
 * previous button and save.
 */
package com.galnera.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnera.code.adapter.FileAdapter;
import com.galnera.code.item.FileItem;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TextFileActivity extends Activity {
	private Button back, previous;
	/**
	 * Current folder; loadFiles replaces it before each listing, and save uses it to build the
	 * target path.
	 */
	private File file = new File("/sdcard");
	private TextView path;
	private LinearLayout progress;
	private LinearLayout file_null;
	private AnimationDrawable animationDrawable;
	private List<FileItem> files;
	private FileAdapter fileAdapter;
	private ListView fileLists;
	WebTask task;
	ImageTask imageTask;
	private EditText name;
	private Button save;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_file);
		progress = (LinearLayout) findViewById(R.id.progress_container);
		file_null = (LinearLayout) findViewById(R.id.file_null);
		ImageView start = (ImageView) findViewById(R.id.progress);
		animationDrawable = (AnimationDrawable) start.getBackground();
		back = (Button) findViewById(R.id.back);
		previous = (Button) findViewById(R.id.previous);
		path = (TextView) findViewById(R.id.path);
		name = (EditText) findViewById(R.id.name);
		// The default name is the current time as 14 digits in year-to-second order; the cursor
		// goes after it so typing appends.
		DateFormat nowdate = new SimpleDateFormat("yyyyMMddHHmmss");
		name.setText(nowdate.format(new Date()));
		name.setSelection(name.length());
		save = (Button) findViewById(R.id.save);
		fileLists = (ListView) findViewById(R.id.files);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At the root getParentFile returns null, so the button does nothing there.
				if (file.getParentFile() != null
						&& file.getParentFile().exists()) {
					loadFiles(file.getParentFile());
				}
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (name.getText() != null && name.getText().length() > 0) {
					final String path = file.getAbsolutePath() + "/"
							+ name.getText().toString() + ".txt";
					File newFile = new File(path);
					if (!newFile.exists()) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("path", path);
						intent.putExtras(bundle);
						// The caller receives the choice as result code 1 with the path under the
						// key path.
						setResult(1, intent);
						finish();
					} else {
						View dialog = getLayoutInflater().inflate(R.layout.dialog, null);
						final AlertDialog alert = new AlertDialog.Builder(TextFileActivity.this).create();
						// The window content is swapped only after show(), once the dialog has
						// built its own layout, so the custom layout replaces it.
						alert.show();
						Window win = alert.getWindow();
						alert.setCanceledOnTouchOutside(true);
						win.setContentView(dialog);
						Button sure = (Button) win.findViewById(R.id.sure);
						TextView title = (TextView) win.findViewById(R.id.title);
						title.setText(getString(R.string.exist_file));
						// Confirming returns the same existing path with the same result code;
						// cancel just closes the dialog and keeps the activity open.
						sure.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("path", path);
								intent.putExtras(bundle);
								setResult(1, intent);
								finish();
							}
						});
						Button cancel = (Button) win.findViewById(R.id.cancel);
						cancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alert.cancel();

							}
						});
					}
				} else {
					Toast.makeText(
							TextFileActivity.this,
							getString(R.string.file_name_null),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		fileLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row comes from the list shown, as a running listing already replaces files.
				FileItem item = (FileItem) arg0.getItemAtPosition(arg2);
				if (item.getFile().isDirectory()) {
					loadFiles(item.getFile());
				}
			}
		});
		loadFiles(file);
	}

	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}

	private void hideProgress() {
		progress.setVisibility(View.GONE);
		animationDrawable.stop();
	}

	private void loadFiles(File file) {
		// A call made while a listing is still running is ignored, so fast taps cannot start two
		// tasks writing the same list.
		if (task == null
				|| task.getStatus() == AsyncTask.Status.FINISHED) {
			if (task != null)
				task.cancel(true);
			// The folder is stored before the task starts because doInBackground reads this field
			// rather than a parameter.
			this.file = file;
			showProgress();
			path.setText(this.file.getAbsolutePath());
			task = new WebTask();
			task.execute();
		}
	}

	class WebTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... arg0) {
			return setFiles(file);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread: a new adapter is built over the freshly listed files, and the
			// empty-folder view shows when the list is null or empty.
			if (result == 1) {
				fileAdapter = new FileAdapter(TextFileActivity.this, files);
				fileLists.setAdapter(fileAdapter);
				loadImages();
			}
			if (!(files != null && files.size() > 0)) {
				file_null.setVisibility(View.VISIBLE);
			} else {
				file_null.setVisibility(View.GONE);
			}
			hideProgress();
		}

	}

	private void loadImages() {
		if (imageTask == null
				|| imageTask.getStatus() == AsyncTask.Status.FINISHED) {
			if (imageTask != null)
				imageTask.cancel(true);
			imageTask = new ImageTask();
			imageTask.execute();
		}
	}

	class ImageTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... arg0) {
			// Thumbnails are scaled to the size of the default file icon, and rows that already
			// have an icon are skipped.
			if (files != null) {
				Bitmap icon = BitmapFactory.decodeResource(getResources(),
						R.drawable.file);
				for (int i = 0; i < files.size(); i++) {
					if (files.get(i).getIcon() == null
							&& files.get(i).getIconId() == R.drawable.image) {
						files.get(i).setIcon(
								FileItem.getImageThumbnail(files.get(i)
										.getFile().getAbsolutePath(), icon
										.getWidth(), icon.getHeight()));
					} else if (files.get(i).getIcon() == null
							&& files.get(i).getIconId() == R.drawable.video) {
						files.get(i).setIcon(
								FileItem.getVideoThumbnail(files.get(i)
										.getFile().getAbsolutePath(), icon
										.getWidth(), icon.getHeight(),
										MediaStore.Video.Thumbnails.MICRO_KIND));
					}
					// Each step triggers onProgressUpdate on the UI thread, so the list redraws as
					// each row is processed, not only at the end.
					publishProgress(i);
				}
			}
			return 1;
		}

		@Override
		public void onProgressUpdate(Integer... vals) {
			fileAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Integer result) {

		}
	}

	private int setFiles(File file) {
		// A fresh list replaces the old one; when listFiles returns null, as for an unreadable
		// folder, the list stays empty and 1 is still returned.
		files = new ArrayList<FileItem>();
		File[] file_arry = file.listFiles();
		if (file_arry != null) {
			for (int i = 0; i < file_arry.length; i++) {
				files.add(new FileItem(this, file_arry[i]));
			}
			return 1;
		}
		return 1;
	}
}
