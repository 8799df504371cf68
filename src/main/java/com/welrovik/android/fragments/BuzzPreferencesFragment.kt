/*
 * Shows a search-radius setting and a choice between the device's GPS fix and a location picked on
 * a map, and saves both in LocalPreferences. bindContentView wires the seek bar, two toggles and a
 * long press, and onMapReady installs the map click handler. Each change saves the preference
 * first, then calls redrawMarker(preferredLocation) and updateCameraLocation to redraw the circle
 * and marker and zoom to fit the radius. GPS fixes come from the host activity as a
 * LocationProvider, registered in onAttach and removed in onDetach. Until onMapReady runs,
 * googleMap is null, so redraws before then do nothing.
 */
package com.welrovik.android.fragments

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Location
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton

import com.welrovik.android.R
import com.welrovik.android.preferences.LocalPreferences
import com.welrovik.android.utilities.ContentState
import com.welrovik.android.utilities.location.LocationObserver
import com.welrovik.android.utilities.location.LocationProvider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class BuzzPreferencesFragment : BaseFragment(), OnMapReadyCallback, LocationObserver {
    private var googleMap: GoogleMap? = null

    /**
     * Latest GPS fix, null until the first onLocation, so preferredLocation can be null.
     */
    private var gpsLocation: LatLng? = null

    private var lastMarkerPosition: LatLng? = null

    private val localPreferences: LocalPreferences by lazy {
        mainApplication.localPreferences
    }

    /**
     * Resolves to null when the activity does not implement LocationProvider. Being lazy, it is
     * evaluated once, on first use in onAttach, and keeps that result afterwards.
     */
    private val locationProvider by lazy {
        try {
            activity as LocationProvider
        } catch (e: ClassCastException) {
            null
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set to READY only on a fresh create; on a restore the content state is left unchanged.
        if (savedInstanceState == null)
            contentState = ContentState.READY
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Called later, after getMapAsync in bindContentView. It draws the saved or GPS location if
     * one is known yet.
     */
    override fun onMapReady(_googleMap: GoogleMap?) {
        this.googleMap = _googleMap
        this.googleMap?.setOnMapClickListener(MapClickListener())
        this.googleMap?.isMyLocationEnabled = true
        redrawMarker(preferredLocation)
        updateCameraLocation()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_buzz_preferences, container, false)
    }

    override fun bindContentView(contentView: View) {
        val searchDistanceEnabled = localPreferences.isSearchDistanceEnabled()
        val customLocationEnabled = localPreferences.isCustomLocationEnabled()
        val searchDistanceValueTextView = contentView.findViewById(R.id.searchDistanceValueTextView) as TextView

        searchDistanceValueTextView.text = formatDistanceString(localPreferences.searchDistance)

        val customLocationLayout = contentView.findViewById<View>(R.id.customLocationLayout)
        val searchDistanceSeekBar = contentView.findViewById(R.id.searchDistanceSeekBar) as SeekBar
        // The bar counts whole kilometres above the minimum: max is (300000 - 5000) / 1000 = 295,
        // and a stored 20000 m gives progress 15.
        searchDistanceSeekBar.max = (MAX_SEARCH_DISTANCE - MIN_SEARCH_DISTANCE) / 1000
        searchDistanceSeekBar.progress = (localPreferences.searchDistance - MIN_SEARCH_DISTANCE) / 1000

        // Setting progress above happens before this listener is attached, and it would report
        // fromUser false anyway, so nothing is saved.
        searchDistanceSeekBar.setOnSeekBarChangeListener(SearchDistanceSeekBarChangeListener(searchDistanceValueTextView))
        searchDistanceSeekBar.progressDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        searchDistanceSeekBar.thumb.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        val searchDistanceToggleButton = contentView.findViewById(R.id.searchDistanceSwitch) as ToggleButton
        searchDistanceToggleButton.setOnClickListener(SwitchSearchDistanceFeatureListener(
                searchDistanceSeekBar,
                searchDistanceValueTextView,
                customLocationLayout))

        // Setting isChecked in code does not call the click listener, so the matching visibility
        // is applied by hand below.
        searchDistanceToggleButton.isChecked = searchDistanceEnabled

        if (!searchDistanceEnabled) {
            searchDistanceValueTextView.visibility = View.GONE
            searchDistanceSeekBar.visibility = View.GONE
            customLocationLayout.visibility = View.GONE
        }

        val customLocationToggleButton = contentView.findViewById(R.id.customLocationToggle) as ToggleButton
        customLocationToggleButton.isChecked = customLocationEnabled
        customLocationToggleButton.setOnClickListener(CustomLocationSwitchListener())

        // The map fragment is looked up in fragmentManager, and onMapReady is called back once the
        // map is available.
        val mapFragment = fragmentManager.findFragmentById(R.id.location_map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        // A long press on the label sets a very large search distance
        val searchDistanceText: View = contentView.findViewById(R.id.search_distance_text)
        searchDistanceText.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                // 100,000,000 m, displayed as 100000 by formatDistanceString. It is above
                // MAX_SEARCH_DISTANCE, and the seek bar is not moved here.
                val newValueInMetres = 100000 * 1000

                localPreferences.edit().setSearchDistance(newValueInMetres).apply()

                searchDistanceValueTextView.text = formatDistanceString(newValueInMetres)

                redrawMarker(preferredLocation)
                updateCameraLocation()

                return true
            }
        })
    }

    /**
     * Integer division truncates, so 5999 m is shown as 5.
     */
    private fun formatDistanceString(valueInMetres: Int): String {
        val value = valueInMetres / 1000
        return activity.getString(R.string.settings_label_search_distance_value, value.toString())
    }

    private fun updateCameraLocation() {
        preferredLocation?.let {
            // The search distance in metres is used as the radius the camera must fit.
            val radius: Double = localPreferences.searchDistance.toDouble()
            googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(it, getZoomLevel(it, radius)))
        }
    }

    /**
     * Zoom is 16 minus log2(3r/500). For r = 5000, scale = 30 and zoom is about 11.1. For r =
     * 300000, scale = 1800 and zoom is about 5.2. Each doubling of the radius lowers the zoom by
     * 1.
     */
    private fun getZoomLevel(center: LatLng, radius: Double): Float {
        val scale = 3 * radius / 500
        return (16 - Math.log(scale) / Math.log(2.0)).toFloat()
    }

    private fun redrawMarker(location: LatLng?) {
        location?.let {
            // Clearing first leaves exactly one circle and one marker on the map after each
            // redraw.
            googleMap?.clear()

            // The circle radius is the stored distance in metres plus 0.1.
            val radiusInMeters: Double = localPreferences.searchDistance + 0.1
            // Both colours share the same RGB part. The top byte is alpha, so the fill is more
            // opaque than the outline.
            val fillColor = 0x441abc9c
            val strokeColor: Int = 0x101abc9c

            val circleOptions = CircleOptions()
                    .center(location)
                    .radius(radiusInMeters)
                    .fillColor(fillColor)
                    .strokeColor(strokeColor)

            googleMap?.addCircle(circleOptions)
            val markerOptions = MarkerOptions()
                    .position(location)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher))
            googleMap?.addMarker(markerOptions)
        }
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Registered after super.onAttach so that activity is set when the lazy cast runs.
        this.locationProvider?.registerLocationObserver(this)
    }

    override fun onDetach() {
        super.onDetach()
        this.locationProvider?.unregisterLocationObserver(this)
    }

    /**
     * Each fix is stored. It is drawn only while the custom location is off; otherwise the custom
     * marker stays.
     */
    override fun onLocation(location: Location) {
        gpsLocation = LatLng(location.latitude, location.longitude)
        if (!localPreferences.isCustomLocationEnabled()) {
            redrawMarker(gpsLocation)
        }
    }

    private inner class SearchDistanceSeekBarChangeListener internal constructor(private val searchDistanceValueTextView: TextView) : SeekBar.OnSeekBarChangeListener {

        override fun onStartTrackingTouch(seekBar: SeekBar?) {

        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {

        }

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Reverses the mapping in bindContentView: progress 15 gives 15 * 1000 + 5000 = 20000
            // m. Only user drags are saved and redrawn.
            val newValueInMetres = progress * 1000 + MIN_SEARCH_DISTANCE
            if (fromUser) {
                localPreferences.edit().setSearchDistance(newValueInMetres).apply()
                searchDistanceValueTextView.text = formatDistanceString(newValueInMetres)
                redrawMarker(preferredLocation)
                updateCameraLocation()
            }
        }
    }

    private inner class CustomLocationSwitchListener : View.OnClickListener {
        override fun onClick(v: View) {
            // After saving, preferredLocation switches between the stored custom location and
            // gpsLocation. If that one is null, the redraw and camera update do nothing and the
            // previous marker stays.
            val isEnabled = (v as ToggleButton).isChecked
            localPreferences.edit().setCustomLocationEnabled(isEnabled).apply()
            redrawMarker(preferredLocation)
            updateCameraLocation()
        }
    }

    private inner class SwitchSearchDistanceFeatureListener internal constructor(private val searchDistanceSeekBar: SeekBar,
                                                                                 private val distance: TextView,
                                                                                 private val customLocationLayout: View) : View.OnClickListener {
        override fun onClick(v: View) {
            // The bar's limits and position are recomputed from the saved distance each time the
            // feature is switched on, so it reflects changes made while hidden.
            searchDistanceSeekBar.visibility = View.GONE
            localPreferences.edit().setSearchDistanceStatus((v as ToggleButton).isChecked).apply()
            if (v.isChecked) {
                searchDistanceSeekBar.visibility = View.VISIBLE
                distance.visibility = View.VISIBLE
                customLocationLayout.visibility = View.VISIBLE
                searchDistanceSeekBar.max = (MAX_SEARCH_DISTANCE - MIN_SEARCH_DISTANCE) / 1000
                searchDistanceSeekBar.progress = (localPreferences.searchDistance - MIN_SEARCH_DISTANCE) / 1000
                distance.text = formatDistanceString(localPreferences.searchDistance)
            } else {
                searchDistanceSeekBar.visibility = View.GONE
                distance.visibility = View.GONE
                customLocationLayout.visibility = View.GONE
            }
        }
    }

    private inner class MapClickListener : GoogleMap.OnMapClickListener {
        /**
         * Taps are ignored unless the custom location is enabled. Otherwise the tap position is
         * saved and becomes the new centre.
         */
        override fun onMapClick(latLng: LatLng) {
            if (localPreferences.isCustomLocationEnabled()) {
                localPreferences.edit().setCustomLocation(latLng).apply()
                lastMarkerPosition = latLng
                redrawMarker(latLng)
                updateCameraLocation()
            }
        }
    }

    /**
     * The saved custom location when that option is on, otherwise the last GPS fix. Either can be
     * null.
     */
    val preferredLocation: LatLng?
        get() = if (localPreferences.isCustomLocationEnabled())
            localPreferences.customLocation
        else
            gpsLocation

    companion object {
        /**
         * Seek bar limits in metres. Both are used only through the km-step formulas above.
         */
        private var MIN_SEARCH_DISTANCE = 5000

        private var MAX_SEARCH_DISTANCE = 300000

        /**
         * Built with Fragment.instantiate and no arguments bundle.
         */
        fun createInstance(context: Context): BuzzPreferencesFragment {
            return Fragment.instantiate(context, BuzzPreferencesFragment::class.java.getName()) as BuzzPreferencesFragment
        }
    }
}
