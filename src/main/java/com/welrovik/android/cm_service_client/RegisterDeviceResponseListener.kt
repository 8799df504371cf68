/*
 * Receives the outcome of CMClient.registerDevice, with one callback per delivered response.
 */
package com.welrovik.android.cm_service_client

interface RegisterDeviceResponseListener {
    fun onSuccess()
    fun onError()
    fun onServiceError()
}
