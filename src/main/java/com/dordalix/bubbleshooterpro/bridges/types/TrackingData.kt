/*
 * Holds one tracking event, its optional JSON parameters and an adjust token; each field may stay
 * null.
 */
package com.dordalix.bubbleshooterpro.bridges.types

import com.dordalix.core.utils.reflection.annotations.SerializeField

import org.json.JSONObject

data class TrackingData (
    @SerializeField var event:String? = null,
    @SerializeField var parameters:JSONObject? = null,
    @SerializeField var adjust_token:String? = null
)
