/*
 * Callbacks for login; success delivers the user's core bean as data.
 */
package com.welrovik.android.webservice.response_listeners

import com.welrovik.android.beans.UserCoreBean

interface LoginResponseListener : NetworkResponseListener {

    fun onData(data: UserCoreBean)
}
