/*
 * Provides a form for creating a new event or editing an existing one, covering title,
 * description, location, start date and time, and category. The form state lives in fields. Text
 * watchers, picker listeners, the location suggestion list and setCategory update those fields,
 * and each change except typing and picking a suggestion is followed by a rebind that copies the
 * fields into the views. In edit mode a loader fills the fields once, and the fields are saved to
 * and restored from instance state across recreation. Done validates the fields and shows a
 * loading dialog. It may first resolve GPS data for the location, then sends a create or update
 * request whose listener dismisses the dialog and either closes the activity or shows an error.
 */
package com.welrovik.android.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.TextView

import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.welrovik.android.WelrovikLog
import com.welrovik.android.EventActivity
import com.welrovik.android.FacebookLoginActivity
import com.welrovik.android.MainApplication
import com.welrovik.android.R
import com.welrovik.android.adapters.LocationsAutoCompleteAdapter
import com.welrovik.android.loaders.EventLoader
import com.welrovik.android.models.Category
import com.welrovik.android.models.Event
import com.welrovik.android.models.LocationModel
import com.welrovik.android.utilities.Bundles
import com.welrovik.android.utilities.ContentState
import com.welrovik.android.utilities.DataValidator
import com.welrovik.android.utilities.Dialogs
import com.welrovik.android.utilities.SimpleTextWatcher
import com.welrovik.android.utilities.Strings
import com.welrovik.android.utilities.Toasts
import com.welrovik.android.webservice.WebServiceImpl
import com.welrovik.android.webservice.response_listeners.CreateEventResponseListener
import com.welrovik.android.webservice.response_listeners.GetLocationGpsDataResponseListener
import com.welrovik.android.webservice.response_listeners.UpdateEventResponseListener
import com.fourmob.datetimepicker.date.DatePickerDialog
import com.sleepbot.datetimepicker.time.RadialPickerLayout
import com.sleepbot.datetimepicker.time.TimePickerDialog

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.ISODateTimeFormat
import java.net.HttpURLConnection

/**
 * The fragment serves as the callbacks for its single event loader, and passes itself into every
 * web service call so that onDestroy can cancel them by the same reference.
 */
public class EventEditorFragment : BaseFragment(), LoaderManager.LoaderCallbacks<Event> {

    /**
     * Category picking is delegated to whatever object is registered through
     * setCategorySelectionExecutor, and setCategory is the entry point that stores a chosen
     * category and rebinds the form.
     */
    public interface CategorySelectionExecutor {
        public fun initiateCategorySelection()
    }

    companion object {
        /**
         * Full ISO text including milliseconds and offset is used only for the saved-state round
         * trip; the two patterns below are for display only, such as 14:30 for the time.
         */
        private val STATE_TIME_FORMAT = ISODateTimeFormat.dateTime()
        private val DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd")
        private val TIME_FORMAT = DateTimeFormat.forPattern("HH:mm")

        // ------------------------ Loader ids -------------------------

        private val LOADER_EVENT = 1

        // ------------------------ Tags -------------------------------

        private val DATEPICKER_START_TAG = "datepickerSTART"
        private val TIMEPICKER_START_TAG = "timepickerSTART"

        // ------------------------ Arguments --------------------------

        private val ARGUMENT_EVENT_ID = "event_id"

        // ------------------------ Instance states --------------------

        private val STATE_DATA_READY = "data_ready"
        /**
         * Keys for the form fields written in onSaveInstanceState and read back in onCreate; the
         * time is kept as formatted text rather than as a serializable object.
         */
        private val STATE_TITLE = "title"
        private val STATE_DESCRIPTION = "description"
        private val STATE_LOCATION = "location"
        private val STATE_TIME = "time"
        private val STATE_CATEGORY = "category"

        // ------------------------ Factory methods --------------------

        public fun createInstance(context: Context): EventEditorFragment =
                createInstance(context, null)

        /**
         * Puts the id into the arguments, where both the lazy eventId and the loader read it. The
         * one-argument overload passes a null Bundle instead, so no id is stored and eventId falls
         * back to Long.MIN_VALUE.
         */
        public fun createInstance(context: Context, eventId: Long): EventEditorFragment {
            val arguments = Bundle()
            arguments.putLong(ARGUMENT_EVENT_ID, eventId)
            return createInstance(context, arguments)
        }

        private fun createInstance(context: Context, arguments: Bundle?): EventEditorFragment =
                Fragment.instantiate(context, EventEditorFragment::class.java.name, arguments) as EventEditorFragment
    }

