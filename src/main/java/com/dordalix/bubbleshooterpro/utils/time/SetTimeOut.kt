package com.dordalix.bubbleshooterpro.utils.time

import android.util.Log
import java.util.Timer
import java.util.TimerTask

fun setTimeOut(tag: String, name: String, milliseconds: Long, callback: () -> Unit): TimerTask {
    // Each call creates its own non-daemon timer thread, which ends once the task fires.
    val timer = Timer(name, false)
    val task = object : TimerTask() {
        override fun run() {
            timer.cancel()
            Log.d(tag, "TIMEOUT was reached: $name")
            // Runs on the timer thread, not the main thread, so UI work must be posted by the
            // callback.
            callback()
        }
    }
    timer.schedule(task, milliseconds)
    // Cancelling the returned task stops the callback but leaves the timer thread alive.
    return task
}
