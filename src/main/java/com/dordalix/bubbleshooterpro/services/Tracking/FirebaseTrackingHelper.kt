/*
 * Wraps a caller-supplied FirebaseAnalytics instance and forwards each event name, with an
 * optional Bundle of parameters, straight to it.
 */
package com.dordalix.bubbleshooterpro.services.Tracking

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseTrackingHelper {

    private val mFirebaseAnalytics: FirebaseAnalytics

    constructor(mFirebaseAnalytics: FirebaseAnalytics) {
        this.mFirebaseAnalytics = mFirebaseAnalytics
    }

    fun logEvent(eventName: String, params :Bundle? = null) {
        mFirebaseAnalytics.logEvent(eventName, params)
    }
}
