/*
 * Lets the user browse folders, starting at /sdcard, and pick an image file, which is returned to
 * the caller as a path. Opening a folder goes through loadFiles. It starts a WebTask that builds
 * the shared files list off the UI thread. It then shows that list in a new FileAdapter and starts
 * an ImageTask, which fills in thumbnails for image rows one by one. A tap on a folder row opens
 * it. A tap on an image file ends the activity with its path. Previous opens the parent folder.
 */
package com.galnera.code;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnera.code.adapter.FileAdapter;
import com.galnera.code.item.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectImageFileActivity extends Activity{
	private LinearLayout progress,file_null;
    private AnimationDrawable animationDrawable; 
    
    private TextView path;
    private ListView fileLists;
    private Button back,previous;
    
    private FileAdapter fileAdapter;
    
    /**
     * Folder currently shown. loadFiles replaces it with each folder opened, and Previous reads
     * its parent.
     */
    private File file = new File("/sdcard");
    
	/**
	 * Shared across threads: setFiles replaces it on the listing task's background thread, and the
	 * adapter and ImageTask read it afterwards.
	 */
	private List<FileItem> files;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_image_file);
		this.progress = (LinearLayout)this.findViewById(R.id.progress_container);
		this.file_null = (LinearLayout)this.findViewById(R.id.file_null);
		this.animationDrawable = (AnimationDrawable) ((ImageView)findViewById(R.id.progress)).getBackground();
		this.back = (Button)this.findViewById(R.id.back);
		this.previous = (Button)this.findViewById(R.id.previous);
		this.path = (TextView)this.findViewById(R.id.path);
		this.fileLists = (ListView)this.findViewById(R.id.files);
		
		
		this.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes with no result set, so the caller gets no path.
				SelectImageFileActivity.this.finish();
			}
		});
		
		this.previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the filesystem root getParentFile returns null, so Previous does nothing
				// there. A parent that does not exist is skipped too.
				if(SelectImageFileActivity.this.file.getParentFile() != null) {
					if(SelectImageFileActivity.this.file.getParentFile().exists()) {
						SelectImageFileActivity.this.loadFiles(SelectImageFileActivity.this.file.getParentFile());
					}
				}
			}
		});
		
		this.fileLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked row is read from the adapter shown: a running listing has already
				// replaced files with the next folder's list.
				FileItem item = (FileItem) arg0.getItemAtPosition(arg2);
				if(item.getFile().isDirectory()) {
					loadFiles(item.getFile());
				} else {
					// A file whose name fails the check against the image string array only shows
					// a toast, and the picker stays open.
					if(FileItem.checkFileType(item.getFile().getName(), 
							getResources().getStringArray(R.array.image))) {
						Intent intent = new Intent();
						Bundle bundle=new Bundle();
						bundle.putString("path", item.getFile().getAbsolutePath());
						intent.putExtras(bundle);
						// The caller receives result code 1, with the absolute path under the
						// "path" extra.
						setResult(1, intent);
						SelectImageFileActivity.this.finish();
					} else {
						Toast.makeText(SelectImageFileActivity.this, 
								SelectImageFileActivity.this.getString(R.string.select_image_fail), 
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		this.loadFiles(this.file);
	}
	
	private void showProgress() {
    	this.progress.setVisibility(View.VISIBLE);
    	this.animationDrawable.start();
    }
    
    private void hideProgress() {
    	this.progress.setVisibility(View.GONE);
    	this.animationDrawable.stop();
    }
	
	private void loadFiles(File file) {
		// A new listing starts only when no listing is running, so a tap during a listing is
		// dropped. This keeps the field file, the path text and the list on the same folder.
		// Calling cancel on an already finished task has no effect.
		if(this.task == null || this.task.getStatus() == AsyncTask.Status.FINISHED) {
			if(this.task != null) {
				this.task.cancel(true);
			}
			// Assigned before execute because doInBackground reads this field instead of taking a
			// parameter.
			this.file = file;
			this.showProgress();
			this.path.setText(this.file.getAbsolutePath());
			this.task = new WebTask();
			this.task.execute();
		}
	}
	
	WebTask task;
	class WebTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			return SelectImageFileActivity.this.setFiles(SelectImageFileActivity.this.file);
		}
	    
	    @Override
		protected void onPostExecute(Integer result) {
	    	// setFiles returns 1 on both of its branches, so a new adapter is always built. An
	    	// unreadable folder shows as an empty list.
	    	if(result == 1) {
				SelectImageFileActivity.this.fileAdapter = new FileAdapter(SelectImageFileActivity.this, SelectImageFileActivity.this.files);
		        SelectImageFileActivity.this.fileLists.setAdapter(SelectImageFileActivity.this.fileAdapter);
		        SelectImageFileActivity.this.loadImages();
			}
	    	// The empty notice covers both an empty folder and one whose listing came back null.
	    	if(SelectImageFileActivity.this.files == null || SelectImageFileActivity.this.files.size() <= 0) {
	    		SelectImageFileActivity.this.file_null.setVisibility(View.VISIBLE);
	    	} else {
	    		SelectImageFileActivity.this.file_null.setVisibility(View.GONE);
	    	}
	    	SelectImageFileActivity.this.hideProgress();
		}
	}
	
	ImageTask imageTask;
	private void loadImages() {
		// Same guard as loadFiles: if an earlier thumbnail pass is still running, this call starts
		// none.
		if(this.imageTask == null || this.imageTask.getStatus() == AsyncTask.Status.FINISHED) {
			if(this.imageTask != null) {
				this.imageTask.cancel(true);
			}
			imageTask = new ImageTask();
			imageTask.execute();
		}
	}
	
	class ImageTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			if(SelectImageFileActivity.this.files != null) {
				// thumbnails are sized like the generic file icon
				Bitmap bitmap = BitmapFactory.decodeResource(SelectImageFileActivity.this.getResources(), R.drawable.file);
				for(int i = 0; i < SelectImageFileActivity.this.files.size(); i ++) {
					// Only rows with the image icon and no thumbnail yet are decoded, so a later
					// pass over the same list skips rows already done.
					if(SelectImageFileActivity.this.files.get(i).getIcon() == null && 
							SelectImageFileActivity.this.files.get(i).getIconId() == R.drawable.image) {
						SelectImageFileActivity.this.files.get(i).setIcon(
							FileItem.getImageThumbnail(
									SelectImageFileActivity.this.files.get(i).getFile().getAbsolutePath(), 
									bitmap.getWidth(), 
									bitmap.getHeight())
						);
					}
					// Published after every row, decoded or not. onProgressUpdate runs on the UI
					// thread and redraws the list, so thumbnails appear as they are made.
					publishProgress(new Integer[] {i});
				}
			}
			return Integer.valueOf(1);
		}
		
		@Override
		public void onProgressUpdate(Integer... values) {
			fileAdapter.notifyDataSetChanged();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			
		}
	}
	
	private int setFiles(File file) {
		SelectImageFileActivity.this.files = new ArrayList<FileItem>();
		// listFiles returns null when the path is not a directory or cannot be read. The list then
		// stays empty, and onPostExecute shows the empty notice.
		File[] files = file.listFiles();
		if(files != null) {
			for(int i = 0; i < files.length; i ++) {
				SelectImageFileActivity.this.files.add(new FileItem(SelectImageFileActivity.this, files[i]));
			}
			return Integer.valueOf(1);
		}
		return Integer.valueOf(1);
	}
}
