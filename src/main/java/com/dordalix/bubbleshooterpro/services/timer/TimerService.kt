package com.dordalix.bubbleshooterpro.services.timer

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import java.util.Timer
import java.util.TimerTask

/**
 * The timer broadcaster class for sending time based updates to the system.
 */
class TimerService : Service() {
    /**
     * A single timer belongs to the service. Each start command adds another fixed-rate task to
     * it, and onDestroy stops all of them.
     */
    private val timer = Timer()

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        try {
            // The elapsed time starts from the extra's value, or from 0.0 when it is absent.
            val time = intent.getDoubleExtra(TIME_EXTRA, 0.0)

            // With no initial delay, the first broadcast goes out at once and later ones follow
            // every second.
            timer.scheduleAtFixedRate(TimeTask(time), 0, 1000)
        } catch (e: Error) {
            Firebase.crashlytics.log(e.stackTraceToString())
            Firebase.crashlytics.log(e.message ?: "")
        }

        // The service is not restarted after the system kills it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    /**
     * The inner time task class.
     *
     * @property time The elapsed time, increased by one on each run.
     *
     * @constructor Creates a new [TimeTask] instance.
     */
    private inner class TimeTask(private var time: Double) : TimerTask() {
        override fun run() {
            try {
                val intent = Intent(TIMER_UPDATED)

                // Time is incremented before sending, so a start value of 5.0 broadcasts 6.0, then
                // 7.0, one per second.
                time++

                intent.putExtra(TIME_EXTRA, time)
                sendBroadcast(intent)
            } catch (e: Error) {
                Firebase.crashlytics.log(e.stackTraceToString())
                Firebase.crashlytics.log(e.message ?: "")
            }
        }
    }

    companion object {
        const val TIMER_UPDATED = "timerUpdated"
        const val TIME_EXTRA = "timeExtra"
    }
}
