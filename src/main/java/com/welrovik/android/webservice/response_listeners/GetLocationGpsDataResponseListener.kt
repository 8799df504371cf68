/*
 * Callbacks for fetching GPS data for a location, as one model.
 */
package com.welrovik.android.webservice.response_listeners

import com.welrovik.android.models.LocationModel

interface GetLocationGpsDataResponseListener : NetworkResponseListener {

    fun onData(data: LocationModel)
}
