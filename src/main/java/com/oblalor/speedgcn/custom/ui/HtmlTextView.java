package com.oblalor.speedgcn.custom.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows an HTML fragment (the server's update notes): tags are rendered with
 * android.text.Html and links can be tapped.
 */
public class HtmlTextView extends TextView {

	public HtmlTextView(Context context) {
		super(context);
	}

	public HtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows html. With useLocalDrawables, an <img src="name"> is drawn from the app's drawable (or
	 * mipmap) resource of that name; otherwise, and for names that are not found, images are left
	 * out. A null html shows an empty text.
	 */
	public void setHtmlFromString(String html, boolean useLocalDrawables) {
		if (html == null) {
			setText("");
			return;
		}
		Html.ImageGetter imageGetter = null;
		if (useLocalDrawables) {
			imageGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					return getLocalDrawable(source);
				}
			};
		}
		setText(Html.fromHtml(html, imageGetter, null));
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	private Drawable getLocalDrawable(String source) {
		if (source == null) return null;
		// "images/icon.png" and "icon" both look up the resource "icon".
		String name = source;
		int slash = name.lastIndexOf('/');
		if (slash >= 0) name = name.substring(slash + 1);
		int dot = name.indexOf('.');
		if (dot > 0) name = name.substring(0, dot);
		String packageName = getContext().getPackageName();
		int id = getResources().getIdentifier(name, "drawable", packageName);
		if (id == 0) id = getResources().getIdentifier(name, "mipmap", packageName);
		if (id == 0) return null;
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}
}
