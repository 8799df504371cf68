package com.welrovik.android.utilities;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.welrovik.android.WelrovikLog;
import com.welrovik.android.tasks.GcmRegistrationTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public final class Gcm {
	private Gcm() {
	}

	// METHODS

	public static boolean isAvailable(@NonNull Context context) {
		// True only for SUCCESS; every other status code, including recoverable ones, counts as
		// unavailable.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)
				== ConnectionResult.SUCCESS;
	}

	/**
	 * Check Google Play Services before using GCM service.
	 * This method shows a dialog or alert when services are unavailable.
	 *
	 * @param activity          A activity which will show dialogs.
	 * @param resolutionRequestId ID of activity result assigned to dialogs.
	 * @return True if GCM is ready to operate.
	 */
	public static boolean checkServices(@NonNull Activity activity, int resolutionRequestId) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		boolean servicesOk = resultCode == ConnectionResult.SUCCESS;

		if (!servicesOk) {
			// Recoverable codes get the Play Services dialog, whose outcome arrives in
			// onActivityResult with resolutionRequestId.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, resolutionRequestId).show();
			else {
				// Not recoverable: log it and tell the user that GCM cannot be used.
				WelrovikLog.e("This device is not supported.");
				Dialogs.showNoGcmDialog(activity);
			}
		}

		// False even when a resolution dialog is shown, so callers must check again after that
		// result.
		return servicesOk;
	}

	/**
	 * This method registers the application to GCM asynchronously.
	 *
	 * @param listener The listener that will be told about a result.
	 */
	public static void registerAsync(@NonNull Context context, @NonNull GcmRegistrationListener listener) {
		// Returns at once; the listener is called when the task completes.
		GcmRegistrationTask task = new GcmRegistrationTask(context, listener);
		task.executeInPool();
	}
}
