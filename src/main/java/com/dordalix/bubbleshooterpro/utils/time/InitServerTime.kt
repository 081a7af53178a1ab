/*
 * Starts TrueTime's network time sync only when a connection is available, and returns at once
 * otherwise; any exception from the sync is written to Crashlytics logs and never rethrown to the
 * caller.
 */
package com.dordalix.bubbleshooterpro.utils.time

import android.app.Activity
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.instacart.library.truetime.TrueTime
import com.dordalix.bubbleshooterpro.utils.connectedToNetwork

fun initServerTime(activity: Activity) {
    if (!connectedToNetwork(activity)) return

    try {
        TrueTime.build().initialize()
    } catch (exception: Exception) {
        exception.stackTraceToString().run {
            Firebase.crashlytics.log(this)

            // After the stack trace, the message is logged, or the exception's string form when
            // the message is null.
            exception.message?.run {
                Firebase.crashlytics.log(this)
            } ?: Firebase.crashlytics.log(exception.toString())
        }
    }
}
