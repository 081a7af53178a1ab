package com.dordalix.bubbleshooterpro.utils.preferences

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager

object PreferenceHelper {
    /**
     * Returns the [String] saved to the given [resourceKey] or [defaultValue].
     * Then saves the returned value back under the same key.
     */
    fun getString(act: Activity, resourceKey: Int, defaultValue: String): String {
        // getPreferences is scoped to this activity, so values are not shared with load and save,
        // which use the default preferences.
        with(act.getPreferences(Context.MODE_PRIVATE)) {
            val value = getString(
                act.resources.getString(resourceKey),
                defaultValue
            )

            // Writes the value back so a generated default becomes permanent.
            with(edit()) {
                putString(
                    act.getString(resourceKey),
                    value
                )
                apply()
            }

            return value.toString()
        }
    }

    /*
    The following section of code handles all of the reading and writing of elements to the shared preferences on a device.
    It provides an pre-built solution for handling K and V pairs with the convinence methods of loading and saving a given value to the shared preferences.
     */
    /**
     * The logic for associating a [Preference] enum element with parent application's SharedPreferences key name.
     */
    private fun getKeyName(context: Context, key: Preference): String {
        // Example: package "com.dordalix.bubbleshooterpro" and Alarms give
        // "com.dordalix.bubbleshooterpro.Alarms".
        return "${context.packageName}.$key"
    }

    /**
     * @param deserialize Converts the stored string, or null if none is stored, to the result.
     */
    fun <T> load(context: Context, key: Preference, deserialize: (String?) -> T): T {
        return try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val data = prefs.getString(getKeyName(context, key), null)
            deserialize(data)
        } catch (e: Exception) {
            e.printStackTrace()
            deserialize(null)
        }
    }

    /**
     * @param serialize An optional function to be used if specific saving logic is required prior to calling [SharedPreferences.Editor.putString].
     *
     * The value is converted to a call to the type's _toString_ method if no explicit transform lambda is provided.
     */
    fun <T> save(
        context: Context,
        key: Preference,
        value: T,
        serialize: ((value: T) -> String)? = null,
    ) {
        with(PreferenceManager.getDefaultSharedPreferences(context).edit()) {
            putString(
                getKeyName(context, key),
                serialize?.invoke(value) ?: value.toString()
            )

            // apply writes asynchronously; a read right after still sees the new value in memory.
            apply()
        }
    }
}
