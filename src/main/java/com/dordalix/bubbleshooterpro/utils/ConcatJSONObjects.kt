/*
 * Copies every source key into destination; for a key in both, destination takes source's value.
 */
package com.dordalix.bubbleshooterpro.utils

import org.json.JSONObject

fun concatJSONObjects(destination: JSONObject, source: JSONObject) {
    for (key in source.keys()) {
        destination.put(key, source.get(key))
    }
}
