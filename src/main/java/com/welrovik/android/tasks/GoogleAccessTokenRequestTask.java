/*
 * Fetches a Google OAuth token for one account in the background and hands it to a Listener.
 * doInBackground returns either the token string or the caught IOException or GoogleAuthException
 * as a single Object. onPostExecute picks onResult or onException from that object's runtime type.
 * The scope string joins a server client ID with space-separated API scopes, both read from
 * resources.
 */
package com.welrovik.android.tasks;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.welrovik.android.R;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;

public class GoogleAccessTokenRequestTask extends SupportTask<Void, Void, Object> {
	// PROPERTIES

	/** Debug TAG. */
	private static final String TAG = GoogleAccessTokenRequestTask.class.getSimpleName();

	private final Context mContext;

	private final Listener mListener;

	private final String mAccountName;

	// METHODS

	public GoogleAccessTokenRequestTask(
			@NonNull Context context, @NonNull String accountName, @NonNull Listener listener) {
		// These checks run at construction even though the NonNull annotations are not enforced at
		// run time.
		if (context == null)
			throw new IllegalArgumentException("`context` = null");
		if (accountName == null)
			throw new IllegalArgumentException("`accountName` = null");
		if (listener == null)
			throw new IllegalArgumentException("`listener` = null");

		mListener = listener;
		mContext = context;
		mAccountName = accountName;
	}

	@Override
	protected @Nullable
	Object doInBackground(@NonNull Void... v) {
		Object result;
		String scopeString = getScopeString(mContext);

		try {
			Log.d(TAG, "Scope=" + scopeString);
			Log.d(TAG, "Account name=" + mAccountName);
			result = GoogleAuthUtil.getToken(mContext, mAccountName, scopeString);
		} catch (IOException e) {
			Log.e(TAG, "Failed to get access token.", e);
			// The exception is returned as the result instead of being thrown, so the listener
			// receives it in onPostExecute.
			result = e;
		} catch (GoogleAuthException e) {
			Log.e(TAG, "Failed to get access token.", e);
			result = e;
		}

		return result;
	}

	@Override
	protected void onPostExecute(@Nullable Object result) {
		if (result instanceof String) {
			mListener.onResult((String) result);
		} else if (result instanceof Exception) {
			mListener.onException((Exception) result);
		} else {
			// Reached only when the result is neither a String nor an Exception.
			throw new IllegalStateException(
					"Unknown class of result: " + result.getClass() + "."
			);
		}
	}

	// INTERNAL METHODS

	private static String getScopeString(@NonNull Context context) {
		String clientId = context.getString(R.string.config_google_client_id);
		String[] scopesArray = context.getResources().getStringArray(R.array.config_google_scopes);
		StringBuilder builder = new StringBuilder();

		for (String scope : scopesArray) {
			// A space goes before every scope except the first, so the joined list has no leading
			// or trailing space.
			if(builder.length() != 0)
				builder.append(' ');
			builder.append(scope);
		}

		// With client ID abc and scopes email and profile, this yields
		// oauth2:server:client_id:abc:api_scope:email profile.
		return String.format("oauth2:server:client_id:%s:api_scope:%s", clientId, builder.toString());
	}

	// SubClasses

	/**
	 * Token request result listener.
	 */
	public interface Listener {
		void onResult(@Nullable String accessToken);
		void onException(@NonNull Exception result);
	}
}
