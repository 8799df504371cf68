/*
 * Shows a screen inflated from fragment_facebook_friends that starts in the READY state and runs
 * no loader. A helper turns one UserSummary into a tappable row with a name and a round avatar,
 * and a tap opens that user's profile. Services come lazily from mainApplication, and the web
 * service is told to cancel this fragment's work in onDestroy. Instances are built through
 * createInstance with an empty argument bundle.
 */
package com.welrovik.android.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.volley.toolbox.ImageLoader
import com.welrovik.android.WelrovikLog
import com.welrovik.android.ProfileActivity
import com.welrovik.android.R
import com.welrovik.android.models.User
import com.welrovik.android.models.UserSummary
import com.welrovik.android.preferences.LoginPreferences
import com.welrovik.android.preferences.UserInfoPreferences
import com.welrovik.android.utilities.ContentState
import com.welrovik.android.webservice.WebServiceImpl
import com.welrovik.android.widgets.CircleNetworkImageView

class FacebookFriendsFragment : BaseFragment() {
    /**
     * Each service is looked up from mainApplication on first access, not when the fragment object
     * is constructed.
     */
    private val webService: WebServiceImpl by lazy { mainApplication.webService }
    private val userPreferences: UserInfoPreferences by lazy { mainApplication.userInfoPreferences }
    private val loginPreference: LoginPreferences by lazy { mainApplication.loginPreferences }
    private val imageLoader: ImageLoader by lazy { mainApplication.imageLoader }

    override fun initializeLoaders() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Set straight to READY because nothing is loaded here, so the screen never waits for
        // data.
        contentState = ContentState.READY
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passes the fragment itself to cancelAll so work tied to it can be dropped once the
        // fragment is destroyed.
        webService.cancelAll(this)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_facebook_friends, container, false)
    }

    override fun bindContentView(view: View) {

    }

    private fun onDataLoaded(data: User) {
    }

    private fun createUserLayout(inflater: LayoutInflater, container: ViewGroup?, item: UserSummary): View {
        // With attachToRoot false the row comes back unattached and the caller must add it;
        // container only supplies layout params.
        val view = inflater.inflate(R.layout.item_user_fb_head, container, false)
        val text = view.findViewById(R.id.title) as TextView
        text.text = item.name

        val img = view.findViewById(R.id.image) as CircleNetworkImageView
        val avatarUrl = item.getProfileImageUrl(activity)
        WelrovikLog.d("image url = " + avatarUrl)
        img.setImageUrl(avatarUrl, imageLoader)

        view.setOnClickListener {
            // Uses the row's own context and the summary's id, so a tap opens the profile of the
            // user shown in that row.
            ProfileActivity.start(view.context, item.id)
        }
        return view
    }

    companion object {

        private var LOADER_USER = 1

        fun createInstance(context: Context): FacebookFriendsFragment {
            val args = Bundle()
            return createInstance(context, args)
        }

        private fun createInstance(context: Context, args: Bundle): FacebookFriendsFragment {
            // Fragment.instantiate builds the fragment through its public no-argument constructor
            // and sets the bundle as its arguments, which lets the system rebuild it later.
            return Fragment.instantiate(context, FacebookFriendsFragment::class.java.name, args) as FacebookFriendsFragment
        }
    }
}
