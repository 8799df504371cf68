package com.welrovik.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Application preferences.
 */
public class UserInfoPreferences {
	// PROPERTIES

	/** Name of the SharedPreferences used to store user info. */
	private static final String NAME = "user_info";

	/** Key to access "Welrovik user ID". */
	private static final String KEY_ID = "id";

	/** Key to access "User name". */
	private static final String KEY_NAME = "name";

	/** Key to access "User e-mail". */
	private static final String KEY_EMAIL = "email";

	/** Key to access "User access token". */
	private static final String KEY_ACCESS_TOKEN = "access_token";

	/** The most important object in this class. Stores preferences. */
	private final SharedPreferences mPreferences;

	/** Notifies all observers following changes in these preferences. */
	private final PreferencesObservable mObservable = new PreferencesObservable();

	// METHODS

	public UserInfoPreferences(@NonNull Context context) {
		// Private mode: only this app's UID can read the stored user data and token.
		mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public void registerObserver(@NonNull PreferencesObserver observer) {
		mObservable.registerObserver(observer);
	}

	public void unregisterObserver(@NonNull PreferencesObserver observer) {
		mObservable.unregisterObserver(observer);
	}

	// CUSTOM

	public Editor edit() {
		// Each call starts a new batch; nothing changes or is announced until Editor.apply() runs.
		return new Editor(mPreferences.edit());
	}

	public boolean isLoggedIn() {
		// Only the stored token decides login state; id, name and email are not checked.
		return getAccessToken(null) != null;
	}

	// COLLECTED

	/** @return Welrovik user ID or defValue. */
	public long getId(long defValue) {
		// No ID value is reserved as "missing"; the caller's defValue is the only way to detect an
		// absent ID.
		return mPreferences.getLong(KEY_ID, defValue);
	}

	/** @return User name or defValue. */
	public @Nullable String getName(@Nullable String defValue) {
		return mPreferences.getString(KEY_NAME, defValue);
	}

	/** @return User e-mail or defValue. */
	public @Nullable String getEmail(@Nullable String defValue) {
		return mPreferences.getString(KEY_EMAIL, defValue);
	}

	/** @return Saved access token or defValue. */
	public @Nullable String getAccessToken(@Nullable String defValue) {
		return mPreferences.getString(KEY_ACCESS_TOKEN, defValue);
	}

	// EDITING

	/**
	 * Editor class allowing the user to change preferences.
	 */
	public class Editor {
		/** The most important object in this class. Stores these preferences. */
		private final SharedPreferences.Editor mEditor;

		private Editor(@NonNull SharedPreferences.Editor editor) {
			mEditor = editor;
		}

		/**
		 * Commit made changes. This is an asynchronous I/O operation.
		 * This method must be called from UI thread.
		 *
		 * @throws IllegalStateException if called from a thread that is not UI thread.
		 */
		public void apply() {
			// Observers run synchronously from apply(), so this keeps their callbacks on the UI
			// thread.
			if (Looper.myLooper() != Looper.getMainLooper())
				throw new IllegalStateException("Preferences must be applied from UI thread");

			mEditor.apply();
			// Notified after apply(); the in-memory values are already updated, while the disk
			// write may still be pending.
			mObservable.notifyPreferencesChanged();
		}

		/** Remove all preferences. */
		public Editor clear() {
			// clear() runs before the puts of the same batch whatever the call order, so
			// edit().clear().setId(5).apply() keeps ID 5.
			mEditor.clear();
			return this;
		}

		// COLLECTED

		/** @param id Welrovik user ID. */
		public Editor setId(long id) {
			// A long cannot be null, so the ID is only removed through clear().
			mEditor.putLong(KEY_ID, id);
			return this;
		}

		/** @param name User name or null to clear. */
		public Editor setName(@Nullable String name) {
			mEditor.putString(KEY_NAME, name);
			return this;
		}

		/** @param email User e-mail or null to clear. */
		public Editor setEmail(@Nullable String email) {
			mEditor.putString(KEY_EMAIL, email);
			return this;
		}

		/** @param token Access token or null to clear it. */
		public Editor setAccessToken(@Nullable String token) {
			// Null removes the key, which makes isLoggedIn() return false after apply().
			mEditor.putString(KEY_ACCESS_TOKEN, token);
			return this;
		}
	}
}
