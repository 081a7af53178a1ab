package com.dordalix.bubbleshooterpro.bridges.types

import com.dordalix.core.utils.reflection.annotations.SerializeField

/**
 * Facebook context response
 *
 * @property success
 * @property msg
 * @property contextId
 * @property error_msg
 */
data class FacebookContextResponse(
        @SerializeField
        val success: Boolean,
        @SerializeField
        val msg: String,
        @SerializeField
        val contextId: String? = null,
        @SerializeField
        val error_msg: String? = ""
)
