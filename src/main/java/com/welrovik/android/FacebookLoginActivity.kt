package com.welrovik.android

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.facebook.stand_in.FacebookSignIn
import com.welrovik.android.beans.UserCoreBean
import com.welrovik.android.models.UserSummary
import com.welrovik.android.utilities.ApplicationInfo
import com.welrovik.android.utilities.Dialogs
import com.welrovik.android.webservice.response_listeners.GetUserSummariesResponseListener
import com.welrovik.android.webservice.response_listeners.LoginResponseListener
import java.net.HttpURLConnection

/**
 * Signs in with Facebook, exchanges the Facebook token for a Welrovik session and stores it, with
 * the number of the user's Facebook friends who use the app, then closes, back to the screen that
 * opened it. A cancelled sign-in closes it as well.
 */
class FacebookLoginActivity : BaseActivity() {

    /**
     * The sign-in prompt or progress dialog on screen, dismissed with the activity.
     */
    private var dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A recreated activity starts over, because the request of the old one is cancelled with
        // it.
        val facebookAccessToken = FacebookSignIn.getAccessToken(this)
        if (facebookAccessToken != null) {
            login(facebookAccessToken)
        } else {
            dialog = FacebookSignIn.showLogInDialog(this, SignInCallback())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
        mainApplication.webService.cancelAll(this)
    }

    private fun login(facebookAccessToken: String) {
        dialog = Dialogs.showLoadingDialog(this)
        mainApplication.webService.loginWithFacebookAsync(facebookAccessToken,
                ApplicationInfo.getAndroidId(this), this, CustomLoginResponseListener(facebookAccessToken))
    }

    /**
     * The error dialog closes the activity when it goes away.
     */
    private fun onFailed(errorDialog: Dialog) {
        dialog?.dismiss()
        dialog = errorDialog
        errorDialog.setOnDismissListener { finish() }
    }

    private inner class SignInCallback : FacebookSignIn.Callback {

        override fun onSignedIn(accessToken: String) {
            login(accessToken)
        }

        override fun onCancelled() {
            finish()
        }
    }

    private inner class CustomLoginResponseListener(private val facebookAccessToken: String)
        : LoginResponseListener {

        override fun onData(data: UserCoreBean) {
            mainApplication.userInfoPreferences.edit()
                    .setAccessToken(data.accessToken)
                    .setId(data.id)
                    .setName(data.name)
                    .apply()
            mainApplication.loginPreferences.edit()
                    .setFacebookAccessToken(facebookAccessToken)
                    .apply()
            mainApplication.webService.getMyFacebookFriends(facebookAccessToken,
                    this@FacebookLoginActivity, FriendCountResponseListener())
        }

        override fun onServiceError(error: Int, message: String?) {
            // The server does not know this Facebook account, so the next attempt asks again.
            if (error == HttpURLConnection.HTTP_UNAUTHORIZED) {
                FacebookSignIn.logOut(this@FacebookLoginActivity)
            }
            onFailed(Dialogs.showServiceErrorDialog(this@FacebookLoginActivity, message))
        }

        override fun onInvalidResponse() {
            onFailed(Dialogs.showCommunicationErrorDialog(this@FacebookLoginActivity))
        }

        override fun onInvalidRequest() {
            onFailed(Dialogs.showCommunicationErrorDialog(this@FacebookLoginActivity))
        }

        override fun onNetworkError() {
            onFailed(Dialogs.showNetworkErrorDialog(this@FacebookLoginActivity))
        }
    }

    /**
     * The user is signed in either way; without an answer the stored count stays as it was.
     */
    private inner class FriendCountResponseListener : GetUserSummariesResponseListener {

        override fun onData(data: List<UserSummary>) {
            mainApplication.localPreferences.edit().setFbFriendCount(data.size).apply()
            close()
        }

        override fun onServiceError(error: Int, message: String?) = close()

        override fun onInvalidResponse() = close()

        override fun onInvalidRequest() = close()

        override fun onNetworkError() = close()

        private fun close() {
            dialog?.dismiss()
            finish()
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FacebookLoginActivity::class.java))
        }
    }
}
