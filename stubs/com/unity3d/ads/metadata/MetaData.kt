// Stand-in for Unity Ads' MetaData (com.unity3d.ads.metadata): committed values are kept for the process.
package com.unity3d.ads.metadata

import android.content.Context

class MetaData(context: Context) {
    private val entries = HashMap<String, Any>()

    fun set(key: String, value: Any) {
        entries[key] = value
    }

    fun commit() {
        committed.putAll(entries)
    }

    companion object {
        val committed = HashMap<String, Any>()
    }
}
