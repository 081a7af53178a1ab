/*
 * Parses jsonString; an empty string returns obj if one is given, otherwise an empty object.
 */
package com.dordalix.bubbleshooterpro.utils

import org.json.JSONObject

fun createJSONObject(jsonString: String, obj: JSONObject? = null): JSONObject {
    if (jsonString.isEmpty() && obj != null) {
        return obj
    }
    return JSONObject(jsonString.ifEmpty { "{}" })
}
