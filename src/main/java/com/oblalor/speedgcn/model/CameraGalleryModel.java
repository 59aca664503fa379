package com.oblalor.speedgcn.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The photo steps behind the camera/gallery pickers: fit a picked or shot image to the screen
 * (sampled down, turned upright by its EXIF orientation) into a file, then hand that file to the
 * system crop screen, which writes the crop back over the same file.
 *
 * photoUri and picFile name the working file; each save points them at the file written.
 * sampleSize is the BitmapFactory sample used by the last fit; 0 makes the next fit work it out
 * from the image and the screen size, which is why callers reset it before each new image.
 */
public class CameraGalleryModel {

    public Uri photoUri;
    public File picFile;
    public int sampleSize;

    private final Context context;
    private final int screenW;
    private final int screenH;

    public CameraGalleryModel(Context context, int screenW, int screenH) {
        this.context = context;
        this.screenW = screenW;
        this.screenH = screenH;
    }

    /**
     * Reads the image at uri (a file or content uri), fits it to the screen, writes it as JPEG to
     * path and points photoUri/picFile at that file. Then calls action.onSuccess(), or
     * action.onFail() when the image cannot be read or written.
     */
    public void imageFitter(Uri uri, String path, MyAction action) {
        Bitmap bitmap = null;
        try {
            bitmap = decodeFitted(uri);
            if (bitmap != null && "file".equals(uri.getScheme())) {
                bitmap = rotate(bitmap, readDegree(uri.getPath()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveImage(bitmap, path, action);
    }

    /**
     * The image file at path, fitted to the screen and turned upright by its EXIF orientation, or
     * null when it cannot be read.
     */
    public Bitmap rotatedImage(String path) {
        if (path == null) return null;
        File file = new File(path);
        if (!file.exists()) return null;
        try {
            Bitmap bitmap = decodeFitted(Uri.fromFile(file));
            if (bitmap == null) return null;
            return rotate(bitmap, readDegree(path));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the bitmap as JPEG to path, points photoUri/picFile at it and calls
     * action.onSuccess(). A null bitmap or a failed write calls action.onFail() instead.
     */
    public void saveImage(Bitmap bitmap, String path, MyAction action) {
        boolean saved = false;
        if (bitmap != null && path != null) {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
                saved = false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (saved) {
                picFile = file;
                photoUri = Uri.fromFile(file);
            }
        }
        if (action != null) {
            if (saved) action.onSuccess();
            else action.onFail();
        }
    }

    /**
     * The system crop screen for photoUri, with the given aspect ratio and output size in pixels.
     * The crop is written back to photoUri, so after the result the caller reads photoUri again.
     */
    public Intent getCropImageIntent(int aspectX, int aspectY, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        return intent;
    }

    /**
     * The whole image at uri, or null when it cannot be opened or decoded.
     */
    public Bitmap decodeUriAsBitmap(Uri uri) {
        if (uri == null) return null;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Decodes the image sampled by sampleSize. With sampleSize 0 it first picks the largest power
     * of two that keeps both sides at least the screen's (e.g. 4000x3000 on 1080x1920 gives 2) and
     * stores it in sampleSize.
     */
    private Bitmap decodeFitted(Uri uri) throws IOException {
        if (sampleSize <= 0) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                if (in != null) in.close();
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
            sampleSize = computeSampleSize(bounds.outWidth, bounds.outHeight);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) in.close();
        }
    }

    private int computeSampleSize(int width, int height) {
        int targetW = Math.max(1, Math.min(screenW, screenH));
        int targetH = Math.max(1, Math.max(screenW, screenH));
        int shortSide = Math.min(width, height);
        int longSide = Math.max(width, height);
        int sample = 1;
        while (shortSide / (sample * 2) >= targetW && longSide / (sample * 2) >= targetH) {
            sample *= 2;
        }
        return sample;
    }

    private static int readDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
