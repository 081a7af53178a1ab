/*
 * Authentication outcome with a success flag; omitted playerId and token default to empty, and
 * errorCode defaults to ErrorCodes.NONE.
 */
package com.dordalix.bubbleshooterpro.bridges.types

import com.dordalix.core.utils.reflection.annotations.SerializeField

data class AuthenticationStatus(
    @SerializeField
    val success: Boolean,
    @SerializeField
    val playerId: String = "",
    @SerializeField
    val token: String = "",
    @SerializeField
    val errorCode: String = ErrorCodes.NONE.code
)
