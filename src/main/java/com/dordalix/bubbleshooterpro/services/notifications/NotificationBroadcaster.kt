package com.dordalix.bubbleshooterpro.services.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dordalix.bubbleshooterpro.R
import com.dordalix.bubbleshooterpro.bridges.types.TrackingData
import com.dordalix.bubbleshooterpro.services.Tracking.Tracking
import com.dordalix.bubbleshooterpro.services.Tracking.TrackingEvents
import com.dordalix.bubbleshooterpro.utils.AlarmUtils
import org.json.JSONObject

/**
 * The notification broadcaster can be used for the creation of new local/broadcast notifications.
 */
class NotificationBroadcaster : BroadcastReceiver() {
    /**
     * This runs when an alarm scheduled by setNotification fires and rebuilds the notification
     * from the intent extras.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val deepLink = intent.getStringExtra(DEEP_LINK_KEY) ?: ""
        val title = intent.getStringExtra(TITLE_KEY)
        val body = intent.getStringExtra(BODY_KEY)

        // Nothing is shown without both a title and a body. A missing tag falls back to -1, and a
        // missing icon falls back to the default notification icon.
        if (title != null && body != null) {
            LocalNotifications.create(context, intent.getIntExtra(NOTIFICATION_ICON, R.drawable.ic_notification), title, body, intent.getIntExtra(TAG_KEY, -1), deepLink)
        }
    }

    companion object {
        private const val LOG_TAG = "NotificationBroadcaster"
        private const val ALARM_CATEGORY_KEY = "alarmCategory"
        private const val NOTIFICATION_ALARM_CATEGORY = "notification"

        private const val TITLE_KEY = "title"
        private const val BODY_KEY = "body"
        private const val TAG_KEY = "tag"
        private const val DEEP_LINK_KEY = "deepLink"
        private const val NOTIFICATION_ICON = "notificationIcon"

        /**
         * Sets a new notification (the alarm) for the specified event type (timespan).
         *
         * @param context The application context.
         * @param tracking The [Tracking] interface for firing the notification scheduling event.
         * @param title The notification title.
         * @param body The notification body.
         * @param displayTime The timespan to schedule the alarm.
         * @param tag The tag of the notification.
         * @param deepLink The deep link for navigation to certain pages and or features.
         */
        fun setNotification(context: Context, tracking: Tracking, title: String, body: String, displayTime: Long, tag: Int, deepLink: String = "") {
            // The extras written here must use the same keys that onReceive reads back.
            val intent = Intent(context, NotificationBroadcaster::class.java).apply {
                putExtra(TITLE_KEY, title)
                putExtra(BODY_KEY, body)
                putExtra(TAG_KEY, tag)
                // The alarm category marks this as a notification alarm. cancelNotifications
                // builds an intent with the same category so it matches these alarms.
                putExtra(ALARM_CATEGORY_KEY, NOTIFICATION_ALARM_CATEGORY)

                if (deepLink.isNotEmpty()) {
                    putExtra(DEEP_LINK_KEY, deepLink)
                }
            }

            // The tag is passed on as the alarm identifier, with displayTime as the schedule.
            AlarmUtils.addAlarm(context, intent, tag, displayTime)
            // The tracking event is logged right after the alarm is handed to AlarmUtils, whether
            // or not it ever fires. Only the body is sent as a parameter.
            tracking.logEvent(TrackingData(event = TrackingEvents.LocalNotificationScheduled.toString(), parameters = JSONObject().put(BODY_KEY, body)))
        }

        /**
         * Cancels all previously scheduled notifications.
         *
         * @param context The application context.
         */
        fun cancelNotifications(context: Context) {
            // This intent carries only the category extra and no title, body or tag.
            AlarmUtils.cancelAllAlarms(context, Intent(context, NotificationBroadcaster::class.java).apply {
                putExtra(ALARM_CATEGORY_KEY, NOTIFICATION_ALARM_CATEGORY)
            })
        }
    }
}
