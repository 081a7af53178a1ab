package com.dordalix.bubbleshooterpro.dsbridge

/**
 * Answers an asynchronous call of the page; every complete() reaches the page's callback.
 */
interface CompletionHandler<in T> {
    fun complete(retValue: T)
    fun complete()
    fun setProgressData(value: T)
}
