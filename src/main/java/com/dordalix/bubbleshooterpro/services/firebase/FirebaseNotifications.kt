package com.dordalix.bubbleshooterpro.services.firebase

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

object FirebaseNotifications {
    private val tag = FirebaseNotifications::class.java.simpleName

    /**
     * Prints the token associated with the device on the systems debugging tool.
     *
     * @param cxt The application context.
     */
    fun printDebugToken(cxt: Context) {
        // The token is fetched asynchronously, so it is logged later from the completion callback,
        // not when this call returns.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(this::onTokenComplete)
    }

    /**
     * On failure the exception is logged and the result is never read, because reading the result
     * of a failed task throws.
     */
    private fun onTokenComplete(task: Task<String>) {
        if (!task.isSuccessful) {
            Log.d(tag, "Fetching FCM registration token failed", task.exception)
            return
        }
        Log.d(tag, task.result)
    }
}
