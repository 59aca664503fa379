/*
 * A dialog with a progress layout, built only through the static show methods because both
 * constructors are private. Each public overload ends in the private four-argument show: the int
 * overload turns a string resource into text, and the two-argument overload uses cancelable true
 * with no cancel listener. A null or empty message hides the label. The window is centred and
 * lightly dimmed, touches outside do not dismiss it, and it is already showing when returned.
 */
package com.oblalor.speedgcn.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.oblalor.speedgcn.R;

public class ProgressHUD extends Dialog {

	private ProgressHUD(Context context) {
		super(context);
	}
	
	
	private ProgressHUD(Context context, int theme) {
		super(context, theme);
	}

	public static ProgressHUD show(Context context, int string) {
		String message = context.getString(string).toString();
		return show(context, message); 
	}

	public static ProgressHUD show(Context context, String string) {
		return show(context, string, true, null);
	}

	public static ProgressHUD show(Context context, String string,
			boolean cancel) {
		return show(context, string, cancel, null);
	}

	private static ProgressHUD show(Context context, CharSequence message,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialoghud = new ProgressHUD(context, R.style.ProgressHUD);
		dialoghud.setTitle("");
		dialoghud.setContentView(R.layout.view_progress_hud);
		// A null or empty message hides the label, leaving only the progress view.
		if (message == null || message.length() == 0) {
			dialoghud.findViewById(R.id.message).setVisibility(View.GONE);
		} else {
			TextView txt = (TextView) dialoghud.findViewById(R.id.message);
			txt.setText(message);
		}
		dialoghud.setCancelable(cancelable);
		dialoghud.setOnCancelListener(cancelListener);
		// Gravity is set on the live attributes, then setAttributes reapplies them with the 0.2
		// dim so the window picks up both changes.
		dialoghud.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialoghud.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		dialoghud.getWindow().setAttributes(lp);
        
		dialoghud.setCanceledOnTouchOutside(false);
		dialoghud.show();

		return dialoghud;
	}

}
