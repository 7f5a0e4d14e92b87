/*
 * Lets the user browse folders, starting at /sdcard, and choose a .png file name in the current
 * folder, then hands that path back to the caller. A listing task builds the entry list off the
 * main thread. It then installs a fresh adapter and starts a second task that fills in image and
 * video thumbnails, refreshing the list after each entry. Both tasks share the files list and the
 * current folder, and each listing replaces them. A new listing or thumbnail pass starts only when
 * no earlier one of the same kind is still pending or running.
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
import android.provider.MediaStore.Video.Thumbnails;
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

public class ImageFileActivity extends Activity {
	private LinearLayout progress;
	private LinearLayout file_null;
	private AnimationDrawable animationDrawable;
	private Button back;
	private EditText name;
	private Button previous;
	private Button save;
	private List<FileItem> files;
	private FileAdapter fileAdapter;
	private TextView path;
	private ListView fileLists;
	/**
	 * Current folder. It is reassigned only in loadFiles, so the save path and the path label
	 * follow the last folder whose listing was started.
	 */
	private File file = new File("/sdcard");
	WebTask task;
	ImageTask imageTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_file);
		progress = (LinearLayout) findViewById(R.id.progress_container);
		file_null = (LinearLayout) findViewById(R.id.file_null);
		ImageView imageView = (ImageView) findViewById(R.id.progress);
		animationDrawable = (AnimationDrawable) imageView.getBackground();
		back = (Button) findViewById(R.id.back);
		previous = (Button) findViewById(R.id.previous);
		path = (TextView) findViewById(R.id.path);
		name = (EditText) findViewById(R.id.name);
		// The default name is the current time as fourteen digits (year, month, day, hour, minute,
		// second). The cursor is placed after it so the user can append to it.
		DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		name.setText(formatter.format(new Date()));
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
				// At the filesystem root the parent is null, so the tap does nothing. While a
				// listing is still running, loadFiles also ignores the request.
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
					// For example, in folder /sdcard/Pictures with name sketch, the path is
					// /sdcard/Pictures/sketch.png. Nothing is written here; only the path is
					// returned.
					final String path = file.getAbsolutePath() + "/"
							+ name.getText().toString() + ".png";
					File iFile = new File(path);
					if (!iFile.exists()) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("path", path);
						intent.putExtras(bundle);
						// The caller receives result code 1 with the path under the key "path".
						// This is the same whether the name is new or an existing file is
						// confirmed in the dialog below.
						setResult(1, intent);
						finish();
					} else {
						// Ask before overwriting an existing file
						View dialogView = getLayoutInflater().inflate(
								R.layout.dialog, null);
						final AlertDialog alert = new AlertDialog.Builder(
								ImageFileActivity.this).create();
						alert.show();
						Window win = alert.getWindow();
						alert.setCanceledOnTouchOutside(true);
						win.setContentView(dialogView);
						Button sure = (Button) win.findViewById(R.id.sure);
						TextView title = (TextView) win.findViewById(R.id.title);
						title.setText(getString(R.string.exist_file));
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
					Toast.makeText(ImageFileActivity.this,
							getString(R.string.image_name_null),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		fileLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only folders open on tap; tapping a file does nothing. The row comes from the list
				// shown, as a running listing already replaces files.
				FileItem item = (FileItem) parent.getItemAtPosition(position);
				if (item.getFile().isDirectory())
					loadFiles(item.getFile());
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

	private void loadFiles(File f) {

		// A call made while a listing is still pending or running is dropped, so file and the path
		// label do not change in the middle of a listing.
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
			if (task != null)
				task.cancel(true);
			// The folder is stored before the task starts because doInBackground reads this field
			// rather than taking it as an argument.
			this.file = f;
			showProgress();
			path.setText(file.getAbsolutePath());
			task = new WebTask();
			task.execute();
		}

	}

	private void loadImages() {

		// This follows the same rule as loadFiles: if a thumbnail pass is still running, it keeps
		// going and the new request is dropped.
		if (imageTask == null
				|| imageTask.getStatus() == AsyncTask.Status.FINISHED) {
			if (imageTask != null)
				imageTask.cancel(true);
			imageTask = new ImageTask();
			imageTask.execute();
		}

	}

	/** Builds thumbnails for image and video entries, sized like the default file icon. */
	class ImageTask extends AsyncTask<Void, Integer, Integer> {
		/**
		 * Only entries whose icon is still null and whose icon id marks them as image or video get
		 * a thumbnail. Each thumbnail is sized to the width and height of the default file
		 * drawable, and all other entries are left unchanged.
		 */
		@Override
		protected Integer doInBackground(Void... voids) {
			if (files != null) {
				Bitmap defaultbm = BitmapFactory.decodeResource(
						getResources(), R.drawable.file);
				for (int i = 0; i < files.size(); i++) {
					if (files.get(i).getIcon() == null
							&& files.get(i).getIconId() == R.drawable.image)
						files.get(i).setIcon(
								FileItem.getImageThumbnail(files.get(i)
										.getFile().getAbsolutePath(),
										defaultbm.getWidth(),
										defaultbm.getHeight()));
					else if (files.get(i).getIcon() == null
							&& files.get(i).getIconId() == R.drawable.video)
						files.get(i).setIcon(
								FileItem.getVideoThumbnail(files.get(i)
										.getFile().getAbsolutePath(),
										defaultbm.getWidth(),
										defaultbm.getHeight(), Thumbnails.MICRO_KIND));
					// Progress is published after every entry, thumbnail or not, so the list
					// redraws row by row as icons arrive.
					publishProgress(i);
				}
			}
			return 1;
		}

		@Override
		public void onProgressUpdate(Integer... value) {
			// This runs on the main thread. fileAdapter has already been set by the listing task
			// before this pass was started.
			fileAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Integer value) {
		}

	}

	class WebTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... voids) {

			return setFiles(file);
		}

		@Override
		protected void onPostExecute(Integer value) {
			// setFiles returns 1 on both branches, so a new adapter is always installed, and it is
			// empty when the folder could not be listed.
			if (value == 1) {
				fileAdapter = new FileAdapter(ImageFileActivity.this, files);
				fileLists.setAdapter(fileAdapter);
				loadImages();
			}
			// The empty-folder notice is shown whenever the listing produced no entries, including
			// when the folder could not be read.
			if (files != null && files.size() > 0)
				file_null.setVisibility(View.GONE);
			else
				file_null.setVisibility(View.VISIBLE);
			hideProgress();
		}

	}

	private int setFiles(File file) {
		files = new ArrayList<FileItem>();
		// listFiles gives null when the path is not a directory or cannot be read, and in that
		// case files stays an empty list.
		File[] fs = file.listFiles();
		if (fs != null) {
			for (int i = 0; i < fs.length; i++) {
				files.add(new FileItem(ImageFileActivity.this, fs[i]));
			}
		} else
			return 1;
		return 1;
	}

}
