package com.dordalix.bubbleshooterpro.bridges.types

/**
 * Error codes enum
 *
 * @property code
 */
enum class ErrorCodes(val code: String) {
    /**
     * NONE's code is the empty string, matching AuthenticationStatus's default errorCode.
     */
    NONE("")
}
