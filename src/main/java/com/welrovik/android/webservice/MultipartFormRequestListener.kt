/*
 * Callbacks for a multipart upload: progress as current out of total, the resulting image URL, or
 * one of four kinds of error.
 */
package com.welrovik.android.webservice

import com.welrovik.android.utilities.ServiceError
import java.io.IOException

interface MultipartFormRequestListener {

    fun onProgress(current: Long, total: Long)
    fun onResult(imageUrl: String)
    fun onError(error: ServiceError)
    fun onError(statusCode: Int)
    fun onError(exception: IOException)
    fun onError()
}
