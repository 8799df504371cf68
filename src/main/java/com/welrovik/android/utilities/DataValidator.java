package com.welrovik.android.utilities;

import android.support.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

public final class DataValidator {
	private DataValidator() {}

	/**
	 * @return True if the string describes date in YYYY-MM-DD format.
	 */
	public static boolean isDate(@Nullable String string) {
		// matches() must cover the whole string and only checks digit shape, so "2015-13-40"
		// passes.
		return string != null && string.matches("\\d\\d\\d\\d-\\d\\d-\\d\\d");
	}

	/**
	 * @return True if the string describes proper URL value.
	 */
	public static boolean isUrl(@Nullable String string) {
		boolean isUrl = false;

		if(string != null) {
			try {
				new URL(string);
				isUrl = true;
			} catch(MalformedURLException ignored) {
				// Isn't URL.
			}
		}

		return isUrl;
	}

	/**
	 * @return True if the string is a properly formated e-mail.
	 */
	public static boolean isEmail(@Nullable String string) {
		// Needs at least one character on each side of an "@": "a@b" passes, "@b" fails.
		return string != null && string.matches(".+@.+");
	}
}
