package com.dordalix.bubbleshooterpro.services.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dordalix.bubbleshooterpro.R
import com.dordalix.bubbleshooterpro.bridges.types.EntryPointTypes
import com.dordalix.wrapper.config.Config

object LocalNotifications {
    /**
     * Creates a local notification and its related channel using the input values.
     *
     * @param cxt The application context.
     * @param resourceIconInt A resource icon reference.
     * @param title The notification's title.
     * @param body The notification's body.
     * @param tag The notification's specific tag, used as its id.
     * @param deepLink Optional parameter. The deep link to point to specific features or pages.
     */
    fun create(cxt: Context, resourceIconInt: Int, title: String, body: String, tag: Int, deepLink: String = "") {
        this.createNotificationChannel(cxt)
        this.createNotification(cxt, resourceIconInt, title, body, tag, deepLink)
    }

    /**
     * Creates a notification channel for local notifications.
     *
     * @param cxt The application context.
     */
    private fun createNotificationChannel(cxt: Context) {
        // Notification channels exist only from Android O onward. Older versions post
        // notifications without one, so there is nothing to create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        // The channel id has to match the one passed to the builder below, or the notification is
        // not shown on O and later.
        val channel = NotificationChannel(cxt.getString(R.string.general_channel_id), cxt.getString(R.string.local_notification_channel), NotificationManager.IMPORTANCE_DEFAULT)

        val notificationManager = cxt.getSystemService(NotificationManager::class.java)
        notificationManager?.createNotificationChannel(channel)
    }

    /**
     * Creates a notification using the input values.
     *
     * @param cxt The application context.
     * @param resourceIconInt A resource icon reference.
     * @param title The notification's title.
     * @param body The notification's body.
     * @param tag The notification's specific tag, used as its id.
     * @param deepLink The deep link for navigation to certain pages and or features.
     */
    private fun createNotification(cxt: Context, resourceIconInt: Int, title: String, body: String, tag: Int, deepLink: String) {
        // The explicit class name opens the main activity directly. The extras tell it that the
        // launch came from a local notification and carry the body.
        val mainIntent = Intent().apply {
            setClassName(Config.PACKAGE_NAME, Config.CLASS_NAME)
            flags = 0
            putExtra(EntryPointTypes.NOTIFICATION_MSG.type, body)
            putExtra(EntryPointTypes.ENTRY_POINT.type, EntryPointTypes.LOCAL_NOTIFICATION.type)

            // The deep link extra is added only when it is non-empty, so the receiver can treat a
            // missing extra as "no deep link".
            if (deepLink.isNotEmpty()) {
                putExtra(EntryPointTypes.ENTRY_POINT_DEEP_LINK.type, deepLink)
            }
        }

        // The tag doubles as the request code. Notifications with different tags get separate
        // pending intents, and FLAG_CANCEL_CURRENT replaces any earlier intent for the same tag so
        // its extras are fresh.
        val pendingIntent =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android S and later require an explicit mutability flag on every pending intent.
                PendingIntent.getActivity(cxt, tag, mainIntent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_CANCEL_CURRENT)
            } else {
                PendingIntent.getActivity(cxt, tag, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT)
            }

        val builder = NotificationCompat.Builder(cxt, cxt.getString(R.string.general_channel_id))
            .setSmallIcon(resourceIconInt)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        // Reusing the tag as the notification id means a second notification with the same tag
        // replaces the first.
        with(NotificationManagerCompat.from(cxt)) {
            notify(tag, builder.build())
        }
    }
}
