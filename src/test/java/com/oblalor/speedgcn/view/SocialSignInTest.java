/*
 * Checks that third-party sign-in fails cleanly on both the login and the register screen. For
 * each screen, three social buttons are tapped in turn. Each tap must disable its button, show two
 * toasts ending in a fixed failure text once the main looper runs, and leave the button enabled
 * again. The Facebook button starts the SDK's own login activity. The test builds that activity,
 * backs out of its dialog, and hands the cancel result to the calling screen, whose session must
 * then end as CLOSED_LOGIN_FAILED with no further screen started.
 */
package com.oblalor.speedgcn.view;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.facebook.SessionState;
import com.oblalor.speedgcn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

	/**
	 * Job 4: on the log-in and the sign-up screen, QQ, Sina and WeChat go through the Umeng
	 * stand-in, which refuses ("授权失败"), and the buttons can be tapped again; Facebook opens the
	 * SDK's log-in screen, which the user leaves, and the session ends as failed. No screen follows.
	 */
	@Test
	public void thirdPartySignInEndsInFailure() throws Exception {
		// Granted on install on a device; Robolectric grants nothing itself, and Facebook's web log-in checks it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		IntroActivity intro = show(IntroActivity.class, new Intent());
		click(intro, R.id.login_button);
		LoginActivity login = show(LoginActivity.class, nextScreen(intro, LoginActivity.class));
		// The same intro screen starts the register screen as well, and both screens stay alive
		// for the loop below.
		click(intro, R.id.createAccountButton);
		RegisterActivity register = show(RegisterActivity.class, nextScreen(intro, RegisterActivity.class));

		for (Activity screen : new Activity[]{login, register}) {
			for (int button : new int[]{R.id.text_qq_button, R.id.imgView_sina, R.id.text_weixin_button}) {
				// The count is taken before each tap, so the +2 check counts only the toasts
				// caused by this tap.
				int toasts = ShadowToast.shownToastCount();
				screen.findViewById(button).performClick();
				// The tap disables the button at once, and only the queued work run by idling the
				// looper re-enables it.
				assertFalse(screen.findViewById(button).isClickable());
				ShadowLooper.idleMainLooper();
				assertEquals(toasts + 2, ShadowToast.shownToastCount());
				assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
				assertTrue(screen.findViewById(button).isClickable());
			}

			click(screen, R.id.text_facebook_button);
			Intent facebook = nextScreen(screen, com.facebook.LoginActivity.class);
			ActivityController<com.facebook.LoginActivity> controller = Robolectric.buildActivity(com.facebook.LoginActivity.class, facebook);
			// The caller is set before setup() so it is already in place while the SDK activity is
			// being created.
			shadowOf(controller.get()).setCallingActivity(screen.getComponentName());
			com.facebook.LoginActivity facebookScreen = controller.setup().get();
			ShadowLooper.idleMainLooper();
			ShadowDialog.getLatestDialog().onBackPressed();
			assertTrue(facebookScreen.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(facebookScreen).getResultCode());
			// Robolectric does not route results between activities, so the cancel result is
			// delivered to the calling screen by hand, paired with the Intent that started the SDK
			// screen.
			shadowOf(screen).receiveResult(facebook, Activity.RESULT_CANCELED, shadowOf(facebookScreen).getResultIntent());
			ShadowLooper.idleMainLooper();
			assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());

			assertNull(shadowOf(screen).getNextStartedActivity());
			assertFalse(screen.isFinishing());
		}
	}
}
