package com.oblalor.speedgcn.custom.ui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads a square thumbnail (size x size pixels, centre-cropped) of an image file off the UI thread
 * and shows it in an ImageView. Thumbnails are kept in a memory cache shared by all loads. When a
 * grid cell is recycled and a newer load is started for the same ImageView, the older result is
 * dropped, so a cell never ends up with another row's picture.
 */
public class ImageLoadAsync extends MediaAsync<String, Void, Bitmap> {

	/** The newest load started for each ImageView. UI thread only. */
	private static final Map<ImageView, ImageLoadAsync> LATEST = new WeakHashMap<ImageView, ImageLoadAsync>();

	/** Up to an eighth of the heap, counted in kilobytes. */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) Math.max(1024, Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
		}
	};

	private final WeakReference<ImageView> imageViewRef;
	private final int size;

	/**
	 * Must be created on the UI thread, as the adapter does.
	 */
	public ImageLoadAsync(Context context, ImageView imageView, int size) {
		this.imageViewRef = new WeakReference<ImageView>(imageView);
		this.size = size > 0 ? size : 1;
		LATEST.put(imageView, this);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		if (params == null || params.length == 0 || params[0] == null) return null;
		String path = params[0];
		String key = path + "#" + size;
		Bitmap cached = CACHE.get(key);
		if (cached != null) return cached;
		if (isCancelled() || imageViewRef.get() == null) return null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) return null;
			// Halve until the shorter side is still at least size: a 4000 x 3000 photo for a
			// 360 px cell is read at 1/8, 500 x 375.
			int sample = 1;
			while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap decoded = BitmapFactory.decodeFile(path, options);
			if (decoded == null) return null;
			Bitmap thumb = ThumbnailUtils.extractThumbnail(decoded, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			if (thumb != null) CACHE.put(key, thumb);
			return thumb;
		} catch (OutOfMemoryError e) {
			CACHE.evictAll();
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		ImageView imageView = imageViewRef.get();
		if (imageView == null) return;
		// An older load for a recycled cell must not overwrite the newer one.
		if (LATEST.get(imageView) != this) return;
		LATEST.remove(imageView);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageDrawable(null);
		}
	}
}
