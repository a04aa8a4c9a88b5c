/*
 * Static e-mail check: the whole input must be a local part, an @, and a domain ending in a
 * letters-only label of two or more characters.
 */
package ru.prirevex.android.utils;

import java.util.regex.Pattern;

public class InputValidator {

	private static final Pattern EMAIL = Pattern.compile(
			"[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

	public static boolean isEmailValid(CharSequence email) {
		// matches() needs the whole input to fit, so a trailing space fails.
		return EMAIL.matcher(email).matches();
	}
}
