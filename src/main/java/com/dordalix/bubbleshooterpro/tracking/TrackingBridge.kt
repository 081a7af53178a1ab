/*
 * Gives web-view JavaScript two methods that return or clear the stored Adjust attribution by
 * passing the activity to AdjustAttributionHelper.
 */
package com.dordalix.bubbleshooterpro.tracking

import android.app.Activity
import android.webkit.JavascriptInterface

import com.dordalix.bubbleshooterpro.services.Tracking.Tracking

import org.json.JSONObject

class TrackingBridge(private var activity: Activity, private val tracking: Tracking) {

    @JavascriptInterface
    fun getAttribution(obj: Any): JSONObject {
        return AdjustAttributionHelper.get(activity)
    }

    @JavascriptInterface
    fun clearAttribution(obj: Any): Boolean {
        return AdjustAttributionHelper.clear(activity)
    }

}
