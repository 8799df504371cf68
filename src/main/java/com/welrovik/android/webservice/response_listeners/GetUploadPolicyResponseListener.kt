/*
 * Callbacks for fetching an upload policy, with a separate not-found outcome beside success.
 */
package com.welrovik.android.webservice.response_listeners

import com.welrovik.android.models.UploadPolicy

interface GetUploadPolicyResponseListener : NetworkResponseListener {

    fun onData(data: UploadPolicy)

    fun onNotFound()
}
