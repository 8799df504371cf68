/*
 * Shows six on/off switches for notification kinds and keeps each one tied to a local preference
 * stored under a string key. createContentView inflates the layout and gives every switch a
 * listener that carries that switch's key. bindContentView then sets each switch from the stored
 * value. Sliding a switch open writes true for its key and closing it writes false, through
 * LocalPreferences, so the key strings used in both methods must match.
 */
package com.welrovik.android.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welrovik.android.R
import com.welrovik.android.preferences.LocalPreferences
import com.welrovik.android.utilities.ContentState
import com.leaking.slideswitch.SlideSwitch

class NotificationSettingsFragment : BaseFragment() {

  companion object {
    fun createInstance(context: Context): NotificationSettingsFragment {
      return Fragment.instantiate(context,
          NotificationSettingsFragment::class.java.getName()) as NotificationSettingsFragment
    }
  }

  /**
   * Deferred until first read, which happens in bindContentView or when a switch is slid, rather
   * than when the fragment is constructed.
   */
  private val localPreferences : LocalPreferences by lazy{ mainApplication.localPreferences }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Values come straight from local preferences, so a fresh fragment is ready at once with no
    // loading state. When it is recreated from a saved Bundle, the state is not set here again.
    if (savedInstanceState == null) {
      setContentState(ContentState.READY)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  /**
   * Only wires listeners; the switch positions are filled in separately by bindContentView.
   */
  override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
    val view = inflater.inflate(R.layout.fragment_notification_settings, container, false)
    // Each listener keeps its own key, so sliding the new_pm switch open stores true under
    // "new_pm".
    view.findViewById<SlideSwitch>(R.id.new_pm).setSlideListener(NotificationSwitchListener("new_pm"))
    view.findViewById<SlideSwitch>(R.id.new_buzz).setSlideListener(NotificationSwitchListener("new_buzz"))
    view.findViewById<SlideSwitch>(R.id.new_comment).setSlideListener(NotificationSwitchListener("new_comment"))
    view.findViewById<SlideSwitch>(R.id.new_follower).setSlideListener(NotificationSwitchListener("new_follower"))
    view.findViewById<SlideSwitch>(R.id.event_cancelled).setSlideListener(NotificationSwitchListener("event_cancelled"))
    view.findViewById<SlideSwitch>(R.id.event_edited).setSlideListener(NotificationSwitchListener("event_edited"))

    return view
  }

  override fun bindContentView(view: View) {
    view.findViewById<SlideSwitch>(R.id.new_pm).setState(getValue("new_pm"))
    view.findViewById<SlideSwitch>(R.id.new_buzz).setState(getValue("new_buzz"))
    view.findViewById<SlideSwitch>(R.id.new_comment).setState(getValue("new_comment"))
    view.findViewById<SlideSwitch>(R.id.new_follower).setState(getValue("new_follower"))
    view.findViewById<SlideSwitch>(R.id.event_cancelled).setState(getValue("event_cancelled"))
    view.findViewById<SlideSwitch>(R.id.event_edited).setState(getValue("event_edited"))
  }

  /**
   * Returns the stored flag for one key; it is used once per switch when binding.
   */
  private fun getValue(key : String) : Boolean{
    return localPreferences.isNotificationEnabled(key)
  }

  private fun setNotificationSettings(key: String, value : Boolean){
    // Every slide makes one separate edit that is finished with apply.
    localPreferences.edit().setNotification(key,value).apply()
  }

  /**
   * Declared inner so the open and close callbacks can reach the fragment's
   * setNotificationSettings.
   */
  private inner class NotificationSwitchListener(private val key : String) : SlideSwitch.SlideListener {
    override fun open(){
      setNotificationSettings(key, true)
    }

    override fun close(){
      setNotificationSettings(key, false)
    }
  }
}
