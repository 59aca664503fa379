/*
 * Registers a new account through the app's screens and then checks it against the server. The
 * intro screen opens the register screen, where a phone number and password are entered. The
 * verify screen takes a code for the resulting login id, and the success screen follows. Each
 * screen is shown from the Intent its predecessor started, so the steps must run in this order. A
 * direct login call with the same credentials closes the check.
 */
package com.oblalor.speedgcn.view;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.post;
import static com.oblalor.speedgcn.AppDriver.show;
import static com.oblalor.speedgcn.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	/** Job 1: intro, create account with a China number, the code the server sent, the verified screen. */
	@Test
	public void registerWithPhoneNumber() throws Exception {
		String phone = AppDriver.newPhone();
		// The verify and success screens both show this exact id, so the area-code selection made
		// below must produce the +86 prefix.
		String loginId = "+86" + phone;
		IntroActivity intro = show(IntroActivity.class, new Intent());
		click(intro, R.id.createAccountButton);
		RegisterActivity register = show(RegisterActivity.class, nextScreen(intro, RegisterActivity.class));
		((Spinner) register.findViewById(R.id.sp_area_code)).setSelection(1);
		register.findViewById(R.id.actext_phonenumber).requestFocus();
		type(register, R.id.actext_phonenumber, phone);
		// Focus moves off the phone field before the check icon is asserted, so the icon is tested
		// once the number has been entered and left.
		register.findViewById(R.id.actext_password).requestFocus();
		assertTrue(register.findViewById(R.id.iv_check_correct).isShown());
		type(register, R.id.actext_password, "secret12");
		click(register, R.id.text_next_button);

		PhoneVerifyActivity verify = show(PhoneVerifyActivity.class, nextScreen(register, PhoneVerifyActivity.class));
		assertEquals(loginId, ((TextView) verify.findViewById(R.id.verify_phonenumber)).getText().toString());
		type(verify, R.id.verify_number, ForgotPasswordTest.approveCode(loginId));
		click(verify, R.id.text_commit_button);

		VerifySuccessActivity success = show(VerifySuccessActivity.class, nextScreen(verify, VerifySuccessActivity.class));
		assertEquals(loginId, ((TextView) success.findViewById(R.id.verify_phonenumber)).getText().toString());
		// A response code of 0 is what the test takes as a successful login with the new password.
		assertEquals(0, post("auth/login.json", "loginID", loginId, "password", "secret12", "loginType", "ACCOUNT").get("code").getAsInt());
	}
}
