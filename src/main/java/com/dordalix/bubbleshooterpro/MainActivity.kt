/*
 * Starts the game screen. It lays out the activity, hides the system bars, and gives one shared
 * Tracking instance to both the web view setup and the after-launch tasks. It also starts the
 * user-acquisition timer when the activity resumes and stops it when the activity pauses.
 */
package com.dordalix.bubbleshooterpro

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.dordalix.bubbleshooterpro.data.UserAcquisitionHelper
import com.dordalix.bubbleshooterpro.services.Tracking.Tracking
import com.dordalix.bubbleshooterpro.services.firebase.FirebaseNotifications
import com.dordalix.bubbleshooterpro.utils.afterLaunchTasks
import com.dordalix.bubbleshooterpro.utils.hideSystemUI
import com.dordalix.bubbleshooterpro.utils.setupWebView
import kotlinx.coroutines.Dispatchers

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        hideSystemUI(window)

        // Each onCreate makes a new Tracking, so a recreated activity gets its own.
        val tracking = Tracking(this)
        setupWebView(this, application, findViewById(R.id.webview), tracking, savedInstanceState)
        afterLaunchTasks(this, intent, tracking, Dispatchers.Default)
        FirebaseNotifications.printDebugToken(this)
    }

    override fun onResume() {
        super.onResume()
        UserAcquisitionHelper.startTimer(this)
    }

    override fun onPause() {
        super.onPause()
        UserAcquisitionHelper.stopTimer(this)
    }
}
