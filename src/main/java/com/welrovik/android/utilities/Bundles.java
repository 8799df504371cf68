/*
 * Reads typed values from a Bundle that may be null, falling back to a caller-supplied default. On
 * API 12 and later the getters use Bundle's own overloads that take a default. On older releases
 * they call containsKey first and use the one-argument getter only when the key exists. A null
 * bundle returns the default in every method.
 */
package com.welrovik.android.utilities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * This class provides an easy way to access Bundle properties that may not be implemented
 * prior to API 12.
 */
public final class Bundles {
	private Bundles() {}

	/** @see android.os.BaseBundle#getString(String, String) */
	public static String getString(@Nullable Bundle bundle, @NonNull String key, @Nullable String defaultValue) {
		if (bundle != null) {
			// HONEYCOMB_MR1 is API level 12.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				defaultValue = bundle.getString(key, defaultValue);
			} else {
				if (bundle.containsKey(key)) {
					// On this path a key stored with a null value returns null instead of the
					// default.
					defaultValue = bundle.getString(key);
				}
			}
		}

		return defaultValue;
	}

	/** @see android.os.BaseBundle#getLong(String, long) */
	public static long getLong(@Nullable Bundle bundle, @NonNull String key, long defaultValue) {
		if (bundle != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				defaultValue = bundle.getLong(key, defaultValue);
			} else {
				if (bundle.containsKey(key)) {
					defaultValue = bundle.getLong(key);
				}
			}
		}

		return defaultValue;
	}

	/** @see android.os.BaseBundle#getInt(String, int) */
	public static int getInt(@Nullable Bundle bundle, @NonNull String key, int defaultValue) {
		if (bundle != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				defaultValue = bundle.getInt(key, defaultValue);
			} else {
				if (bundle.containsKey(key)) {
					defaultValue = bundle.getInt(key);
				}
			}
		}

		return defaultValue;
	}

	/** @see android.os.BaseBundle#getBoolean(String, boolean) */
	public static boolean getBoolean(@Nullable Bundle bundle, @NonNull String key, boolean defaultValue) {
		if (bundle != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				defaultValue = bundle.getBoolean(key, defaultValue);
			} else {
				if (bundle.containsKey(key)) {
					defaultValue = bundle.getBoolean(key);
				}
			}
		}

		return defaultValue;
	}

	/** @see android.os.Bundle#getSerializable(String) */
	public static Serializable getSerializable(@Nullable Bundle bundle, @NonNull String key, @Nullable Serializable defaultValue) {
		Serializable value;

		// This getter has no SDK branch: containsKey alone decides, so a key stored as null
		// returns null, not the default.
		if (bundle != null && bundle.containsKey(key))
			value = bundle.getSerializable(key);
		else
			value = defaultValue;

		return value;
	}
}
