// Stand-in for Firebase Crashlytics: crash logs go to the log.
package com.google.firebase.crashlytics

import android.util.Log

object FirebaseCrashlytics {
    fun log(message: String) {
        // This only writes to logcat; real Crashlytics keeps the message for the next crash
        // report.
        Log.e("FirebaseCrashlytics", message)
    }
}
