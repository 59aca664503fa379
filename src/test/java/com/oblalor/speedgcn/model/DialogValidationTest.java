/*
 * Shows the loading HUD and the message dialogs on LoginActivity screens built by Robolectric, and
 * uses ShadowDialog to check which dialogs are showing. The HUD is shared: showing it again reuses
 * or replaces the one that is up, and a single dismiss closes it. Button presses are checked
 * through the MyAction callbacks they fire, recorded in order.
 */
package com.oblalor.speedgcn.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.view.LoginActivity;
import com.oblalor.speedgcn.view.ProgressHUD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The loading HUD and the message dialogs the sign-in screens and auto-login rest on. */
@RunWith(RobolectricTestRunner.class)
public class DialogValidationTest {

	@Test
	public void oneLoadingHudAtATime() {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		DialogValidation.loadingShow(screen);
		Dialog hud = ShadowDialog.getLatestDialog();
		assertTrue(hud instanceof ProgressHUD && hud.isShowing());
		DialogValidation.loadingShowWithoutTouch(screen);
		// A second show while the HUD is up reuses it instead of stacking another.
		assertSame(hud, ShadowDialog.getLatestDialog());

		DialogValidation.loadingDismiss();
		assertFalse(hud.isShowing());
		// Dismissing when no HUD is showing must not throw.
		DialogValidation.loadingDismiss();

		LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
		DialogValidation.loadingShow(screen);
		Dialog first = ShadowDialog.getLatestDialog();
		// Showing the HUD for another screen closes the first screen's HUD before opening a new
		// one.
		DialogValidation.loadingShowWithoutTouch(other, "Saving");
		assertFalse(first.isShowing());
		Dialog second = ShadowDialog.getLatestDialog();
		assertTrue(second.isShowing());
		// The without-touch HUD ignores the back key.
		second.onBackPressed();
		assertTrue(second.isShowing());
		DialogValidation.loadingDismiss();

		int shown = ShadowDialog.getShownDialogs().size();
		// Once the screen is finishing, neither the HUD nor a message dialog is shown, so the
		// count of shown dialogs does not change.
		other.finish();
		DialogValidation.loadingShow(other);
		DialogValidation.showOneButtonDialog(other, R.string.unable_to_connect);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void dialogButtonsReportToTheAction() {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		List<String> calls = new ArrayList<>();
		MyAction action = new MyAction() {
			@Override
			public void onSuccess() {
				calls.add("success");
			}

			@Override
			public void onFail() {
				calls.add("fail");
			}
		};

		DialogValidation.showOneButtonDialog(screen, R.string.unable_to_connect, action);
		AlertDialog ok = (AlertDialog) ShadowDialog.getLatestDialog();
		// A dialog given an action ignores back, and only its button closes it.
		ok.onBackPressed();
		assertTrue(ok.isShowing());
		press(ok, DialogInterface.BUTTON_POSITIVE);
		assertFalse(ok.isShowing());

		DialogValidation.showDialog(screen, R.string.unable_to_connect, action);
		press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);

		DialogValidation.noInternetDialog(screen, action);
		AlertDialog noInternet = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.internet_setting), noInternet.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(noInternet, DialogInterface.BUTTON_POSITIVE);

		// Positive buttons report success and the negative one reports fail, in the order they
		// were pressed.
		assertEquals(List.of("success", "fail", "success"), calls);

		DialogValidation.showOneButtonDialog(screen, "Saved");
		AlertDialog plain = (AlertDialog) ShadowDialog.getLatestDialog();
		// Without an action, the one-button dialog hides its negative button, and back closes it.
		assertEquals(View.GONE, plain.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		plain.onBackPressed();
		assertFalse(plain.isShowing());
	}

	private static void press(AlertDialog dialog, int which) {
		// AlertDialog button clicks are delivered through the main looper, so the looper is idled
		// before the listener and the dismissal are checked.
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}
}
