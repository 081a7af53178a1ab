/*
 * Keeps profile fields in facebookData.json. getData reads the file and fills any missing
 * FacebookData key with an empty string. setData reads the file, overwrites the keys it is given
 * and writes the whole object back.
 */
package com.dordalix.bubbleshooterpro.data

import android.content.Context

import com.dordalix.bubbleshooterpro.utils.createJSONObject
import com.dordalix.wrapper.io.IOHelper

import org.json.JSONObject

object FacebookDataHelper {
    private const val TAG = "FacebookDataHelper"
    private const val file = "facebookData.json"

    fun getData(cxt: Context): JSONObject {
        val obj = createJSONObject(IOHelper.readDataFromFile(cxt, file))
        // Filling gaps means callers can read name, id and avatarUrl without checking whether they
        // exist. Keys already present keep their stored values.
        FacebookData.values().forEach { dataKey ->
            if(!obj.has(dataKey.key)) {
                obj.put(dataKey.key, "")
            }
        }
        return obj
    }

    fun setData(cxt: Context, data: JSONObject) {
        val obj = createJSONObject(IOHelper.readDataFromFile(cxt, file))
        val keys = data.keys()
        while(keys.hasNext()) {
            val key = keys.next()
            // Every incoming value is stored as its string form, so a number 42 is saved as "42".
            // Keys not in data are kept as they were.
            obj.put(key, data.get(key).toString())
        }
        IOHelper.writeJsonToFile(cxt, file, obj)
    }
}
