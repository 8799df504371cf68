package com.welrovik.android.conversations_synchronization

import android.os.Handler
import com.welrovik.android.MainApplication

/**
 * Responsible for, as the class name says, managing all conversations.
 * Will create one [ConversationHandler] per each conversation, if necessary.
 */
class ConversationsManager(

        /**
         * Application instance is needed for creating handlers.
         */
        private val application: MainApplication
) {
    private val MAX_DELAY = 5 * 60 * 1000L // 5 minutes

    /**
     * Guarded by synchronizing on the map itself.
     */
    private val conversations = HashMap<Long, ConversationHandler>()
    private val handler by lazy { Handler(application.mainLooper) }

    /**
     * Gets ConversationHandler associated with desired conversation id;
     * starts new [ConversationHandler] if necessary.
     */
    fun getHandler(conversationId: Long): ConversationHandler {
        synchronized(conversations) {
            val conversationHandler = conversations.getOrPut(conversationId, {
                ConversationHandler(application, conversationId)
            })
            // Rescheduled on every call, because a new handler brings its own deadline.
            scheduleNextCleanUp()
            return conversationHandler
        }
    }

    /**
     * Deletes conversations, that are no longer needed, from catalog.
     * Used as scheduled task.
     */
    private fun cleanUp() {
        val now = System.currentTimeMillis()
        synchronized(conversations) {
            // Strict comparison: a handler due exactly now waits for the next run.
            val toBeCleaned = conversations.values.filter { it.toBeCleanedOn < now }
            toBeCleaned.forEach { conversations.remove(it.conversationId) }
        }
        scheduleNextCleanUp()
    }

    /**
     * Cancels previous cleanUp() call (if any) and schedules new cleanUp() call
     */
    private fun scheduleNextCleanUp() {
        // The handler posts nothing but cleanUp, so this leaves at most one pending cleanUp.
        handler.removeCallbacksAndMessages(null)

        val nextCleanUp = getNextCleanUpTimestamp()
        if (nextCleanUp != null) {
            // A deadline already passed, for example by 2000 ms, gives a delay of 1 ms and so runs
            // at once.
            val delay = Math.max(1, nextCleanUp - System.currentTimeMillis())
            handler.postDelayed({ cleanUp() }, delay)
        }
    }

    /**
     * Returns timestamp (in milliseconds),
     * when data needs cleaning up next time;
     * null if no cleaning up should be scheduled at this time.
     */
    private fun getNextCleanUpTimestamp(): Long? {
        synchronized(conversations) {
            // Stays null for an empty map, so no cleanUp is posted until getHandler is called
            // again.
            var result: Long? = null
            conversations.values.forEach {
                conversation ->
                result = nonNullOrMin(result, conversation.toBeCleanedOn)
            }
            return result
        }
    }
}

// Smaller of the two values, or whichever one is non-null
private fun nonNullOrMin(lhs: Long?, other: Long?): Long? {
    // Both null yields null; (5, null) gives 5, (5, 3) gives 3.
    return lhs?.let { other?.let { o -> Math.min(it, o) } ?: lhs } ?: other
}
