package com.dordalix.bubbleshooterpro.utils.preferences

import android.app.Activity
import com.dordalix.bubbleshooterpro.R
import java.util.UUID

/**
 * Returns the stored player id via [PreferenceHelper.getString], storing a new random one if none exists yet.
 */
fun getDeviceUID(act: Activity): String {
    // The random UUID is only a default: once stored, the same id is returned on every later call
    // for this activity.
    return PreferenceHelper.getString(
        act,
        R.string.player_id,
        UUID.randomUUID().toString()
    )
}
