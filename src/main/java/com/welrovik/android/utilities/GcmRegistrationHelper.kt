/*
 * Drives push registration from an activity's lifecycle: onCreate checks Play Services and, when
 * the stored app version or user id no longer match, registers with GCM and then with the app's
 * own server through cmClient. A progress dialog is shown for each stage and swapped as the flow
 * advances, and the dialog field also marks that the activity is still alive, which onDestroy
 * clears while cancelling cmClient requests tagged with this helper. Version, Android id, token
 * and user id are saved only after the server accepts the device, so any failure leaves the next
 * onCreate to try again.
 */
package com.welrovik.android.utilities

import android.app.Activity
import android.app.Dialog
import com.welrovik.android.WelrovikLog
import com.welrovik.android.MainApplication
import com.welrovik.android.cm_service_client.CMClient
import com.welrovik.android.cm_service_client.RegisterDeviceResponseListener
import com.welrovik.android.preferences.GcmPreferences
import com.welrovik.android.preferences.UserInfoPreferences

class GcmRegistrationHelper(private val activity: Activity) : GcmRegistrationListener {
    companion object {
        /**
         * Request code handed to Gcm.checkServices.
         */
        private var PLAY_SERVICES_RESOLUTION_REQUEST = 9000
    }

    private val application by lazy { activity.application as MainApplication }
    private val preferences by lazy { application.gcmPreferences }
    private val cmClient by lazy { application.cmClient }
    private val userPreferences by lazy { application.userInfoPreferences }

    private var dialog: Dialog? = null

    fun onCreate() {
        if (Gcm.checkServices(activity, PLAY_SERVICES_RESOLUTION_REQUEST)) {
            if (needsRegistering()) {
                startRegistration()
            } else {
                WelrovikLog.v("registeredAppVersion: ${preferences.appVersion}; registeredUserId: ${preferences.userId}")
            }
        }
    }

    fun onDestroy() {
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }
        cmClient.cancelAll(this)
    }

    private fun needsRegistering(): Boolean {
        // Missing stored values become -1, the same default as the current user id, so for example
        // stored user 42 against a logged-out user (-1) forces a new registration.
        if ((preferences.appVersion ?: -1) != ApplicationInfo.getVersion(activity)) return true
        if ((preferences.userId ?: -1L) != userPreferences.getId(-1L)) return true
        return false
    }

    private fun startRegistration() {
        dialog = Dialogs.showGcmDeviceRegistrationDialog(activity)
        Gcm.registerAsync(activity, this)
    }

    override fun onRegistrationSuccessful(registrationId: String) {
        WelrovikLog.v("Registered device to GCM (ID=%s).", registrationId)
        // onDestroy dropped the dialog: the activity is gone and can show nothing more.
        if (dialog == null) return
        val androidId = ApplicationInfo.getAndroidId(activity)
        val version = ApplicationInfo.getVersion(activity)
        // -1 means no logged-in user and is sent to the server as null.
        val userId = application.userInfoPreferences.getId(-1).let { if (it == -1L) null else it }

        dialog?.dismiss()
        dialog = Dialogs.showWelrovikDeviceRegistrationDialog(activity)
        // Tagged with this so onDestroy's cancelAll can drop the request; the listener holds the
        // sent values so exactly those get saved on success.
        cmClient.registerDevice(androidId, version, userId, registrationId,
                tag = this,
                listener = CustomDeviceRegistrationResponseListener(
                        androidId = androidId,
                        token = registrationId,
                        version = version,
                        userId = userId
                )
        )
    }

    override fun onRegistrationFailed() {
        if (dialog == null) return
        dialog!!.dismiss()
        dialog = null

        Dialogs.showGcmDeviceRegistrationFailedDialog(activity)
    }

    private fun onDeviceRegistrationSuccessful() {
        dialog!!.dismiss()
        dialog = null
    }

    private fun onDeviceRegistrationFailed() {
        dialog!!.dismiss()
        dialog = null

        Dialogs.showWelrovikDeviceRegistrationFailedDialog(activity)
    }

    private inner class CustomDeviceRegistrationResponseListener(
            private val androidId: String,
            private val token: String,
            private val version: Int,
            private val userId: Long?
    ) : RegisterDeviceResponseListener {
        /**
         * Called once the server accepts the device; the saved values make needsRegistering false
         * until the app version or user changes.
         */
        override fun onSuccess() {
            application.gcmPreferences.edit()
                    .setAppVersion(version)
                    .setAndroidId(androidId)
                    .setRegistrationId(token)
                    .setUserId(userId)
                    .apply()
            onDeviceRegistrationSuccessful()
        }

        override fun onServiceError() = onDeviceRegistrationFailed()
        override fun onError() = onDeviceRegistrationFailed()
    }
}
