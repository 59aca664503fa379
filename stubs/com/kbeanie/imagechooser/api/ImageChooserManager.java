/* Stand-in for kbeanie's image-chooser library ImageChooserManager (not the real library): choose() starts the system
 * image picker (ACTION_GET_CONTENT image/*) or the camera (ACTION_IMAGE_CAPTURE) with the chooser type as request code;
 * submit(requestCode, data) copies the picked content:// or file image (or the camera's file) to the output file the
 * caller named (or to a file in the app's external/cache dir when that place can't be written) on a background thread and
 * reports it to the listener's onImageChosen, or onError with the reason. */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
	private final Activity activity;
	private final int type;
	private final String outputPath;
	private final boolean shouldCreateThumbnails;
	private ImageChooserListener listener;
	private String filePathForCamera;

	/**
	 * @param outputPath where the chosen image's copy goes: a file path (ending in an image name) or a folder
	 * @param shouldCreateThumbnails kept; the thumbnails are the copy itself
	 */
	public ImageChooserManager(Activity activity, int type, String outputPath, boolean shouldCreateThumbnails) {
		this.activity = activity;
		this.type = type;
		this.outputPath = outputPath;
		this.shouldCreateThumbnails = shouldCreateThumbnails;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	/** Restores the camera file path that choose() returned, after the activity was recreated. */
	public void reinitialize(String filePath) {
		filePathForCamera = filePath;
	}

	/**
	 * Starts the picker. Returns the file the camera will write to for REQUEST_CAPTURE_PICTURE, null for
	 * REQUEST_PICK_PICTURE.
	 */
	public String choose() throws Exception {
		if (listener == null)
			throw new IllegalArgumentException("ImageChooserListener cannot be null. Forgot to set ImageChooserListener???");
		if (type == ChooserType.REQUEST_PICK_PICTURE) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			activity.startActivityForResult(intent, type);
			return null;
		} else if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
			File file = outputFile();
			filePathForCamera = file.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			activity.startActivityForResult(intent, type);
			return filePathForCamera;
		}
		throw new IllegalArgumentException("Cannot choose an image in ImageChooserManager for type " + type);
	}

	/** Hands the picker's result on; the listener hears about it from a background thread. */
	public void submit(final int requestCode, final Intent data) {
		if (requestCode != type) {
			report(null, "Request code " + requestCode + " does not match chooser type " + type);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String path;
					if (requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
						if (filePathForCamera == null || !new File(filePathForCamera).isFile()
								|| new File(filePathForCamera).length() == 0) {
							// Some cameras return the picture in data instead of writing EXTRA_OUTPUT.
							if (data != null && data.getData() != null)
								path = copy(data.getData());
							else
								throw new IOException("The camera returned no picture");
						} else {
							path = filePathForCamera;
						}
					} else {
						if (data == null || data.getData() == null)
							throw new IOException("No image was chosen");
						path = copy(data.getData());
					}
					report(new ChosenImage(path, path, path), null);
				} catch (Exception e) {
					report(null, e.getMessage() != null ? e.getMessage() : e.toString());
				}
			}
		}, "ImageChooserManager").start();
	}

	private void report(ChosenImage image, String error) {
		if (listener == null)
			return;
		if (image != null)
			listener.onImageChosen(image);
		else
			listener.onError(error);
	}

	private String copy(Uri uri) throws IOException {
		File target = outputFile();
		InputStream in = null;
		OutputStream out = null;
		try {
			if ("file".equals(uri.getScheme()) || uri.getScheme() == null)
				in = new java.io.FileInputStream(uri.getPath());
			else
				in = activity.getContentResolver().openInputStream(uri);
			if (in == null)
				throw new IOException("Cannot read " + uri);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[16 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
		} finally {
			if (in != null)
				try { in.close(); } catch (IOException ignored) { }
			if (out != null)
				try { out.close(); } catch (IOException ignored) { }
		}
		if (target.length() == 0) {
			target.delete();
			throw new IOException("The chosen image is empty");
		}
		return target.getAbsolutePath();
	}

	/** The caller's output path when it can be written, else a new file in the app's external or internal cache dir. */
	private File outputFile() {
		String name = "IMG_" + System.currentTimeMillis() + ".jpg";
		if (outputPath != null && outputPath.length() > 0) {
			File f = new File(outputPath);
			String lower = outputPath.toLowerCase();
			boolean isFile = lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
					|| lower.endsWith(".gif") || lower.endsWith(".webp");
			File dir = isFile ? f.getParentFile() : f;
			if (dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite())
				return isFile ? f : new File(dir, name);
		}
		File dir = activity.getExternalCacheDir();
		if (dir == null || !(dir.isDirectory() || dir.mkdirs()))
			dir = activity.getCacheDir();
		return new File(dir, name);
	}
}
