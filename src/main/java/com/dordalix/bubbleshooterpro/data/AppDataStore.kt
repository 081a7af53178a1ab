/*
 * Persists typed user-acquisition values in a preferences DataStore named "settings", keyed by
 * each UserAcquisitionKeys entry's name. save picks a key type from the value's runtime type, and
 * each getter builds a key of its own type. A value must therefore be read with the getter that
 * matches the type it was saved as. For example, a value of 5 passed to save is an Int, so it is
 * stored under an int key and is read through getInt, not getLong.
 */
package com.dordalix.bubbleshooterpro.data

import android.content.Context
import android.util.Log

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import com.dordalix.bubbleshooterpro.tracking.UserAcquisitionKeys

import kotlinx.coroutines.flow.first

object AppDataStore {
    private const val tag = "AppDataStore"
    /**
     * This extension property gives every Context access to the same "settings" store, which all
     * methods here read and write.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name= "settings")

    /**
     * Writes inside one DataStore edit transaction, so a call replaces any previous value stored
     * under the same key and type.
     */
    suspend fun save(cxt:Context, key: UserAcquisitionKeys, value:Any?) {
        cxt.dataStore.edit {
            // The when branches on the value's runtime type. A null or any unlisted type, such as
            // Float or JSONObject, only logs a warning, and nothing is stored.
            when (value) {
                is String -> it[stringPreferencesKey(key.name)] = value
                is Int -> it[intPreferencesKey(key.name)] = value
                is Double -> it[doublePreferencesKey(key.name)] = value
                is Long -> it[longPreferencesKey(key.name)] = value
                is Boolean -> it[booleanPreferencesKey(key.name)] = value
                else -> Log.w(tag, "AppDataStore is not set up for saving this type of value $value")
            }
        }
    }

    suspend fun getString(cxt: Context, key: UserAcquisitionKeys, defaultValue:String):String {
        // first() takes a single snapshot of the stored preferences rather than observing later
        // changes. The same applies to every getter below.
        val s = cxt.dataStore.data.first()
        // A key that has never been saved under a string key yields defaultValue.
        return s[stringPreferencesKey(key.name)] ?: defaultValue
    }

    suspend fun getInt(cxt: Context, key: UserAcquisitionKeys, defaultValue:Int):Int {
        val s = cxt.dataStore.data.first()
        return s[intPreferencesKey(key.name)] ?: defaultValue
    }

    suspend fun getLong(cxt: Context, key: UserAcquisitionKeys, defaultValue:Long):Long {
        val s = cxt.dataStore.data.first()
        return s[longPreferencesKey(key.name)] ?: defaultValue
    }

    suspend fun getDouble(cxt: Context, key: UserAcquisitionKeys, defaultValue:Double):Double {
        val s = cxt.dataStore.data.first()
        return s[doublePreferencesKey(key.name)] ?: defaultValue
    }

    suspend fun getBool(cxt: Context, key: UserAcquisitionKeys, defaultValue:Boolean):Boolean {
        val s = cxt.dataStore.data.first()
        return s[booleanPreferencesKey(key.name)] ?: defaultValue
    }

}
