package com.dordalix.bubbleshooterpro.dsbridge

/**
 * Answers an asynchronous call of the page: setProgressData() may answer many times, the first
 * complete() answers last and later answers are dropped, as the page's callback is gone.
 */
interface CompletionHandler<in T> {
    fun complete(retValue: T)
    /**
     * Same as complete(null): the page gets a null result and nothing more.
     */
    fun complete()
    fun setProgressData(value: T)
}
