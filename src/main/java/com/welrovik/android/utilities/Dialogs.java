/*
 * Builds and shows the app's AlertDialogs for progress, errors and confirmations, and returns each
 * Dialog already shown so the caller can dismiss it later. Progress dialogs (loading, performing
 * action, locating, GCM and device registration) are non-cancelable and have no buttons, so they
 * stay up until the caller dismisses them. Error and notice dialogs are cancelable and close
 * through a neutral OK button with a null listener.
 */
package com.welrovik.android.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.welrovik.android.BuzzPreferencesActivity;
import com.welrovik.android.R;

import java.util.concurrent.Callable;

public final class Dialogs {
	// METHODS

	private Dialogs() {}

	// DIALOGS

	public static @NonNull Dialog showLoadingDialog(@NonNull Activity activity) {
		// Non-cancelable and without buttons, so the back key leaves it showing and only
		// dismissing the returned Dialog closes it.
		return new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setMessage(R.string.dialog_message_loading)
				.show();
	}

	public static @NonNull Dialog showPerformingActionDialog(@NonNull Activity activity) {
		return new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setMessage(R.string.dialog_message_performing_action)
				.show();
	}

	public static @NonNull Dialog showNoGcmDialog(@NonNull Activity activity) {
		// A null listener on the neutral button means a tap just dismisses the dialog.
		return new AlertDialog.Builder(activity).setMessage(R.string.dialog_message_no_gcm)
				.setCancelable(true).setNeutralButton(R.string.dialog_button_ok, null).show();
	}

	public static @NonNull Dialog showGcmDeviceRegistrationDialog(@NonNull Activity activity) {
		return new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setMessage(R.string.dialog_message_registering_gcm)
				.show();
	}

	public static @NonNull Dialog showLocatingDialog(@NonNull Activity activity) {
		return new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setMessage(R.string.dialog_message_locating)
				.show();
	}

	/**
	 * Non-cancelable, so the user leaves only through one of two buttons: system location
	 * settings, or the BuzzPreferencesActivity screen.
	 */
	public static @NonNull Dialog showLocationDisabledDialog(@NonNull final Activity activity) {
		return new AlertDialog.Builder(activity)
				.setMessage(R.string.dialog_message_location_disabled)
				.setCancelable(false)
				.setNegativeButton(R.string.button_open_location_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(@NonNull DialogInterface dialog, int which) {
						// Open location settings.
						Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// The activity is captured by this anonymous listener, which is why the
						// parameter is final.
						activity.startActivity(viewIntent);
					}
				})
				.setNeutralButton(R.string.button_set_location, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Calls start on the Kotlin companion object of BuzzPreferencesActivity.
						BuzzPreferencesActivity.Companion.start(activity);
					}
				})
				.show();
	}

	public static @NonNull Dialog showGcmDeviceRegistrationFailedDialog(@NonNull Activity activity) {
		return new AlertDialog.Builder(activity).setMessage(R.string.dialog_message_registering_gcm_failed)
				.setCancelable(true).setNeutralButton(R.string.dialog_button_ok, null).show();
	}

	public static @NonNull Dialog showWelrovikDeviceRegistrationDialog(@NonNull Activity activity) {
		return new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setMessage(R.string.dialog_message_registering_welrovik)
				.show();
	}

	public static @NonNull Dialog showWelrovikDeviceRegistrationFailedDialog(@NonNull Activity activity) {
		return new AlertDialog.Builder(activity).setMessage(R.string.dialog_message_registering_welrovik_failed)
				.setCancelable(true).setNeutralButton(R.string.dialog_button_ok, null).show();
	}

	public static @NonNull Dialog showServiceErrorDialog(@NonNull Activity activity, @NonNull ServiceError error) {
		// ServiceError supplies the message as a string resource ID through messageId.
		return new AlertDialog.Builder(activity).setMessage(error.messageId)
				.setCancelable(true).setNeutralButton(R.string.dialog_button_ok, null).show();
	}

	public static @NonNull Dialog showEventDeleteConfirmation(@NonNull Activity activity, @NonNull final Callable<Void> callback) {
		return new AlertDialog.Builder(activity).setMessage(R.string.dialog_message_confirm_event_delete)
				.setCancelable(true).setNegativeButton(R.string.dialog_button_cancel, null)
				.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(@NonNull DialogInterface dialog, int which) {
						// Any exception from the callback is caught and printed, so a failing
						// delete does not escape the click handler, and the Void result is
						// ignored.
						try
						{
							callback.call();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}).show();
	}

	public static @NonNull Dialog showCommunicationErrorDialog(@NonNull Activity activity) {
		return new AlertDialog.Builder(activity).setMessage(R.string.dialog_message_communication_error)
				.setCancelable(true).setNeutralButton(R.string.dialog_button_ok, null).show();
	}

	public static @NonNull Dialog showServiceErrorDialog(@NonNull Activity activity) {
		// Delegates to the CharSequence overload with the generic service-error text.
		return showServiceErrorDialog(activity, activity.getText(R.string.dialog_message_service_error));
	}

	public static @NonNull Dialog showServiceErrorDialog(@NonNull Activity activity, CharSequence text) {
		// A null text falls back to the same generic service-error message the no-argument
		// overload uses.
		if (text == null) {
			text = activity.getText(R.string.dialog_message_service_error);
		}

		return new AlertDialog.Builder(activity).setMessage(text)
				.setCancelable(true).setNeutralButton(R.string.dialog_button_ok, null).show();
	}

	public static @NonNull Dialog showNetworkErrorDialog(@NonNull Activity activity) {
		return new AlertDialog.Builder(activity).setMessage(R.string.dialog_message_network_error)
				.setCancelable(true).setNeutralButton(R.string.dialog_button_ok, null).show();
	}
}
