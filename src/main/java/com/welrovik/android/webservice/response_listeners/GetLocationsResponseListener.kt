/*
 * Callbacks for fetching locations, delivered together as one list of models.
 */
package com.welrovik.android.webservice.response_listeners

import com.welrovik.android.models.LocationModel

interface GetLocationsResponseListener : NetworkResponseListener {

    fun onData(data: List<LocationModel>)
}
