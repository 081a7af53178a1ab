/*
 * Starts the launch work after a 1.5-second delay. It finds the web view and, in that view's
 * lifecycle scope on the given dispatcher, initialises server time, records the first install,
 * then checks the intent's extras.
 */
package com.dordalix.bubbleshooterpro.utils

import android.app.Activity
import android.content.Intent

import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.dordalix.bubbleshooterpro.R
import com.dordalix.bubbleshooterpro.dsbridge.DWebView
import com.dordalix.bubbleshooterpro.data.UserAcquisitionHelper
import com.dordalix.bubbleshooterpro.services.Tracking.Tracking
import com.dordalix.bubbleshooterpro.utils.time.initServerTime
import com.dordalix.bubbleshooterpro.utils.time.setTimeOut

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * place all tasks that should happen once app is opened here
 */
fun afterLaunchTasks(activity: Activity, intent:Intent, tracking: Tracking, defaultDispatcher:CoroutineDispatcher){

    setTimeOut("AfterLaunchTasks", "Start Up",1500){

        val webview = activity.findViewById<DWebView>(R.id.webview)
        val lifecycleOwner = webview.findViewTreeLifecycleOwner()
        // If the web view has no lifecycle owner at that moment, all three tasks are skipped and
        // not retried.
        if (lifecycleOwner != null) {

            // The three calls run one after another in this coroutine, each starting only after
            // the one before it returns.
            lifecycleOwner.lifecycleScope.launch(defaultDispatcher){

                initServerTime(activity)

                UserAcquisitionHelper.setFirstTimeInstall(activity, tracking)

                IntentHelper.checkForExtras(activity, intent)

            }
        }
    }
}
