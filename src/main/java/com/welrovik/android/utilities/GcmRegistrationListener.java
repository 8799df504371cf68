/*
 * Receives the result of GcmRegistrationTask: either the registration ID or a failure without
 * details.
 */
package com.welrovik.android.utilities;

import android.support.annotation.NonNull;

public interface GcmRegistrationListener {
	public void onRegistrationSuccessful(@NonNull String id);
	public void onRegistrationFailed();
}
