/*
 * Turns a JSON request from script into a scheduled local notification. The request is checked for
 * its required keys, and an optional deep link is read. The fields are then passed, with the
 * activity and tracking, to NotificationBroadcaster.
 */
package com.dordalix.bubbleshooterpro.bridges

import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.dordalix.bubbleshooterpro.services.Tracking.Tracking
import com.dordalix.bubbleshooterpro.services.notifications.NotificationBroadcaster
import org.json.JSONObject

class NotificationBridge(private var activity: Activity,
                         private val tracking: Tracking) {

    private val tag = "NotificationBridge"

    @Keep
    @JavascriptInterface
    fun scheduleLocalNotification(msg: Any) {
        Log.d(tag, msg.toString())
        with(msg as JSONObject) {

            // has() checks only that a key is present, so a value of the wrong type passes here
            // and fails at the casts below.
            if (!has("title") || !has("body") || !has("displayTime") || !has("tag")) {
                Log.d(tag, "scheduleLocalNotification(): One or more arguments are incorrect.")
                return
            }

            // A missing deepLink becomes an empty string rather than null.
            val deepLinkUrl = if (has("deepLink")) get("deepLink") as String else ""

            // displayTime must arrive as a Long and tag as an Int. Otherwise the casts throw
            // ClassCastException.
            NotificationBroadcaster.setNotification(activity, tracking,
                get("title") as String, get("body") as String, get("displayTime") as Long,
                get("tag") as Int, deepLinkUrl)

        }
    }

}
