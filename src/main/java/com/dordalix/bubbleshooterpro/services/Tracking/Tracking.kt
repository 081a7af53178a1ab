/*
 * Sends one TrackingData record to each analytics back end that applies to it. Its parameters are
 * copied into a Bundle of strings. If an Adjust token is present, the raw parameters go unchanged
 * to AdjustHelper. If an event name is set, the Bundle goes to Firebase under that name. Every
 * call is logged at debug level, whichever back ends were used.
 */
package com.dordalix.bubbleshooterpro.services.Tracking

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.dordalix.bubbleshooterpro.bridges.types.TrackingData
import com.dordalix.bubbleshooterpro.tracking.AdjustHelper

class Tracking {

    private val tag = Tracking::class.simpleName+"_INTERNAL"

    private val firebaseTrackingHelper: FirebaseTrackingHelper

    @SuppressLint("MissingPermission")
    constructor(ctx: Context) {
        firebaseTrackingHelper = FirebaseTrackingHelper(FirebaseAnalytics.getInstance(ctx))
    }

    fun logEvent(data: TrackingData) {
        val bundle = Bundle()


        data.parameters?.let { params ->
            params.keys()?.let { keysIterator ->
                while (keysIterator.hasNext()) {
                    val key = keysIterator.next()
                    // Each value is stored as its toString text, so numbers and booleans reach
                    // Firebase as strings.
                    bundle.putString(key,params.get(key).toString())
                }
            }
        }
        data.adjust_token?.let {token ->
            AdjustHelper().getInstance().logEvent(token, data.parameters)
        }
        data.event?.let {
            firebaseTrackingHelper.logEvent(eventName = it, bundle)
        }

        Log.d(tag, "logEvent $data")
    }

}
