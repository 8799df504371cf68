/*
 * Callbacks for fetching event categories, delivered together as one list.
 */
package com.welrovik.android.webservice.response_listeners

import com.welrovik.android.models.Category

interface GetEventCategoriesResponseListener : NetworkResponseListener {

    fun onData(data: List<Category>)
}
