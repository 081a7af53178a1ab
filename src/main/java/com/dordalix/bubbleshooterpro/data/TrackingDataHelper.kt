/*
 * Queues tracking events in TrackingData.json until they are handled. Each save reads the whole
 * file, adds one entry and rewrites the file. Once the stored entries have been processed,
 * clearProcessedTrackingData empties the file.
 */
package com.dordalix.bubbleshooterpro.data

import android.content.Context

import com.dordalix.bubbleshooterpro.bridges.types.TrackingData
import com.dordalix.bubbleshooterpro.utils.createJSONObject
import com.dordalix.bubbleshooterpro.utils.toJSONObject
import com.dordalix.wrapper.io.IOHelper

import java.util.UUID

import org.json.JSONObject

object TrackingDataHelper {
    private const val trackingDataFile = "TrackingData.json"
    private const val DEBUG_TAG = "TrackingDataHelper"

    fun saveTrackingDataToFile(cxt: Context, data: TrackingData) {
        val storedData = getPersistedTrackingDataFromFile(cxt)
        // A fresh random UUID key keeps two identical events from overwriting each other.
        storedData.put(UUID.randomUUID().toString(), data.toJSONObject())
        IOHelper.writeJsonToFile(cxt, trackingDataFile, storedData)
    }

    fun getPersistedTrackingDataFromFile(cxt: Context):JSONObject {
        return createJSONObject(IOHelper.readDataFromFile(cxt, trackingDataFile))
    }

    fun clearProcessedTrackingData(cxt: Context) {
        // This removes every stored entry, not only the ones a caller has handled.
        IOHelper.clearFileData(cxt, trackingDataFile)
    }
}
