/*
 * Tracks a player's install-day engagement (sessions, ads watched and time played) in counters
 * persisted through AppDataStore, and reports milestone events to Tracking. setFirstTimeInstall
 * must run first: it stores the Tracking instance, decides whether today is the install day and
 * sets isFirstInstallDate. Every other public method returns early unless that flag is set. On the
 * install day a TimerService is started with the saved play time, and its broadcasts reach the
 * updateTime receiver, which shows the time, saves it and checks the play-time milestones. All
 * state lives in this singleton and is shared by these calls.
 */
package com.dordalix.bubbleshooterpro.data

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.TextView

import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.dordalix.bubbleshooterpro.R
import com.dordalix.bubbleshooterpro.bridges.types.TrackingData
import com.dordalix.bubbleshooterpro.dsbridge.DWebView
import com.dordalix.bubbleshooterpro.services.Tracking.Tracking
import com.dordalix.bubbleshooterpro.services.timer.TimerService
import com.dordalix.bubbleshooterpro.tracking.AdjustEvents
import com.dordalix.bubbleshooterpro.tracking.UserAcquisitionKeys

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object UserAcquisitionHelper {

        private val tag = UserAcquisitionHelper::class.qualifiedName
        private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
        private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
        private val calendar = Calendar.getInstance()
        private val dateFormatter = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        /**
         * Computed once when the object is first used, so a process still alive after midnight
         * keeps comparing against the earlier day.
         */
        private val todayDate = dateFormatter.format(calendar.time)
        /**
         * Set only by setFirstTimeInstall; logDayOnePlayDuration uses it with a safe call, so no
         * play-time events are sent before that.
         */
        private var tracking: Tracking? = null
        private var isFirstTimeUserFirstSession = false
        var isFirstInstallDate = false
            private set
        private var sessionCount = 0
        private var installDate: String? = null

        private var serviceIntent: Intent? = null
        private var timerActivity: Activity? = null

        suspend fun setFirstTimeInstall(mActivity: Activity, mTracking: Tracking) {

            tracking = mTracking
            // When no install day is stored yet, today is returned as the default, so the first
            // launch passes the check below and counts as the install day.
            installDate = AppDataStore.getString(mActivity, UserAcquisitionKeys.INSTALL_DAY,
                todayDate
            )
            AppDataStore.getInt(mActivity, UserAcquisitionKeys.INSTALL_DAY_ADS_WATCHED, 0)
                .let { adsWatchedCount -> isFirstTimeUserFirstSession = adsWatchedCount == 0 }

            // On any later day the method stops here, leaving isFirstInstallDate false and turning
            // the counting and timer methods into no-ops.
            if (todayDate != installDate) return

            isFirstInstallDate = true

            // Persist the install date while still on the install day
            saveDateNowAsInstallTime(mActivity, todayDate)

            incrementInstallDaySessionCount(mActivity, mTracking)

            // Kept so the receiver can reach this activity's views, whatever context it is handed.
            timerActivity = mActivity
            mActivity.registerReceiver(
                updateTime,
                IntentFilter(TimerService.TIMER_UPDATED)
            )

            startTimer(mActivity)
        }

        private val updateTime: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {

                val timeInSeconds = intent.getDoubleExtra(TimerService.TIME_EXTRA, 0.0)
                val rounded = timeInSeconds.roundToInt()
                // Example: 3725.4 s rounds to 3725, giving 1 h, 2 min and 5 s, shown as
                // "01:02:05". The % 86400 wraps the display after a full day.
                val hours = rounded % 86400 / 3600
                val minutes = rounded % 86400 % 3600 / 60
                val seconds = rounded % 86400 % 3600 % 60

                val timeLive = makeTimeString(hours,minutes,seconds)

                // The activity that registered the receiver shows the time; the context handed
                // to onReceive need not be that activity.
                val activity = timerActivity ?: return

                activity.findViewById<TextView>(R.id.timeLive).text = timeLive

                val view = activity.findViewById<DWebView>(R.id.webview)
                val lifecycleScopeOwner = view?.findViewTreeLifecycleOwner()?.lifecycleScope

                // Save timer on every update so it can be resumed when the app is closed / killed
                lifecycleScopeOwner?.launch(ioDispatcher) {
                    // The unrounded value is saved, so startTimer resumes from the exact time the
                    // service last sent.
                    AppDataStore.save(context, UserAcquisitionKeys.INSTALL_DAY_TIME_PLAYED, timeInSeconds)
                    // Runs inside the same coroutine, after the save.
                    logDayOnePlayDuration(timeInSeconds)
                }
            }
        }

        private suspend fun saveDateNowAsInstallTime(cxt: Context, todayDate: String) {
            // The save is launched on the web view's lifecycle scope and not awaited. If the view
            // or its lifecycle owner is not found, nothing is saved.
            val view = (cxt as Activity).findViewById<DWebView>(R.id.webview)
            val lifecycleScopeOwner = view?.findViewTreeLifecycleOwner()?.lifecycleScope

            lifecycleScopeOwner?.launch(ioDispatcher) {
                AppDataStore.save(cxt, UserAcquisitionKeys.INSTALL_DAY, todayDate)
            }
        }

        private suspend fun incrementInstallDaySessionCount(cxt: Context, tracking: Tracking) {
            if (!isFirstInstallDate) return

            // Example: a stored 4 becomes 5 here, which logs the five-session event below. The
            // save is launched and not awaited, while the event check runs at once.
            sessionCount = AppDataStore.getInt(cxt, UserAcquisitionKeys.INSTALL_DAY_SESSIONS, 0) + 1

            // Save updated session count
            val view = (cxt as Activity).findViewById<DWebView>(R.id.webview)
            val lifecycleScopeOwner = view?.findViewTreeLifecycleOwner()?.lifecycleScope

            lifecycleScopeOwner?.launch(ioDispatcher) {
                AppDataStore.save(cxt, UserAcquisitionKeys.INSTALL_DAY_SESSIONS, sessionCount)
            }

            // Events fire only when the count is exactly 5, 10 or 15.
            when (sessionCount) {
                5 -> tracking.logEvent(TrackingData(AdjustEvents.DAY_ONE_05_SESSIONS.toString().lowercase(), adjust_token = AdjustEvents.DAY_ONE_05_SESSIONS.event))
                10 -> tracking.logEvent(TrackingData(AdjustEvents.DAY_ONE_10_SESSIONS.toString().lowercase(), adjust_token = AdjustEvents.DAY_ONE_10_SESSIONS.event))
                15 -> tracking.logEvent(TrackingData(AdjustEvents.DAY_ONE_15_SESSIONS.toString().lowercase(), adjust_token = AdjustEvents.DAY_ONE_15_SESSIONS.event))
            }
        }

        /**
         * Called once per ad watched. Unlike the session count, this save is awaited before the
         * milestone check.
         */
        suspend fun incrementInstallDayAdsWatched(cxt: Context, tracking: Tracking) {

            if (!isFirstInstallDate) return

            val adsWatchedCount = AppDataStore.getInt(cxt, UserAcquisitionKeys.INSTALL_DAY_ADS_WATCHED, 0)
            // Uses the count before this ad, so the flag stays true only while this call is
            // handling the first ad of the install day.
            isFirstTimeUserFirstSession = adsWatchedCount == 0

            val increasedAdsWatchedCount = adsWatchedCount + 1

            // Save updated ads count
            AppDataStore.save(cxt, UserAcquisitionKeys.INSTALL_DAY_ADS_WATCHED, increasedAdsWatchedCount)

            // Example: a stored 9 becomes 10 and logs the ten-ads event. Other counts log nothing.
            when (increasedAdsWatchedCount) {
                5 -> tracking.logEvent(TrackingData(AdjustEvents.DAY_ONE_5_ADS_PLAYED.toString().lowercase(), adjust_token = AdjustEvents.DAY_ONE_5_ADS_PLAYED.event))
                10 -> tracking.logEvent(TrackingData(AdjustEvents.DAY_ONE_10_ADS_PLAYED.toString().lowercase(), adjust_token = AdjustEvents.DAY_ONE_10_ADS_PLAYED.event))
                15 -> tracking.logEvent(TrackingData(AdjustEvents.DAY_ONE_15_ADS_PLAYED.toString().lowercase(), adjust_token = AdjustEvents.DAY_ONE_15_ADS_PLAYED.event))
            }
        }

        val isFirstTimeUser: Boolean get() = isFirstTimeUserFirstSession
        fun logDayOnePlayDuration(timeInSeconds: Double) {

            if (!isFirstInstallDate) return

            // Matches on exact equality, so an event is sent only when a broadcast carries exactly
            // 1800.0, 2700.0 or 3600.0 seconds.
            when(timeInSeconds) {
                1800.00 -> {
                    tracking?.logEvent(TrackingData(AdjustEvents.DAY_ONE_30_MINUTES.toString().lowercase(), adjust_token = AdjustEvents.DAY_ONE_30_MINUTES.event))
                }
                2700.00 -> {
                    tracking?.logEvent(TrackingData(AdjustEvents.DAY_ONE_45_MINUTES.toString().lowercase(), adjust_token = AdjustEvents.DAY_ONE_45_MINUTES.event))
                }
                3600.00 -> {
                    tracking?.logEvent(TrackingData(AdjustEvents.DAY_ONE_60_MINUTES.toString().lowercase(), adjust_token = AdjustEvents.DAY_ONE_60_MINUTES.event))
                }
            }
        }

        private fun makeTimeString(hour: Int, min: Int, sec: Int): String {
            return String.format("%02d:%02d:%02d", hour, min, sec)
        }

        fun startTimer(activity: Activity) {

            if (!isFirstInstallDate) return

            val view = activity.findViewById<DWebView>(R.id.webview)
            val lifecycleScopeOwner = view.findViewTreeLifecycleOwner()?.lifecycleScope

            lifecycleScopeOwner?.launch(mainDispatcher) {
                // Starts the service with the last saved play time (0.0 if none), so the timer
                // continues instead of restarting.
                val resumeTime = AppDataStore.getDouble(activity, UserAcquisitionKeys.INSTALL_DAY_TIME_PLAYED, 0.0)
                // Stored for stopTimer. It stays null until this coroutine has run.
                serviceIntent = Intent(activity, TimerService::class.java).putExtra(TimerService.TIME_EXTRA, resumeTime)
                serviceIntent?.let { activity.startService(it) }
            }
        }

        fun stopTimer(activity: Activity) {
            if (!isFirstInstallDate) return

            // Does nothing if the timer was never started in this process.
            serviceIntent?.let { activity.stopService(it) }
        }
}
