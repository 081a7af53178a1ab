/*
 * Reads the launch Intent's extras to log how the app was opened. checkForExtras stops when there
 * are no extras. Otherwise checkForEntryTrackingTag walks every extra key. A notification message
 * key logs a local-notification-opened event with its text, and the cross-promotion key hands off
 * to trackFacebookCrossPromotion. That method digs a payload string out of nested bundles and logs
 * it on an IO coroutine tied to the web view's lifecycle. A stored boolean flag keeps the event
 * from firing again after it has been logged.
 */
package com.dordalix.bubbleshooterpro.utils

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dordalix.bubbleshooterpro.R
import com.dordalix.bubbleshooterpro.bridges.types.EntryPointTypes
import com.dordalix.bubbleshooterpro.bridges.types.TrackingData
import com.dordalix.bubbleshooterpro.data.AppDataStore
import com.dordalix.bubbleshooterpro.dsbridge.DWebView
import com.dordalix.bubbleshooterpro.services.Tracking.Tracking
import com.dordalix.bubbleshooterpro.services.Tracking.TrackingEvents
import com.dordalix.bubbleshooterpro.tracking.AdjustEvents
import com.dordalix.bubbleshooterpro.tracking.UserAcquisitionKeys
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

object IntentHelper {
    private const val TAG = "IntentHelper"
    private val ioDispatcher = Dispatchers.IO

    /* Method that verifies if the app had been open from notification or Cross Promotion */
    fun checkForExtras(act: Activity, intent: Intent) {
        if (intent.extras == null) return

        checkForEntryTrackingTag(act, intent)
    }

    private fun checkForEntryTrackingTag(act: Activity, intent: Intent) {
        // One Tracking instance is built per call and passed on, so both entry paths log through
        // it.
        val tracking = Tracking(act)
        val extras = intent.extras

        // Check for Notification or Facebook Cross Promotion
        extras?.keySet()?.iterator()?.forEach { key ->
            when (key) {
                EntryPointTypes.NOTIFICATION_MSG.type -> {
                    val body = intent.getStringExtra(key)
                    tracking.logEvent(
                        TrackingData(
                            TrackingEvents.LocalNotificationOpened.toString(),
                            JSONObject().put("body", body)
                        )
                    )
                }
                EntryPointTypes.FACEBOOK_CROSS_PROMO.type -> {
                    trackFacebookCrossPromotion(act, intent, tracking)
                }
            }
        }
    }

    private fun trackFacebookCrossPromotion(act: Activity, intent: Intent, tracking: Tracking) {
        // This is reached only when the cross-promotion key exists. Its value is read as a Bundle,
        // which should hold a nested "extras" bundle carrying a "payload" string.
        val adsData = intent.getBundleExtra(EntryPointTypes.FACEBOOK_CROSS_PROMO.type)!!

        // A missing "extras" or "payload" key returns without logging or setting the flag.
        if (!adsData.containsKey("extras")) return

        val extras = adsData.getBundle("extras")!!

        if (!extras.containsKey("payload")) return

        val payload = extras.get("payload") as String

        val webView: DWebView = act.findViewById(R.id.webview)
        // If the web view has no lifecycle owner, the scope is null and nothing is launched or
        // logged.
        val lifecycleScope = webView.findViewTreeLifecycleOwner()?.lifecycleScope
        lifecycleScope?.launch(ioDispatcher) {
            val hasFires = AppDataStore.getBool(
                act,
                UserAcquisitionKeys.TRACK_FACEBOOK_CROSS_PROMO,
                false
            )
            // Once the flag is true, later launches with the same extras log nothing.
            if (hasFires) return@launch
            tracking.logEvent(
                TrackingData(
                    TrackingEvents.FacebookCrossPromotion.key,
                    JSONObject(payload),
                    AdjustEvents.FACEBOOK_CROSS_PROMOTION.event
                )
            )
            // The flag is written only after logEvent returns. If JSONObject(payload) throws on a
            // non-JSON payload, the flag stays unset and a later launch tries again.
            AppDataStore.save(act, UserAcquisitionKeys.TRACK_FACEBOOK_CROSS_PROMO, true)
        }
    }
}
