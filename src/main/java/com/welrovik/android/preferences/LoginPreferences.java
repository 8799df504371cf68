package com.welrovik.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Application preferences.
 */
public class LoginPreferences {
	// PROPERTIES

	/** Name of the SharedPreferences used to store login data. */
	private static final String NAME = "login_preferences";

	/** Key to access "Facebook access token". */
	private static final String KEY_FACEBOOK_ACCESS_TOKEN = "facebook_access_token";

	/** Key to access "Google access token". */
	private static final String KEY_GOOGLE_ACCESS_TOKEN = "google_access_token";

	/** The most important object in this class. Stores preferences. */
	private final SharedPreferences mPreferences;

	/** Notifies all observers following changes in these preferences. */
	private final PreferencesObservable mObservable = new PreferencesObservable();

	// METHODS

	public LoginPreferences(@NonNull Context context) {
		// Private mode: only this app's UID can read the stored tokens.
		mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Each LoginPreferences instance has its own observer list, so edits made through another
	 * instance never reach these observers.
	 */
	public void registerObserver(@NonNull PreferencesObserver observer) {
		mObservable.registerObserver(observer);
	}

	public void unregisterObserver(@NonNull PreferencesObserver observer) {
		mObservable.unregisterObserver(observer);
	}

	/**
	 * Each call starts a new batch; nothing is stored or announced until Editor.apply() runs.
	 */
	public Editor edit() {
		return new Editor(mPreferences.edit());
	}

	// PREFERENCES

	/** @return Facebook access token or defValue. */
	public @Nullable
	String getFacebookAccessToken(@Nullable String defValue) {
		return mPreferences.getString(KEY_FACEBOOK_ACCESS_TOKEN, defValue);
	}

	/** @return Google access token or defValue. */
	public @Nullable
	String getGoogleAccessToken(@Nullable String defValue) {
		return mPreferences.getString(KEY_GOOGLE_ACCESS_TOKEN, defValue);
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
			// Observers are called synchronously from apply(), so this check keeps every callback
			// on the UI thread.
			if (Looper.myLooper() != Looper.getMainLooper())
				throw new IllegalStateException("Preferences must be applied from UI thread");

			mEditor.apply();
			// apply() updates the in-memory values at once and writes to disk later, so observers
			// already read the new tokens here.
			mObservable.notifyPreferencesChanged();
		}

		/** Remove all preferences. */
		public Editor clear() {
			// SharedPreferences performs clear() before the puts of the same batch whatever the
			// call order, so clear().setFacebookAccessToken(t) keeps t.
			mEditor.clear();
			return this;
		}

		// PREFERENCES

		/** @param accessToken Facebook access token or null to clear it. */
		public Editor setFacebookAccessToken(@Nullable String accessToken) {
			// Storing null removes the key, so the getter then returns its defValue.
			mEditor.putString(KEY_FACEBOOK_ACCESS_TOKEN, accessToken);
			return this;
		}

		/** @param accessToken Google access token or null to clear it. */
		public Editor setGoogleAccessToken(@Nullable String accessToken) {
			mEditor.putString(KEY_GOOGLE_ACCESS_TOKEN, accessToken);
			return this;
		}
	}
}
