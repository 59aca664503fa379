/*
 * Drives a password reset through the screens, from the log-in screen's link to a verify code read
 * back from the server. It then checks with direct log-in requests that only the new password
 * works. approveCode polls until the server has issued a code, so the test can type it into the
 * verify screen.
 */
package com.oblalor.speedgcn.view;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.post;
import static com.oblalor.speedgcn.AppDriver.show;
import static com.oblalor.speedgcn.AppDriver.type;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.SaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

	/**
	 * Job 3: from the log-in screen's "forgot password", a code for the number and a new
	 * password; the verified screen then logs in with the new password, and the old one is refused.
	 */
	@Test
	public void resetPasswordThenLogInWithIt() throws Exception {
		// The account exists with "secret12" before the reset, so the later refusal of that
		// password proves it was replaced.
		String phone = AppDriver.newPhone();
		String loginId = AppDriver.registerUser(phone, "secret12");
		IntroActivity intro = show(IntroActivity.class, new Intent());
		click(intro, R.id.login_button);
		LoginActivity login = show(LoginActivity.class, nextScreen(intro, LoginActivity.class));
		click(login, R.id.text_forgotpassword);
		FogetPwdActivity forgot = show(FogetPwdActivity.class, nextScreen(login, FogetPwdActivity.class));
		// The phone number and the new password go in on the same form, before any code is sent.
		type(forgot, R.id.actext_phonenumber, phone);
		type(forgot, R.id.actext_password, "newpass34");
		click(forgot, R.id.text_next_button);

		PhoneVerifyActivity verify = show(PhoneVerifyActivity.class, nextScreen(forgot, PhoneVerifyActivity.class));
		// The verify screen shows the login id that registerUser returned, not the raw phone
		// typed.
		assertEquals(loginId, ((TextView) verify.findViewById(R.id.verify_phonenumber)).getText().toString());
		// The code is fetched after the verify screen opens, because the server issues it only
		// once the form was submitted.
		type(verify, R.id.verify_number, approveCode(loginId));
		click(verify, R.id.text_commit_button);
		VerifySuccessActivity success = show(VerifySuccessActivity.class, nextScreen(verify, VerifySuccessActivity.class));
		click(success, R.id.text_enter_button);
		nextScreen(success, AutoLoginActivity.class);

		// The forgot-password screen must be finished by the time auto-login starts, so Back does
		// not return to it.
		assertTrue(forgot.isFinishing());
		assertEquals(loginId, SaveData.getStringData("PREF_LOGIN_ID"));
		// Code 0 accepts the new password, and the old one gets 1007 instead.
		assertEquals(0, post("auth/login.json", "loginID", loginId, "password", "newpass34", "loginType", "ACCOUNT").get("code").getAsInt());
		assertEquals(1007, post("auth/login.json", "loginID", loginId, "password", "secret12", "loginType", "ACCOUNT").get("code").getAsInt());
	}

	/** The approval code the server issued to the number (through its test-only endpoint), once it is issued. */
	static String approveCode(String loginId) {
		// A one-element array lets the lambda hand the code out, since it cannot assign a local.
		String[] code = new String[1];
		waitUntil("the approval code for " + loginId, () -> {
			try {
				JsonObject reply = post("standin/approveCode.json", "phoneNumber", loginId);
				// The wait ends only on code 0, with the code stored by the assignment inside the
				// condition.
				return reply.get("code").getAsInt() == 0 && (code[0] = reply.get("approveCode").getAsString()) != null;
			} catch (Exception e) {
				// A failed request fails the test as an AssertionError, because the condition
				// lambda cannot throw a checked exception.
				throw new AssertionError(e);
			}
		});
		return code[0];
	}
}
