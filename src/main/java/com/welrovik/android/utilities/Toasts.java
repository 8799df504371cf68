/*
 * Shows short toasts for common failures and validation messages, each taking its text from a
 * string resource except showTodoToast, which uses a literal. Every method uses Toast.LENGTH_SHORT
 * and needs a Context to build the toast. showRequestFailedToast picks one of three messages by
 * HTTP status range.
 */
package com.welrovik.android.utilities;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.welrovik.android.R;

public final class Toasts {

    private Toasts() {}

    public static void showActionFailedToast(@NonNull Context context) {
        Toast.makeText(context, R.string.toast_action_failed, Toast.LENGTH_SHORT).show();
    }

    public static void buzzUrlCopied(@NonNull Context context) {
        Toast.makeText(context, R.string.toast_buzz_url_coped, Toast.LENGTH_SHORT).show();
    }

    public static void showRequestFailedToast(@NonNull Context context) {
        // 0 lies outside both ranges, so this overload always shows the generic failure message.
        showRequestFailedToast(context, 0);
    }

    public static void showRequestFailedToast(@NonNull Context context, int errorCode) {
        // Both bounds are inclusive: 404 picks the 4xx text, 503 the 5xx text, and 302, 600 or -1
        // the generic one.
        if (400 <= errorCode && errorCode <= 499) {
            Toast.makeText(context, R.string.toast_request_failed_4xx, Toast.LENGTH_SHORT).show();
        } else if (500 <= errorCode && errorCode <= 599) {
            Toast.makeText(context, R.string.toast_request_failed_5xx, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showFailedRegisteringGcmToast(@NonNull Context context) {
        Toast.makeText(context, R.string.toast_failed_registering_gcm, Toast.LENGTH_SHORT).show();
    }

    public static void showTitleIsEmptyToast(@NonNull Context context) {
        Toast.makeText(context, R.string.toast_title_empty, Toast.LENGTH_SHORT).show();
    }

    public static void showDescriptionIsEmptyToast(@NonNull Context context) {
        Toast.makeText(context, R.string.toast_description_empty, Toast.LENGTH_SHORT).show();
    }

    public static void showLocationIsEmptyToast(@NonNull Context context) {
        Toast.makeText(context, R.string.toast_location_empty, Toast.LENGTH_SHORT).show();
    }

    public static void showCategoryNotSelectedToast(@NonNull Context context) {
        Toast.makeText(context, R.string.toast_category_not_selected, Toast.LENGTH_SHORT).show();
    }

    public static void showNoEmailClientToast(@NonNull Context context) {
        Toast.makeText(context, R.string.toast_no_email_client, Toast.LENGTH_SHORT).show();
    }

    public static void showNoCalendarAppToast(@NonNull Context context) {
        Toast.makeText(context, R.string.toast_no_calendar_app, Toast.LENGTH_SHORT).show();
    }

    public static void showTodoToast(@NonNull Context context) {
        Toast.makeText(context, "TODO", Toast.LENGTH_SHORT).show();
    }

}
