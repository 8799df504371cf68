/*
 * Shared base for the app's screens. In onCreate it picks a layout by the concrete subclass,
 * installs the toolbar as the action bar, and attaches a login enforcement helper for all screens
 * except the login screens; onResume and onPause then drive that helper. Subclasses customize the
 * screen through the open initializeContentView and initializeToolbar hooks, and they put their
 * main fragment into R.id.content. An up press goes to the declared parent activity or finishes
 * the screen, and Mixpanel is flushed whenever the activity stops.
 */
package com.welrovik.android

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.NavUtils
import android.support.v7.app.ActionBarActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View

import com.welrovik.android.utilities.LoginEnforcementHelper
import com.mixpanel.android.mpmetrics.MixpanelAPI

open abstract class BaseActivity: ActionBarActivity() {

    private var loginEnforcementHelper: LoginEnforcementHelper? = null

    /**
     * The view is looked up on first access, so it exists only after initializeContentView has set
     * a layout that contains R.id.toolbar.
     */
    val toolbar: Toolbar by lazy { findViewById(R.id.toolbar) as Toolbar }

    val mixpanel: MixpanelAPI by lazy { MixpanelAPI.getInstance(this, getString(R.string.mixpanel_api)) }

    protected val mainApplication: MainApplication
        get() = getApplication() as MainApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before the toolbar is touched below, because the lazy lookup needs the
        // inflated layout.
        initializeContentView()
        setSupportActionBar(toolbar)
        initializeToolbar(toolbar)
        // Login and Facebook login screens get no helper, so the field stays null and the
        // null-checked calls in onResume and onPause do nothing for them.
        if (needsLoginEnforcement()) {
            loginEnforcementHelper = LoginEnforcementHelper(this)
        }
        mainApplication.getTracker()
    }

    override fun onResume() {
        super.onResume()
        loginEnforcementHelper?.onResume()
    }

    override fun onPause() {
        super.onPause()
        loginEnforcementHelper?.onPause()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.getItemId()) {
            android.R.id.home -> {
                onHomeSelected()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    protected fun onHomeSelected() {
        try {
            // This throws IllegalArgumentException when the activity declares no parent, and in
            // that case the screen simply finishes.
            NavUtils.navigateUpFromSameTask(this)
        }
        catch (e: IllegalArgumentException) {
            finish()
        }
    }

    protected open fun initializeContentView() {
        // Event, profile and login screens use the overlay layout; every other subclass gets the
        // plain base layout.
        if (this is EventActivity || this is ProfileActivity || this is LoginActivity) {
            setContentView(R.layout.activity_base_overlay)
        } else {
            setContentView(R.layout.activity_base)
        }
    }

    protected open fun initializeToolbar(toolbar: Toolbar) {
        toolbar.setTitleTextColor(Color.WHITE)
        // Only screens other than the main one show the up arrow.
        if (this !is MainActivity) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    protected fun findContentFragment() : Fragment {
        return getSupportFragmentManager().findFragmentById(R.id.content)
    }

    protected fun replaceContentFragment(fragment: Fragment) {
        replaceFragment(R.id.content, fragment)
    }

    protected fun replaceFragment(containerId: Int, fragment: Fragment) {
        // Fragments must go into the layout's own container, so the framework content root is
        // refused.
        if (containerId == android.R.id.content) {
            throw UnsupportedOperationException("Use of android.R.id.content is deprecated.")
        }
        val transaction = getSupportFragmentManager().beginTransaction()
        transaction.replace(containerId, fragment)
        transaction.commit()
    }

    protected fun finishWithResult(resultCode: Int, data: Intent?) {
        WelrovikLog.v("Set result.")
        setResult(resultCode, data)
        finish()
    }

    private fun needsLoginEnforcement() : Boolean {
        return  this !is LoginActivity && this !is FacebookLoginActivity
    }

    private inner class TitleClickListener : View.OnClickListener {

        override fun onClick(view: View) {
            onHomeSelected()
        }
    }

    override fun onStop() {
        // Queued analytics events are sent before the activity stops.
        mixpanel.flush()
        super.onStop()
    }
}
