/*
 * Parses the "data" array of a categories response into Category models via CategoryBean and hands
 * them, or any service or network error, to the listener.
 */
package com.welrovik.android.webservice.new_handlers

import com.welrovik.android.beans.CategoryBean
import com.welrovik.android.models.Category
import com.welrovik.android.utilities.Json
import com.welrovik.android.webservice.response_listeners.GetEventCategoriesResponseListener
import org.json.JSONObject

class GetEventCategoriesResponseHandler(
        private val listener: GetEventCategoriesResponseListener
) : BaseResponseHandler<List<Category>>() {
    override fun parse(data: JSONObject): List<Category> {
        // A missing or non-array "data" throws, which the base reports as error -2.
        return CategoryBean.parse(Json.getJSONArrayOrThrow(data, "data"))
    }

    override fun onData(data: List<Category>) {
        listener.onData(data)
    }

    override fun onServiceError(error: Int, message: String?) {
        listener.onServiceError(error, message)
    }

    override fun onError() {
        listener.onNetworkError()
    }
}
