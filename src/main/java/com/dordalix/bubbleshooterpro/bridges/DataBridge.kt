/*
 * Passes player data between JavaScript and PlayerDataHelper: saveData stores a JSON object,
 * getData returns the stored data and getValue reads one key with a fallback.
 */
package com.dordalix.bubbleshooterpro.bridges

import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface
import com.dordalix.bubbleshooterpro.data.PlayerDataHelper
import org.json.JSONArray
import org.json.JSONObject

class DataBridge(private val activity: Activity) {

	@JavascriptInterface
	fun saveData(msg: Any) {
        val msgObj = msg as JSONObject
		Log.d("DATA_SAVE_DATA", msgObj.toString())
		PlayerDataHelper.saveData(activity, msgObj)
	}

	@JavascriptInterface
	fun getData(msg: Any): JSONArray {
		val playerData = PlayerDataHelper.getData(activity)
		// The data is returned as the single element of a new array.
		return JSONArray().put(playerData)
	}

	@JavascriptInterface
	fun getValue(msg: Any): Any {
		val msgObj = msg as JSONObject
		val key = msgObj.get("key") as String
		// org.json's get throws when "default" is absent, so callers must send a default.
		val defaultValue = msgObj.get("default")
		return PlayerDataHelper.getValue(activity, key, defaultValue)
	}
}
