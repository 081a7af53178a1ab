/*
 * Keys for PreferenceHelper load and save, stored under package-prefixed names.
 */
package com.dordalix.bubbleshooterpro.utils.preferences

enum class Preference {
    Alarms,
    AutoSubscribedToPushNotifications,
}