    // ------------------------ Services and data ------------------------

    private val webService: WebServiceImpl by lazy { getMainApplication().getWebService() }
    private val imageLoader: ImageLoader by lazy { getMainApplication().getImageLoader() }

    // ------------------------ Arguments --------------------------

    private val eventId: Long by lazy { Bundles.getLong(getArguments(), ARGUMENT_EVENT_ID, java.lang.Long.MIN_VALUE) }

    // ------------------------ Data -------------------------------

    private var dataReady: Boolean = false
    /**
     * These fields, not the views, are the source for validation, saving and requests. dataReady
     * records whether the fields already hold data that a loader delivery must not overwrite.
     */
    private var title: String = ""
    private var description: String = ""
    private var location: LocationModel? = null
    private var dateTime: DateTime = DateTime.now()
    private var category: Category? = null

    /**
     * When this is null, taps on the category input do nothing.
     */
    private var categorySelectionExecutor: CategorySelectionExecutor? = null

    // ------------------------ Lifecycle -------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super<BaseFragment>.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            // Without saved state, a new event is ready at once, because eventId <= 0 also covers
            // the Long.MIN_VALUE fallback; an edit waits for the loader.
            dataReady = eventId <= 0
        } else {
            // dataReady is restored as well, so an edit recreated before its load finished still
            // accepts the loader result, while one recreated after loading keeps the user's
            // changes.
            dataReady = savedInstanceState.getBoolean(STATE_DATA_READY)
            title = savedInstanceState.getString(STATE_TITLE)
            description = savedInstanceState.getString(STATE_DESCRIPTION)
            location = savedInstanceState.getSerializable(STATE_LOCATION) as LocationModel?
            category = savedInstanceState.getSerializable(STATE_CATEGORY) as Category?
            dateTime = STATE_TIME_FORMAT.parseDateTime(savedInstanceState.getString(STATE_TIME))
        }

        setHasOptionsMenu(true)

        if (dataReady) {
            setContentState(ContentState.READY)
        }
    }

    override fun onDestroy() {
        super<BaseFragment>.onDestroy()
        // Drops pending requests so their listeners do not touch a destroyed fragment's activity
        // and dialog.
        webService.cancelAll(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super<BaseFragment>.onSaveInstanceState(outState)
        outState.putBoolean(STATE_DATA_READY, dataReady)
        outState.putString(STATE_TITLE, title)
        outState.putString(STATE_DESCRIPTION, description)
        outState.putSerializable(STATE_LOCATION, location)
        // Printed with the same formatter that onCreate uses to parse it back.
        outState.putString(STATE_TIME, STATE_TIME_FORMAT.print(dateTime))
        outState.putSerializable(STATE_CATEGORY, category)
    }

    // ------------------------ Option Menu -------------------------------

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.event_editor, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            R.id.action_done -> {
                onDoneSelected()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    // ------------------------ Content  -------------------------------

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        // Listeners are attached once here; the title and description watchers copy every
        // keystroke into the fields, so the fields stay current without reading the views.
        val view = inflater.inflate(R.layout.fragment_event_editor, container, false)

        (view.findViewById(R.id.inputTitle) as TextView).addTextChangedListener(TitleTextWatcher())
        (view.findViewById(R.id.inputDescription) as TextView).addTextChangedListener(DescriptionTextWatcher())
        view.findViewById<View>(R.id.start_time).setOnClickListener(TimeInputClickListener())
        view.findViewById<View>(R.id.start_date).setOnClickListener(DateInputClickListener())
        view.findViewById<View>(R.id.inputCategory).setOnClickListener(ChooseCategoryClickListener())

        val inputLocation = view.findViewById(R.id.inputLocation) as AutoCompleteTextView
        inputLocation.setAdapter(LocationsAutoCompleteAdapter(getActivity()))
        // The location field changes only when a suggestion is picked. Typed text that matches no
        // chosen suggestion leaves the previous model in place, and onDoneSelected checks that
        // model, not the text.
        inputLocation.setOnItemClickListener(LocationItemClickListener())

        return view
    }

    /**
     * Copies every field into the views; each change made through this class's pickers and
     * setCategory goes through rebindContentView afterwards.
     */
    override fun bindContentView(view: View) {
        (view.findViewById(R.id.inputTitle) as TextView).setText(title)
        (view.findViewById(R.id.inputDescription) as TextView).setText(description)
        (view.findViewById(R.id.inputLocation) as TextView).setText(location?.getDescription())
        (view.findViewById(R.id.start_date) as TextView).setText(DATE_FORMAT.print(dateTime))
        (view.findViewById(R.id.start_time) as TextView).setText(TIME_FORMAT.print(dateTime))

        // Exactly one of the two category containers is visible, depending on whether a category
        // is set.
        view.findViewById<View>(R.id.categoryContainerSelected).setVisibility(
                if (category != null) View.VISIBLE else View.GONE
        )
        view.findViewById<View>(R.id.categoryContainerNotSelected).setVisibility(
                if (category == null) View.VISIBLE else View.GONE
        )

        WelrovikLog.v("Bind category.")
        (view.findViewById(R.id.categoryParentTitle) as TextView).setText(
                if (category == null) null else category!!.parentName.uppercase())
        (view.findViewById(R.id.categoryTitle) as TextView).setText(category?.name)

        // The image URL is passed only when DataValidator.isUrl accepts it; otherwise the
        // NetworkImageView receives null.
        val image = if (category != null && DataValidator.isUrl(category!!.imageUrl)) category!!.imageUrl else null
        (view.findViewById(R.id.categoryImage) as NetworkImageView).setImageUrl(image, imageLoader)
    }

    public fun setCategorySelectionExecutor(categorySelectionExecutor: CategorySelectionExecutor?) {
        this.categorySelectionExecutor = categorySelectionExecutor
    }

    public fun setCategory(category: Category?) {
        this.category = category
        WelrovikLog.v("Set category.")
        rebindContentView()
    }

    /**
     * Checks run in a fixed order (title, description, location, category) and stop at the first
     * failure with its own toast. For example, an empty title together with no category shows only
     * the title toast. A location counts as missing when it is null or its description equals the
     * empty string.
     */
    private fun onDoneSelected() {
        if (Strings.isEmpty(title)) {
            Toasts.showTitleIsEmptyToast(getActivity())
        } else if (Strings.isEmpty(description)) {
            Toasts.showDescriptionIsEmptyToast(getActivity())
        } else if (location == null || location!!.getDescription().equals("")) {
            Toasts.showLocationIsEmptyToast(getActivity())
        } else if (category == null) {
            Toasts.showCategoryNotSelectedToast(getActivity())
        } else {
            val activity = getActivity()
            // The loading dialog is handed along to whichever listener ends the request chain, and
            // that listener dismisses it.
            val dialog = Dialogs.showLoadingDialog(activity)
            // A non-null local copy that shadows the property, so the branches below need no
            // further null checks.
            val location = location!!
            // A location without a Google reference is sent as it is. One with a reference is
            // first resolved to GPS data, and the resolved model, not the selected one, goes into
            // the event.
            if (location.getGoogleReference() == null) {
                WelrovikLog.d("Last location used")
                createOrUpdateEvent(dialog, activity, location)
            } else {
                WelrovikLog.d("Last location used not")
                webService.getLocationGpsDataAsync(location, this, NewLocationListener(dialog, getActivity()))
            }
        }
    }

    private fun createOrUpdateEvent(dialog: Dialog, activity: Activity, newLocation: LocationModel) {
        // An eventId above zero selects update, while zero, negative values and the
        // missing-argument fallback select create. The category!! relies on onDoneSelected having
        // already rejected a null category.
        if (eventId > 0) {
            webService.updateEventAsync(eventId, title, description, newLocation, dateTime,
                    category!!.id, this, CustomPutEventResponseListener(activity, dialog))
        } else {
            webService.createEventAsync(title, description, newLocation, dateTime,
                    category!!.id, this, CustomPostEventResponseListener(activity, dialog))
        }
    }

    private fun showTimePickerDialog() {
        val hour = dateTime.getHourOfDay()
        val minute = dateTime.getMinuteOfHour()
        // The picker opens at the current hour and minute in 24-hour mode.
        val tpd = TimePickerDialog.newInstance(TimeSetListener(), hour, minute, true)
        tpd.setCloseOnSingleTapMinute(false)
        tpd.show(getChildFragmentManager(), TIMEPICKER_START_TAG)
    }

    private fun showDatePickerDialog() {
        val year = dateTime.getYear()
        // The picker counts months from 0 while Joda counts from 1, so March is 3 in Joda and 2
        // here; onDateSet adds the 1 back.
        val month = dateTime.getMonthOfYear() - 1
        val day = dateTime.getDayOfMonth()
        val dpd = DatePickerDialog.newInstance(DateSetListener(), year, month, day)
        dpd.setCloseOnSingleTapDay(false)
        dpd.show(getChildFragmentManager(), DATEPICKER_START_TAG)
    }

    // ------------------------ Loaders -------------------------------

    override fun initializeLoaders() {
        // Only edit mode starts the loader, so new events never load anything.
        if (eventId > 0) {
            getLoaderManager().initLoader(LOADER_EVENT, getArguments(), this)
        }
    }

    override fun onCreateLoader(id: Int, arguments: Bundle): Loader<Event>? =
            if (id == LOADER_EVENT) {
                // Reads the id from the loader arguments, which are the fragment arguments, with
                // -1 if it is absent.
                EventLoader(getActivity(), Bundles.getLong(arguments, ARGUMENT_EVENT_ID, -1))
            } else {
                null
            }


    override fun onLoadFinished(loader: Loader<Event>, data: Event?) {
        if (loader.getId() == LOADER_EVENT) {
            // A null event switches the screen to the error state; otherwise the fields are filled
            // before the state becomes ready.
            if (data == null) {
                setContentState(ContentState.ERROR)
            } else {
                onDataLoaded(data)
                setContentState(ContentState.READY)
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Event>) {

    }

    private fun onDataLoaded(data: Event) {
        // The guard keeps a repeated delivery, such as a loader handing its result again after
        // recreation, from overwriting fields that are already filled or edited.
        if (!dataReady) {
            dataReady = true
            title = data.getTitle()
            description = data.getDescription()
            location = data.getLocation()
            category = data.getCategory()
            dateTime = data.getTime()
            rebindContentView()
        }
    }

    private fun onFailedLoadingData() {
        setContentState(ContentState.ERROR)
    }

    // ------------------------ Nested classes -------------------------------

    private inner class TitleTextWatcher : SimpleTextWatcher() {
        override fun onTextChanged(text: String) {
            title = text
        }
    }

    private inner class DescriptionTextWatcher : SimpleTextWatcher() {
        override fun onTextChanged(text: String) {
            description = text
        }
    }

    private inner class LocationItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            // Expects the adapter's items to be LocationModel instances; any other item type fails
            // the cast.
            location = parent.getItemAtPosition(position) as LocationModel
        }
    }

    private inner class TimeInputClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            showTimePickerDialog()
        }
    }

    private inner class DateInputClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            showDatePickerDialog()
        }
    }

    private inner class TimeSetListener : com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener {
        override fun onTimeSet(view: RadialPickerLayout, hourOfDay: Int, minute: Int) {
            // Sets hour and minute, zeroes seconds and milliseconds, and keeps the date, so
            // picking 14:30 gives 14:30:00.000 on the same day.
            dateTime = dateTime.withTime(hourOfDay, minute, 0, 0)
            rebindContentView()
        }
    }

    private inner class DateSetListener : com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener {
        override fun onDateSet(dialog: DatePickerDialog, year: Int, month: Int, day: Int) {
            // Converts the picker's 0-based month back to Joda's 1-based month and keeps the time
            // of day.
            dateTime = dateTime.withDate(year, month + 1, day)
            rebindContentView()
        }
    }

    private inner class ChooseCategoryClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            categorySelectionExecutor?.initiateCategorySelection()
        }
    }

    /**
     * Ends the create chain, and every outcome dismisses the loading dialog before anything else
     * is shown.
     */
    private inner class CustomPostEventResponseListener(private val activity: Activity,
                                                        private val dialog: Dialog)
    : CreateEventResponseListener {
        override fun onSuccess(eventId: Long) {
            onFinished()
            activity.finish()
            // The finishing activity still serves as the context for opening the new event by its
            // returned id.
            EventActivity.start(activity, eventId)
        }

        override fun onServiceError(error: Int, message: String?) {
            // A 401 resets the login through the application and opens the login screen, and the
            // service error dialog with the server message is still shown afterwards.
            if (error == HttpURLConnection.HTTP_UNAUTHORIZED) {
                (activity.getApplication() as MainApplication).relogin()
                FacebookLoginActivity.start(activity)
            }
            onFinished()
            Dialogs.showServiceErrorDialog(activity, message)
        }

        override fun onInvalidResponse() {
            onFinished()
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onInvalidRequest() {
            onFinished()
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onNetworkError() {
            onFinished()
            Dialogs.showNetworkErrorDialog(activity)
        }

        private fun onFinished() {
            dialog.dismiss()
        }
    }

    /**
     * Handles the same outcomes as the create listener, except that success only closes the
     * activity.
     */
    private inner class CustomPutEventResponseListener(private val activity: Activity,
                                                       private val dialog: Dialog)
    : UpdateEventResponseListener {
        override fun onSuccess() {
            onFinished()
            activity.finish()
        }
        override fun onServiceError(error: Int, message: String?) {
            if (error == HttpURLConnection.HTTP_UNAUTHORIZED) {
                (activity.getApplication() as MainApplication).relogin()
                FacebookLoginActivity.start(activity)
            }
            onFinished()
            Dialogs.showServiceErrorDialog(activity, message)
        }

        override fun onInvalidResponse() {
            onFinished()
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onInvalidRequest() {
            onFinished()
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onNetworkError() {
            onFinished()
            Dialogs.showNetworkErrorDialog(activity)
        }

        private fun onFinished() {
            dialog.dismiss()
        }
    }

    /**
     * The first step when the location needs GPS data. Success does not dismiss the dialog but
     * passes it on to createOrUpdateEvent, whose listener dismisses it; each failure ends the
     * chain here.
     */
    private inner class NewLocationListener(private val dialog: Dialog,
                                            private val activity: Activity)
    : GetLocationGpsDataResponseListener {
        override fun onData(gpsLocation: LocationModel) {
            createOrUpdateEvent(dialog, activity, gpsLocation)
        }

        override fun onServiceError(error: Int, message: String?) {
            if (error == HttpURLConnection.HTTP_UNAUTHORIZED) {
                (activity.getApplication() as MainApplication).relogin()
                FacebookLoginActivity.start(activity)
            }
            onFinished()
            Dialogs.showServiceErrorDialog(activity, message)
        }

        override fun onInvalidResponse() {
            onFinished()
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onInvalidRequest() {
            onFinished()
            Dialogs.showCommunicationErrorDialog(activity)
        }

        override fun onNetworkError() {
            onFinished()
            Dialogs.showNetworkErrorDialog(activity)
        }

        private fun onFinished() {
            dialog.dismiss()
        }
    }

}
