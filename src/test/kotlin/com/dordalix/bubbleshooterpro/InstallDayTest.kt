/*
 * Checks the install-day bookkeeping: the first-time-user flag across sessions and ads, the
 * session milestone, and the play timer. Each launch counts a session, so launchForSession waits
 * for the stored count to rise before any checks. The timer test seeds stored values, then runs
 * TimerService with the intent the app started. It follows the play time through the on-screen
 * clock, storage, milestones, and the activity's pause and resume.
 */
package com.dordalix.bubbleshooterpro

import android.content.Intent
import android.widget.TextView
import com.dordalix.bubbleshooterpro.data.AppDataStore
import com.dordalix.bubbleshooterpro.services.timer.TimerService
import com.dordalix.bubbleshooterpro.tracking.UserAcquisitionKeys
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The install day's sessions, ads and play time. */
class InstallDayTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun sessions() = runBlocking { AppDataStore.getInt(app, UserAcquisitionKeys.INSTALL_DAY_SESSIONS, 0) }

    private fun launchForSession() {
        val before = sessions()
        launch()
        // The count rising shows that the launch tasks for this session have finished.
        waitFor { sessions() > before }
    }

    @Test
    fun firstTimeUserUntilAnInstallDayAdWasCounted() {
        launchForSession()
        assertTrue(call("Main.isFirstTimeUser").getBoolean("data"))
        online()
        assertEquals(true, callAsync("Ad.loadAd", JSONObject().put("type", "rewarded")))
        assertEquals(true, callAsync("Ad.showAd", JSONObject().put("type", "rewarded")))
        waitFor { runBlocking { AppDataStore.getInt(app, UserAcquisitionKeys.INSTALL_DAY_ADS_WATCHED, 0) } == 1 }
        // Within the same session, the flag stays true after the ad is counted.
        assertTrue(call("Main.isFirstTimeUser").getBoolean("data"))

        launchForSession()
        // The next session's launch sees the counted ad and answers false.
        assertFalse(call("Main.isFirstTimeUser").getBoolean("data"))
    }

    @Test
    fun timerShowsAndStoresPlayTimeResumesAndStopsWithTheActivity() {
        runBlocking {
            // Seeds four earlier sessions and 1799 seconds played, one second short of 30 minutes;
            // this launch makes session 5.
            AppDataStore.save(app, UserAcquisitionKeys.INSTALL_DAY_SESSIONS, 4)
            AppDataStore.save(app, UserAcquisitionKeys.INSTALL_DAY_TIME_PLAYED, 1799.0)
        }
        launchForSession()
        var started: Intent? = null
        // The app starts TimerService carrying the stored 1799 seconds, and the intent is kept to
        // build the service.
        waitFor { shadowOf(app).nextStartedService?.also { started = it }?.getDoubleExtra(TimerService.TIME_EXTRA, 0.0) == 1799.0 }
        assertTrue(logged("Tracking_INTERNAL", "day_one_05_sessions"))

        val service = Robolectric.buildService(TimerService::class.java, started).create().startCommand(0, 1)
        val timeLive = activity.findViewById<TextView>(R.id.timeLive)
        // 00:30:01 is 1801 seconds, two seconds past the seeded 1799.
        waitFor { timeLive.text == "00:30:01" }
        service.destroy()
        // Destroying the service stores the time reached, 1801 seconds.
        waitFor { runBlocking { AppDataStore.getDouble(app, UserAcquisitionKeys.INSTALL_DAY_TIME_PLAYED, 0.0) } == 1801.0 }
        // Crossing 1800 seconds logs the 30-minute milestone.
        assertTrue(logged("Tracking_INTERNAL", "day_one_30_minutes"))

        controller.pause()
        // Pausing the activity stops the timer service.
        assertEquals(TimerService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        controller.resume()
        // Resuming starts it again from the stored 1801 seconds.
        waitFor { shadowOf(app).peekNextStartedService()?.getDoubleExtra(TimerService.TIME_EXTRA, 0.0) == 1801.0 }
    }
}
