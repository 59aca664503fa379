/* Stand-in for janmuller's simple-crop-image-lib CropImage (not the real library): an Activity that loads the image at the
 * IMAGE_PATH extra, crops it to the centre at the aspect ratio of ASPECT_X:ASPECT_Y (else OUTPUT_X:OUTPUT_Y, else the whole
 * image), scales it to OUTPUT_X x OUTPUT_Y when SCALE is set (never up unless SCALE_UP_IF_NEEDED), and on Save writes it to
 * the MediaStore.EXTRA_OUTPUT Uri, or over the image at IMAGE_PATH, then returns RESULT_OK with the saved Uri as data and
 * the IMAGE_PATH extra. Cancel returns RESULT_CANCELED. Its plain UI (a preview of the crop and Save/Cancel buttons) is
 * built in code. */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImage extends Activity {
	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String SCALE_UP_IF_NEEDED = "scaleUpIfNeeded";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";
	public static final String OUTPUT_X = "outputX";
	public static final String OUTPUT_Y = "outputY";

	private static final int MAX_DECODE_SIDE = 2048;

	private String imagePath;
	private Uri saveUri;
	private Bitmap cropped;
	private boolean saving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		imagePath = extras.getString(IMAGE_PATH);
		saveUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);

		cropped = imagePath == null ? null : crop(imagePath, extras);
		if (cropped == null) {
			Toast.makeText(this, "Cannot load the image", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		float density = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		ImageView preview = new ImageView(this);
		preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		preview.setImageBitmap(cropped);
		root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		int pad = (int) (8 * density);
		buttons.setPadding(pad, pad, pad, pad);
		Button cancel = new Button(this);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		final Button save = new Button(this);
		save.setText("Save");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (saving)
					return;
				saving = true;
				save.setEnabled(false);
				save();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(save, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/** Decodes the image (down-sampled to at most MAX_DECODE_SIDE) and cuts and scales it as the extras ask. */
	private static Bitmap crop(String path, Bundle extras) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIDE)
			options.inSampleSize *= 2;
		Bitmap source = BitmapFactory.decodeFile(path, options);
		if (source == null)
			return null;

		int aspectX = extras.getInt(ASPECT_X, 0), aspectY = extras.getInt(ASPECT_Y, 0);
		int outputX = extras.getInt(OUTPUT_X, 0), outputY = extras.getInt(OUTPUT_Y, 0);
		if ((aspectX <= 0 || aspectY <= 0) && outputX > 0 && outputY > 0) {
			aspectX = outputX;
			aspectY = outputY;
		}
		int w = source.getWidth(), h = source.getHeight();
		int cw = w, ch = h;
		if (aspectX > 0 && aspectY > 0) {
			if ((long) w * aspectY > (long) h * aspectX) {
				cw = (int) ((long) h * aspectX / aspectY);
			} else {
				ch = (int) ((long) w * aspectY / aspectX);
			}
			cw = Math.max(1, cw);
			ch = Math.max(1, ch);
		}
		Bitmap result = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);

		boolean scale = extras.getBoolean(SCALE, true);
		boolean scaleUp = extras.getBoolean(SCALE_UP_IF_NEEDED, false);
		// A crop smaller than the output size keeps its size unless scaling up is asked for.
		if (scale && outputX > 0 && outputY > 0 && (scaleUp || (outputX <= cw && outputY <= ch)))
			result = Bitmap.createScaledBitmap(result, outputX, outputY, true);
		return result;
	}

	private void save() {
		final Bitmap bitmap = cropped;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri written = null;
				String error = null;
				OutputStream out = null;
				try {
					String lower = imagePath.toLowerCase();
					Bitmap.CompressFormat format = lower.endsWith(".png") ? Bitmap.CompressFormat.PNG
							: Bitmap.CompressFormat.JPEG;
					if (saveUri != null) {
						out = getContentResolver().openOutputStream(saveUri);
						written = saveUri;
					} else {
						File file = new File(imagePath);
						out = new FileOutputStream(file);
						written = Uri.fromFile(file);
					}
					if (out == null || !bitmap.compress(format, 90, out))
						error = "Cannot save the image";
				} catch (IOException e) {
					error = e.toString();
				} finally {
					if (out != null)
						try { out.close(); } catch (IOException ignored) { }
				}
				final Uri result = error == null ? written : null;
				final String message = error;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							Intent data = new Intent();
							data.setData(result);
							data.putExtra(IMAGE_PATH, saveUri != null ? saveUri.getPath() : imagePath);
							setResult(RESULT_OK, data);
						} else {
							Toast.makeText(CropImage.this, message, Toast.LENGTH_SHORT).show();
							setResult(RESULT_CANCELED);
						}
						finish();
					}
				});
			}
		}, "CropImage-save").start();
	}
}
