package com.welrovik.android.conversations_synchronization

// Smaller of the two values, or whichever one is non-null
private fun nonNullOrMin(lhs: Long?, other: Long?): Long? {
    // Both null yields null; (5, null) gives 5, (5, 3) gives 3.
    return lhs?.let { other?.let { o -> Math.min(it, o) } ?: lhs } ?: other
}
