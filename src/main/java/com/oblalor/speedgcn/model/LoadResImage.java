package com.oblalor.speedgcn.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * Static helpers for image views: sizing views to screen-derived pixel sizes, checking whether a
 * bundled image resource exists, and small string checks used next to them.
 */
public class LoadResImage {

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * Sets the image view's layout size in pixels. A width or height of 0 or less keeps that side
     * as it is.
     */
    public static void resizeImageView(ImageView imageView, int width, int height) {
        resizeView(imageView, width, height);
    }

    /**
     * Sets the view's layout size in pixels. A width or height of 0 or less keeps that side as it
     * is, e.g. resizeView(layout, 0, screenH / 3) changes only the height. A view with no layout
     * params yet gets new ones, wrapping the side that is not given.
     */
    public static void resizeView(View view, int width, int height) {
        if (view == null) return;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (width > 0) params.width = width;
        if (height > 0) params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * True when the app holds an image resource of that name, as a mipmap or a drawable. Stickers
     * are bundled this way, so a sticker that passes needs no upload.
     */
    public static boolean imageChecking(Context context, String name) {
        if (context == null || name == null || name.trim().length() == 0) return false;
        String packageName = context.getPackageName();
        if (context.getResources().getIdentifier(name, "mipmap", packageName) != 0) return true;
        return context.getResources().getIdentifier(name, "drawable", packageName) != 0;
    }

    /**
     * A plain address check: one "@", a non-empty local part and a domain ending in a dot and at
     * least two letters, e.g. "amy@mail.example.com".
     */
    public static boolean isEmailValid(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * The MD5 digest of the text's UTF-8 bytes as 32 lowercase hex digits. A null text is hashed as
     * the empty string.
     */
    public static String md5(String text) {
        if (text == null) text = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
