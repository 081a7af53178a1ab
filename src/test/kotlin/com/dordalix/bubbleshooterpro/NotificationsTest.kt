/*
 * Checks local notifications end to end: scheduling through the bridge sets an alarm, firing the
 * alarm posts the notification, and launching from its tap intent is tracked. It also checks that
 * an incomplete message schedules nothing and that cancelling clears every alarm. Finally, it
 * checks that a cross-promotion launch through app-link extras is tracked only once per install.
 */
package com.dordalix.bubbleshooterpro

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dordalix.bubbleshooterpro.data.AppDataStore
import com.dordalix.bubbleshooterpro.services.notifications.NotificationBroadcaster
import com.dordalix.bubbleshooterpro.tracking.UserAcquisitionKeys
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Local notifications and launches from a notification or a cross-promotion link. */
class NotificationsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    /**
     * One hour ahead, so the alarm is in the future when it is scheduled.
     */
    private val displayTime = System.currentTimeMillis() + 3_600_000

    private fun schedule(tag: Int) = call("Notifications.scheduleLocalNotification", JSONObject()
        .put("title", "Come back").put("body", "Lives are full").put("displayTime", displayTime).put("tag", tag))

    @Test
    fun scheduledNotificationFiresAndItsTapIsTracked() {
        launch()
        schedule(7)
        assertTrue(logged("Tracking_INTERNAL", "LocalNotificationScheduled"))
        // The alarm is set for the requested display time.
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(displayTime, alarm.triggerAtTime)

        // Sending the alarm's PendingIntent delivers what the alarm would deliver when it goes
        // off.
        alarm.operation!!.send()
        waitFor { notifications.allNotifications.isNotEmpty() }
        // The tag given when scheduling becomes the notification id.
        val notification = notifications.getNotification(7)
        assertEquals("general", notification.channelId)
        assertEquals(R.drawable.ic_notification, notification.smallIcon.resId)
        assertEquals("Lives are full", shadowOf(notification).contentText)

        // Launches the activity with the intent saved in the notification's content PendingIntent,
        // as a tap would.
        launch(shadowOf(notification.contentIntent).savedIntent)
        waitFor { logged("Tracking_INTERNAL", "LocalNotificationOpened") }
        // The opened event's Firebase log includes the notification body.
        assertTrue(logged("FirebaseAnalytics", "Lives are full"))
    }

    @Test
    fun incompleteMessageSchedulesNothingAndCancelRemovesEveryAlarm() {
        launch()
        // This message has no displayTime, so nothing is scheduled.
        call("Notifications.scheduleLocalNotification", JSONObject().put("title", "t").put("body", "b").put("tag", 1))
        assertEquals(0, alarms.scheduledAlarms.size)

        schedule(1)
        schedule(2)
        assertEquals(2, alarms.scheduledAlarms.size)
        NotificationBroadcaster.cancelNotifications(app)
        assertEquals(0, alarms.scheduledAlarms.size)
        // Cancelling again with no alarms left does not stop later scheduling from working.
        NotificationBroadcaster.cancelNotifications(app)
        schedule(3)
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    private fun launchFromLink(extras: Bundle) {
        val sessions = runBlocking { AppDataStore.getInt(app, UserAcquisitionKeys.INSTALL_DAY_SESSIONS, 0) }
        // The extras bundle is nested under "extras" inside "al_applink_data".
        launch(Intent(app, MainActivity::class.java).putExtra("al_applink_data", Bundle().apply { putBundle("extras", extras) }))
        // Waits for this launch's session to be counted, then gives tracking another half second.
        waitFor { runBlocking { AppDataStore.getInt(app, UserAcquisitionKeys.INSTALL_DAY_SESSIONS, 0) } > sessions }
        Thread.sleep(500)
    }

    @Test
    fun crossPromotionLaunchIsTrackedOncePerInstall() {
        launchFromLink(Bundle())
        // A link without a payload sends no event with this token.
        assertFalse(logged("ADJUST_EVT_SENT", "lsb8jz"))

        val link = Bundle().apply { putString("payload", "{\"campaign\":\"spring\"}") }
        launchFromLink(link)
        launchFromLink(link)
        // Two launches with the same payload send the event only once.
        assertEquals(1, ShadowLog.getLogsForTag("ADJUST_EVT_SENT").count { it.msg.contains("lsb8jz") && it.msg.contains("spring") })
    }
}
