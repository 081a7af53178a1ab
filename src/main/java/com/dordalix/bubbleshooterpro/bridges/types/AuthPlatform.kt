package com.dordalix.bubbleshooterpro.bridges.types

/**
 * Enum containing authentication platform types.
 *
 * @param key : Platform key i.e Native, Facebook
 */
enum class AuthPlatform(val key: String) {
    /**
     * Each key matches its constant's name.
     */
    Native("Native"), Facebook("Facebook")
}
