/*
 * Compile-time constants for ad unit ids, an app token, the launcher activity's class name and the
 * game page locations.
 */
package com.dordalix.wrapper.config

object Config {
    const val ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN"

    const val ADMOB_INTERSTITIAL_UNIT = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID"

    const val ADMOB_REWARD_UNIT = "YOUR_ADMOB_REWARD_UNIT_ID"

    const val PACKAGE_NAME = "com.dordalix.bubbleshooterpro"
    /**
     * Built from PACKAGE_NAME, giving "com.dordalix.bubbleshooterpro.MainActivity".
     */
    const val CLASS_NAME = "$PACKAGE_NAME.MainActivity"
    /**
     * Points into the assets bundled in the APK, while DEBUG_URL points at the device's own
     * loopback address.
     */
    const val GAME_PATH = "file:///android_asset/game/index.html"
    const val DEBUG_URL = "http://localhost:8080"

}
