/*
 * Gives JavaScript two context calls, creating one with a given player or choosing one; both pass
 * the completion handler on to FacebookContextHelper, which is left to complete it.
 */
package com.dordalix.bubbleshooterpro.bridges

import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface
import com.dordalix.bubbleshooterpro.dsbridge.CompletionHandler
import com.dordalix.bubbleshooterpro.services.Tracking.Tracking
import com.dordalix.bubbleshooterpro.services.facebook.FacebookContextHelper
import com.dordalix.bubbleshooterpro.utils.connectedToNetwork
import org.json.JSONObject

class ContextBridge(private val activity: Activity, tracking: Tracking) {
	private val contextHelper = FacebookContextHelper(activity, tracking)

	@JavascriptInterface
	fun createContext(msg: Any, handler: CompletionHandler<JSONObject?>) {
		// Offline, both calls complete at once with noInternetConnectionResponse and never reach
		// the helper.
		if (!connectedToNetwork(activity)) return handler.complete(noInternetConnectionResponse())

		Log.d("ContextBridge", msg.toString())
		val msgObj = msg as JSONObject
		// The cast throws if "playerId" is missing or not a string.
		val playerId = msgObj.get("playerId") as String

		contextHelper.createContext(playerId, handler)
	}

	@JavascriptInterface
	fun chooseContext(msg: Any, handler: CompletionHandler<JSONObject?>) {
		if (!connectedToNetwork(activity)) return handler.complete(noInternetConnectionResponse())

		contextHelper.chooseContext(handler)
	}
}
