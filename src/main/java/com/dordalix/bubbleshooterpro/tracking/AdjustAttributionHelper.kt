package com.dordalix.bubbleshooterpro.tracking

import android.content.Context
import com.dordalix.bubbleshooterpro.utils.createJSONObject
import com.dordalix.bubbleshooterpro.utils.toJSONObject
import com.dordalix.wrapper.io.IOHelper
import org.json.JSONObject

/**
 * The Adjust attribution helper provides an easy to use interface for all data operations with adjust attribution information.
 */
object AdjustAttributionHelper {
    /**
     * This file name is the single storage location shared by set, get and clear.
     */
    private const val adjustAttributionData = "AdjustAttributionData.json"

    /**
     * Sets the Adjust attribution data.
     *
     * @param cxt The application context.
     * @param attribution The [AdjustAttributionData] instance.
     */
    fun set(cxt: Context, attribution: AdjustAttributionData) {
        // Each call overwrites the stored attribution with the JSON form of the given instance.
        IOHelper.writeJsonToFile(cxt, adjustAttributionData, attribution.toJSONObject())
    }

    /**
     * Gets the stored Adjust attribution data.
     *
     * @param cxt The application context.
     *
     * @return The stored adjust attribution data as JSON data.
     */
    fun get(cxt: Context): JSONObject {
        // The returned object is built from whatever text is currently stored in the file.
        return createJSONObject(IOHelper.readDataFromFile(cxt, adjustAttributionData))
    }

    /**
     * Clears the stored Adjust attribution data.
     *
     * @param cxt The application context.
     *
     * @return The result of the operation. (True on success)
     */
    fun clear(cxt: Context): Boolean {
        return IOHelper.clearFileData(cxt, adjustAttributionData)
    }
}
