package com.welrovik.android.conversations_synchronization

import android.os.Handler
import com.welrovik.android.WelrovikLog
import com.welrovik.android.MainApplication
import com.welrovik.android.beans.MessageBean
import com.welrovik.android.models.Message
import com.welrovik.android.utilities.LongAutoIncrement
import com.welrovik.android.webservice.response_listeners.GetMessagesResponseListener
import com.welrovik.android.webservice.response_listeners.PostMessageResponseListener
import kotlin.properties.Delegates
import org.joda.time.DateTime

class ConversationHandler(
        application: MainApplication,
        val conversationId: Long
) {
    private val CLEAN_UP_DELAY = 5 * 60 * 1000L // 5 minutes
    private val RETRY_DELAY = 2 * 1000L // 2 seconds
    /**
     * Marks a deadline that is never reached while observers exist.
     */
    private val LONG_MAX_VALUE = Long.MAX_VALUE

    private val nextSentMessageId by LongAutoIncrement(1)
    private val handler by lazy { Handler(application.mainLooper) }
    private val webService by lazy { application.webService }

    private val messagesObservable = MessagesObservable()
    private val seenObservable = SeenObservable()

    internal var messages: List<Message> by Delegates.observable(listOf()) {
        _, _, _ ->
        messagesObservable.notifyOnMessages(messages)
        // Recomputed after every assignment, even with unchanged contents. An empty list counts as
        // seen, because all() is true on empty.
        seen = messages.all(Message::seen)
    }
        private set

    private var needReloadMessages = true

    /**
     * Indicates if all messages in conversation are marked as seen (by me).
     */
    var seen by Delegates.observable(false) {
        _, old, new ->
        if (old != new) {
            onSeenChanged(new)
        }
    }

    /**
     * Indicates if current conversation is visible to the user.
     *
     * Used to update [seen] field;
     * once current conversation becomes visible,
     * [seen] is set to true immediately.
     */
    var visibleToUser by Delegates.observable(false) {
        _, old, new ->
        if (old != new) {
            onVisibleToUserChanged(new)
        }
    }

    /**
     * Timestamp after which this object may be destroyed/cleaned up.
     * After 5 minutes of being stored and having no observers,
     * ConversationsManager will destroy this Handler.
     * Set to [LONG_MAX_VALUE] while having one or more observers.
     */
    var toBeCleanedOn = System.currentTimeMillis() + CLEAN_UP_DELAY
        private set // can be changed internally only

    var title: String = "robin"

    /**
     * Registers MessagesObserver to observe all messages in this conversation.
     * If messages were already loaded, observer will receive them immediately;
     * otherwise they are requested from the service.
     *
     * Important: If possible, observers should be registered sequentially - a subsequent
     *            observer should be registered after the previous one was registered.
     */
    @Synchronized
    fun registerObserver(observer: MessagesObserver) {
        messagesObservable.registerObserver(observer)
        // This observer gets the messages through notifyOnMessages once the data arrives.
        if (needReloadMessages) {
            requestDataFromService()
        }
        else observer.onMessages(messages)
        checkInactivity()
    }

    /**
     * Registers SeenObserver to observe whether all messages in conversation are marked as seen (by me).
     * Will be notified upon seen property change.
     * unregisterObserver(observer) should be called after the observer is no longer interested in seen property.
     *
     * Important: If possible, observers should be registered sequentially - a subsequent
     *            observer should be registered after the previous one was registered.
     */
    @Synchronized
    fun registerObserver(observer: SeenObserver) {
        seenObservable.registerObserver(observer)
        checkInactivity()
    }

    @Synchronized
    fun unregisterObserver(observer: MessagesObserver) {
        messagesObservable.unregisterObserver(observer)
        // When the last messages observer leaves, pending retries and requests stop and unsent
        // local messages are dropped.
        if (messagesObservable.size == 0) {
            cancelRequests()
        }
        checkInactivity()
    }

    @Synchronized
    fun unregisterObserver(observer: SeenObserver) {
        seenObservable.unregisterObserver(observer)
        checkInactivity()
    }

    /**
     * Adds new data to conversation's message list
     */
    @Synchronized
    fun feed(data: List<Message>) {
        // Incoming data goes first, so on a duplicate id the new version is kept and the stored
        // copy is dropped.
        this.messages = merge(data, messages)
    }

    @Synchronized
    fun sendMessage(application: MainApplication, text: String) {
        val user = application.getCurrentUser()
        // Local copies take the negated counter value as their id; onSuccess later swaps it for
        // the id returned by the service.
        val localId = -nextSentMessageId
        val time = DateTime.now()

        val message = MessageBean.constructLocalVersion(localId, text, user, time, false)

        feed(listOf(message))
        sendMessageToService(message)
    }

    fun update(first: Int) {
        WelrovikLog.d("updating logger omg $first")
    }

    /**
     * Checks if there are no more observers:
     * - if yes, sets [toBeCleanedOn] to [CLEAN_UP_DELAY] ms from now,
     *          so ConversationsManager can clean this conversation up afterwards
     * - if no, sets [toBeCleanedOn] to [LONG_MAX_VALUE]
     */
    private fun checkInactivity() {
        val observersCount = seenObservable.size + messagesObservable.size
        // Only the transitions are written, so repeated checks with no observers do not push the
        // deadline back; the five minutes count from when the last observer left.
        if (toBeCleanedOn == LONG_MAX_VALUE && observersCount == 0) {
            this.toBeCleanedOn = System.currentTimeMillis() + CLEAN_UP_DELAY
        }
        else if (toBeCleanedOn != LONG_MAX_VALUE && observersCount != 0) {
            this.toBeCleanedOn = LONG_MAX_VALUE
        }
    }

    private fun removeMessage(messageId: Long) {
        messages = messages.filter { it.id != messageId }
    }

    private fun replaceMessage(messageId: Long, message: Message) {
        val oldData = messages.filter { it.id != messageId }
        // The old id is removed first, and the sent copy goes first in merge, so it also wins over
        // a copy with the same server id that arrived through a fetch.
        messages = merge(listOf(message), oldData)
    }

    // @private
    internal fun onSeenChanged(newValue: Boolean) {
        seenObservable.notifyOnChanged(newValue)
    }

    // @private
    internal fun onVisibleToUserChanged(newValue: Boolean) {
        // Only becoming visible sets seen; hiding the conversation leaves seen as it was.
        if (newValue) {
            seen = newValue
        }
    }

    /**
     * Joins all sources, removing duplicates (based on [Message.getId])
     */
    private fun merge(vararg sources: List<Message>): List<Message> {
        val result = mutableListOf<Message>()
        val ids = mutableSetOf<Long>()

        // Across all sources the first message with a given id is kept, and order within each
        // source is preserved.
        sources.forEach {
            source ->
            val collection = mutableListOf<Message>()
            source.forEach {
                message ->
                if (ids.add(message.id)) {
                    collection.add(message)
                }
            }
            result.addAll(collection)
        }

        return result
    }

    private fun removeUnsentMessages() {
        messages = messages.filter(Message::sent)
    }

    private fun cancelRequests() {
        // Clears every posted retry on this handler, both for fetches and for sends.
        handler.removeCallbacksAndMessages(null)
        // The tag matches the `this` passed to getMessagesAsync and postMessageAsync.
        webService.cancelAll(this)
        removeUnsentMessages()
        // A reload is scheduled only if nothing was loaded (unsent messages do not count);
        // otherwise the cached list is handed to the next observer.
        if (messages.isEmpty()) {
            needReloadMessages = true
        }
    }

    private fun requestDataFromService() {
        // Cleared before the request, so an observer registered meanwhile does not start a second
        // fetch; a stopping failure sets it back.
        needReloadMessages = false
        webService.getMessagesAsync(conversationId, this, CustomGetMessagesResponseListener())
    }

    private fun onFailedDataRequest(shouldStop: Boolean) {
        if (shouldStop) {
            needReloadMessages = true
        }
        else {
            // Every failure except an invalid request retries after RETRY_DELAY, with no limit on
            // attempts.
            handler.postDelayed({ requestDataFromService() }, RETRY_DELAY)
        }
    }

    private fun sendMessageToService(message: Message) {
        webService.postMessageAsync(conversationId, message.text, this, CustomPostMessageResponseListener(message))
    }

    private fun onFailedSendMessageRequest(shouldStop: Boolean, message: Message) {
        if (shouldStop) {
            // An invalid request drops the local copy; other failures resend the same message with
            // its local id.
            removeMessage(message.id)
        }
        else {
            handler.postDelayed({ sendMessageToService(message) }, RETRY_DELAY)
        }
    }

    // Handles responses to the messages request
    private inner class CustomGetMessagesResponseListener : GetMessagesResponseListener {

        override fun onData(data: List<Message>) {
            feed(data)
        }

        override fun onServiceError(error: Int, message: String?) {
            onFailedDataRequest(false)
        }

        override fun onInvalidResponse() {
            onFailedDataRequest(false)
        }

        override fun onInvalidRequest() {
            onFailedDataRequest(true)
        }

        override fun onNetworkError() {
            onFailedDataRequest(false)
        }
    }

    private inner class CustomPostMessageResponseListener(private val message: Message) : PostMessageResponseListener {
        override fun onSuccess(messageId: Long) {
            // Replace local message with the sent one,
            // based on its id
            val newMessage = MessageBean.constructLocalVersion(messageId, message.text, message.author, message.timestamp, true)

            replaceMessage(message.id, newMessage)
        }

        override fun onServiceError(error: Int, failMessage: String?) {
            onFailedSendMessageRequest(false, message)
        }

        override fun onInvalidResponse() {
            onFailedSendMessageRequest(false, message)
        }

        override fun onInvalidRequest() {
            onFailedSendMessageRequest(true, message)
        }

        override fun onNetworkError() {
            onFailedSendMessageRequest(false, message)
        }
    }
}
