/*
 * Registers the device with Google Cloud Messaging in the background and reports the outcome to a
 * listener. doInBackground returns the registration ID, or null if registration threw an
 * IOException. onPostExecute then calls onRegistrationFailed for null and onRegistrationSuccessful
 * with the ID otherwise.
 */
package com.welrovik.android.tasks;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrovik.android.WelrovikLog;
import com.welrovik.android.R;
import com.welrovik.android.utilities.GcmRegistrationListener;
import com.welrovik.android.utilities.Objects;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmRegistrationTask extends SupportTask<Void, Void, String> {
	// PROPERTIES

	private final Context mContext;

	private final GcmRegistrationListener mListener;

	// METHODS

	public GcmRegistrationTask(@NonNull Context context, @NonNull GcmRegistrationListener listener) {
		mContext = Objects.requireNonNull(context);
		mListener = Objects.requireNonNull(listener);
	}

	@Override
	protected @Nullable
	String doInBackground(Void... params) {
		String id;
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);

		try {
			// The sender ID comes from the gcm_sender_id string resource, and register blocks
			// until the service answers.
			id = gcm.register(mContext.getString(R.string.gcm_sender_id));
		} catch (IOException e) {
			WelrovikLog.e(e, "Failed to register device to GCM service.");
			// Failure is carried as null so onPostExecute can tell it apart from a real ID.
			id = null;
		}

		return id;
	}

	@Override
	protected void onPostExecute(@Nullable String s) {
		if (s == null)
			mListener.onRegistrationFailed();
		else
			mListener.onRegistrationSuccessful(s);
	}
}
