package com.oblalor.speedgcn.custom.ui.gallery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.StaticString;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Picks pictures and/or videos from the device's media store, shown newest first in a three-column
 * grid.
 * <p>
 * Extras read: MediaChooserConstants.CHOOSE_TYPE (CHOOSE_SINGLE: a tap picks; CHOOSE_MULTIPLE:
 * taps tick pictures and the Done menu item picks the ticked ones), MediaChooserConstants
 * .GALLERY_TYPE (all media, pictures only or videos only), "className" (the caller's simple class
 * name) and "imagePathList" (pictures the caller already holds; they start ticked).
 * <p>
 * The pick is not returned through onActivityResult: it is broadcast inside the app as
 * StaticString.ACTION_CUSTOM_GALLERY_SELECTED, and each screen acts only on the broadcast whose
 * "className" is its own. Extras sent: "className"; "isVideo"; "imagePathList" (the picked
 * paths; for a video, its path alone); "mRemovedImageList" (pictures from the caller's list that
 * were unticked, never null); and for a video "videoPath" and "videoDuration" (milliseconds, as
 * a string). A tap on a video always picks that video alone. Back or Up closes without a
 * broadcast.
 */
public class CustomGalleryActivity extends MyActivity {

	private static final int REQUEST_READ_MEDIA = 2001;

	private GridView mGridView;
	private CustomGalleryAdapter adapter;
	private int chooseType;
	private int galleryType;
	private String className;
	private ArrayList<String> preselectedImages;
	private LoadMediaTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_gallery);
		setToolBarsName(R.string.custom_gallery_title);

		Intent intent = getIntent();
		chooseType = intent.getIntExtra(MediaChooserConstants.CHOOSE_TYPE, MediaChooserConstants.CHOOSE_SINGLE);
		galleryType = intent.getIntExtra(MediaChooserConstants.GALLERY_TYPE, MediaChooserConstants.GALLERY_ALL);
		className = intent.getStringExtra("className");
		preselectedImages = intent.getStringArrayListExtra("imagePathList");
		if (preselectedImages == null) {
			preselectedImages = new ArrayList<String>();
		}

		// The list is the shared static one, refilled for each gallery screen.
		customGalleryList.clear();
		adapter = new CustomGalleryAdapter(this, customGalleryList);
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setNumColumns(3);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMediaClick(position);
			}
		});

		String[] permissions = neededPermissions();
		if (hasPermissions(permissions)) {
			loadMedia();
		} else {
			ActivityCompat.requestPermissions(this, permissions, REQUEST_READ_MEDIA);
		}
	}

	private String[] neededPermissions() {
		if (Build.VERSION.SDK_INT >= 33) {
			return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
		}
		return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
	}

	private boolean hasPermissions(String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_READ_MEDIA) {
			// Without the permission the query finds nothing and the grid stays empty.
			loadMedia();
		}
	}

	private void loadMedia() {
		if (loadTask != null) loadTask.cancel(true);
		loadTask = new LoadMediaTask();
		loadTask.execute();
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null) loadTask.cancel(true);
		super.onDestroy();
	}

	private void onMediaClick(int position) {
		if (position < 0 || position >= customGalleryList.size()) return;
		CustomGalleryModel media = customGalleryList.get(position);
		if (media.type == CustomGalleryModel.TYPE_VIDEO) {
			sendVideo(media);
		} else if (chooseType == MediaChooserConstants.CHOOSE_MULTIPLE) {
			media.isTick = !media.isTick;
			adapter.notifyDataSetChanged();
		} else {
			ArrayList<String> picked = new ArrayList<String>();
			picked.add(media.url);
			sendImages(picked);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only multiple choice needs a Done button; a single pick returns on the tap.
		if (chooseType == MediaChooserConstants.CHOOSE_MULTIPLE) {
			getMenuInflater().inflate(R.menu.recommend_page, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.item_menu_done: {
				ArrayList<String> picked = new ArrayList<String>();
				for (CustomGalleryModel media : customGalleryList) {
					if (media.isTick && media.type == CustomGalleryModel.TYPE_IMAGE) {
						picked.add(media.url);
					}
				}
				sendImages(picked);
				return true;
			}
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void sendImages(ArrayList<String> picked) {
		Intent result = newResultIntent();
		result.putExtra("isVideo", false);
		result.putStringArrayListExtra("imagePathList", picked);
		ArrayList<String> removed = new ArrayList<String>();
		for (String path : preselectedImages) {
			if (!picked.contains(path)) {
				removed.add(path);
			}
		}
		result.putStringArrayListExtra("mRemovedImageList", removed);
		sendBroadcast(result);
		finish();
	}

	private void sendVideo(CustomGalleryModel media) {
		Intent result = newResultIntent();
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(media.url);
		result.putExtra("isVideo", true);
		result.putExtra("videoPath", media.url);
		result.putExtra("videoDuration", media.duration);
		result.putStringArrayListExtra("imagePathList", picked);
		result.putStringArrayListExtra("mRemovedImageList", new ArrayList<String>());
		sendBroadcast(result);
		finish();
	}

	private Intent newResultIntent() {
		Intent result = new Intent(StaticString.ACTION_CUSTOM_GALLERY_SELECTED);
		result.setPackage(getPackageName());
		result.putExtra("className", className);
		return result;
	}

	/**
	 * Reads the media store off the UI thread and fills the grid, newest first.
	 */
	private class LoadMediaTask extends AsyncTask<Void, Void, List<CustomGalleryModel>> {

		@Override
		protected List<CustomGalleryModel> doInBackground(Void... params) {
			List<CustomGalleryModel> found = new ArrayList<CustomGalleryModel>();
			if (galleryType != MediaChooserConstants.GALLERY_VIDEO) {
				queryImages(found);
			}
			if (galleryType != MediaChooserConstants.GALLERY_IMAGE) {
				queryVideos(found);
			}
			Collections.sort(found);
			return found;
		}

		private void queryImages(List<CustomGalleryModel> found) {
			Cursor cursor = null;
			try {
				cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
						null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
				if (cursor == null) return;
				while (cursor.moveToNext() && !isCancelled()) {
					String path = cursor.getString(0);
					if (path == null || !new File(path).exists()) continue;
					found.add(new CustomGalleryModel(path, preselectedImages.contains(path),
							CustomGalleryModel.TYPE_IMAGE, null, new Date(cursor.getLong(1) * 1000L)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) cursor.close();
			}
		}

		private void queryVideos(List<CustomGalleryModel> found) {
			Cursor cursor = null;
			try {
				cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED,
								MediaStore.Video.Media.DURATION},
						null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
				if (cursor == null) return;
				while (cursor.moveToNext() && !isCancelled()) {
					String path = cursor.getString(0);
					if (path == null || !new File(path).exists()) continue;
					found.add(new CustomGalleryModel(path, false, CustomGalleryModel.TYPE_VIDEO,
							String.valueOf(cursor.getLong(2)), new Date(cursor.getLong(1) * 1000L)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) cursor.close();
			}
		}

		@Override
		protected void onPostExecute(List<CustomGalleryModel> found) {
			customGalleryList.clear();
			customGalleryList.addAll(found);
			adapter.notifyDataSetChanged();
		}
	}
}
