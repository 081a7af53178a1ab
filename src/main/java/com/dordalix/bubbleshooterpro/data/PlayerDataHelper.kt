/*
 * Stores player save data in saveData.json as one JSON object. saveData reads the current object,
 * merges the new fields into it and writes it back. getValue reads the file on every call and
 * looks up a single key.
 */
package com.dordalix.bubbleshooterpro.data

import android.content.Context

import com.dordalix.bubbleshooterpro.utils.concatJSONObjects
import com.dordalix.bubbleshooterpro.utils.createJSONObject
import com.dordalix.wrapper.io.IOHelper

import org.json.JSONObject

object PlayerDataHelper {
    private const val playerDataFile = "saveData.json"

    fun saveData(cxt: Context, data: JSONObject):Boolean {
        // An empty update reports success and skips the read and the write.
        if(data.length() == 0) return true
        val storedData = getData(cxt)
        // storedData is the object that gets written, so the merge has to land in it.
        concatJSONObjects(storedData, data)
        // The result of this write is the method's return value.
        return IOHelper.writeJsonToFile(cxt, playerDataFile, storedData)
    }

    fun getData(cxt: Context): JSONObject {
        return createJSONObject(IOHelper.readDataFromFile(cxt, playerDataFile))
    }

    fun<T> getValue(cxt: Context, key: String, defaultValue:T): T {
        // A missing key returns defaultValue. A number comes back as its JSON number type, while
        // anything else comes back as a string. For example, a stored true is returned as "true".
        return (jsonToHashMap(getData(cxt))[key] ?: return defaultValue) as T
    }

    private fun jsonToHashMap(json: JSONObject): HashMap<String, Any> {
        val hashMap = HashMap<String, Any>()
        val keysItr = json.keys()
        while (keysItr.hasNext()) {
            val key = keysItr.next()
            val value = json[key]
            when (value) {
                is Number -> hashMap[key] = value
                else -> hashMap[key] = value.toString()
            }
        }
        return hashMap
    }
}
