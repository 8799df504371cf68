/*
 * Callback that MessagesObservable calls with each batch of messages it delivers.
 */
package com.welrovik.android.conversations_synchronization

import com.welrovik.android.models.Message

interface MessagesObserver {
    fun onMessages(data: List<Message>)
}
