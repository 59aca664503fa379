/*
 * Pins down the input rules checked before calling the server by feeding each validator accepted
 * values and values just outside the rules. Phone numbers are checked per area code, and passwords
 * by length and characters.
 */
package com.oblalor.speedgcn.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input rules the log-in, sign-up and forgot-password screens check before calling the server. */
public class ValidateUtilTest {

	@Test
	public void phoneNumbersPerAreaCode() {
		// Eleven digits with these leading digits pass; the other cases change one thing each.
		assertTrue(ValidateUtil.isValidatePhone("13800000000"));
		assertTrue(ValidateUtil.isValidatePhone("19912345678"));
		// Same length, but a refused leading pair.
		assertFalse(ValidateUtil.isValidatePhone("12800000000"));
		// Ten and twelve digits both fail, so the length must be exactly eleven.
		assertFalse(ValidateUtil.isValidatePhone("1380000000"));
		assertFalse(ValidateUtil.isValidatePhone("138000000001"));
		// An international prefix or spaces make the number fail; only the bare digits pass.
		assertFalse(ValidateUtil.isValidatePhone("+8613800000000"));
		assertFalse(ValidateUtil.isValidatePhone("138 0000 0000"));
		assertFalse(ValidateUtil.isValidatePhone(null));

		// Eight digits starting with 9 or 5 pass, a leading 7 fails, and seven digits or a
		// mainland number fail.
		assertTrue(ValidateUtil.isValidatePhoneHongKong("91234567"));
		assertTrue(ValidateUtil.isValidatePhoneHongKong("51234567"));
		assertFalse(ValidateUtil.isValidatePhoneHongKong("71234567"));
		assertFalse(ValidateUtil.isValidatePhoneHongKong("9123456"));
		assertFalse(ValidateUtil.isValidatePhoneHongKong("13800000000"));

		// Eight digits starting with 66 pass, while a 96 start, nine digits or an empty string
		// fail.
		assertTrue(ValidateUtil.isValidatePhoneMaCao("66123456"));
		assertFalse(ValidateUtil.isValidatePhoneMaCao("96123456"));
		assertFalse(ValidateUtil.isValidatePhoneMaCao("661234567"));
		assertFalse(ValidateUtil.isValidatePhoneMaCao(""));
	}

	@Test
	public void passwordsAreSixToSixteenLettersOrDigits() {
		// Six and sixteen characters are the accepted ends; five and seventeen fail.
		assertTrue(ValidateUtil.isValidatePassword("abc123"));
		assertTrue(ValidateUtil.isValidatePassword("ABCDEFGH12345678"));
		assertFalse(ValidateUtil.isValidatePassword("abc12"));
		assertFalse(ValidateUtil.isValidatePassword("ABCDEFGH123456789"));
		// Spaces, hyphens and non-ASCII letters fail even at a valid length, and null fails rather
		// than throwing.
		assertFalse(ValidateUtil.isValidatePassword("abc 123"));
		assertFalse(ValidateUtil.isValidatePassword("abc-123"));
		assertFalse(ValidateUtil.isValidatePassword("密码密码密码"));
		assertFalse(ValidateUtil.isValidatePassword(null));
	}
}
