package com.dordalix.bubbleshooterpro.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.dordalix.bubbleshooterpro.utils.preferences.Preference
import com.dordalix.bubbleshooterpro.utils.preferences.PreferenceHelper

import org.json.JSONArray

object AlarmUtils {

    /**
     * Add an alarm to the alarmManager, this will invoke the method onReceive in the broadcast receiver targeted by the intent at the specified displayTime
     *
     * @param context
     * @param intent : the intent delivered to the receiver once the displayTime is reached
     * @param notificationId : the notification id - this is used to give each notification/alarm a unique id that can be used to cancel it
     * @param displayTime : the wall-clock time, expressed in milliseconds, at which the notification/alarm will be fired up
     */
    fun addAlarm(context: Context, intent: Intent, notificationId: Int, displayTime: Long){

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // FLAG_CANCEL_CURRENT replaces any earlier alarm with the same id; Android 12 and later
        // require a mutability flag.
        val pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_CANCEL_CURRENT)

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            // Both branches make the same call; the alarm is inexact and wakes the device at
            // wall-clock time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, displayTime, pendingIntent) //AlarmManager.RTC_WAKEUP system time is used as the trigger
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, displayTime, pendingIntent)

        // The id is saved so cancelAllAlarms can find the alarm later.
        saveAlarmId(context, notificationId)
    }

    /**
     * removes the alarm from the alarmManager
     *
     * @param context
     * @param intent : same instance of intent used to set the alarm
     * @param notificationId : the notification id
     * */
    fun cancelAlarm(context: Context, intent: Intent, notificationId: Int){
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Matching uses the request code and the intent's filter fields, so the intent must match
        // the one used in addAlarm.
        val pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_CANCEL_CURRENT)

        alarmManager.cancel(pendingIntent)
        // Cancelling the PendingIntent as well makes hasAlarm return false afterwards.
        pendingIntent.cancel()

        removeAlarmId(context, notificationId)
    }

    fun cancelAllAlarms(context: Context, intent: Intent){
        // Only ids saved through addAlarm are cancelled, and each uses the same intent.
        val alarmsIds = getAlarmIds(context)
        for(id in alarmsIds)
            cancelAlarm(context, intent, id)
    }

    /**
     * Check if alarm has been previously set
     *
     * @param context
     * @param intent
     * @param notificationId
     */
    fun hasAlarm(context: Context?, intent: Intent,notificationId: Int):Boolean {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this check creates
        // nothing.
        return PendingIntent.getBroadcast(context, notificationId, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_NO_CREATE) != null
    }


    /**
     * Save the notificationId internally
     * @param context
     * @param id : new notification id to store
     * */
    private fun saveAlarmId(context: Context, id: Int){
        val lstAlarms = getAlarmIds(context)

        // Skipping duplicates stops the same id being stored twice.
        if(lstAlarms.contains(id)) return

        lstAlarms.add(id)
        saveIdsInPreferences(context, lstAlarms)
    }

    /**
     * Deletes an Id corresponding to the notification
     *
     * @param context
     * @param id : id to remove
     * */
    private fun removeAlarmId(context: Context, id: Int){
        val lstAlarms = getAlarmIds(context)
        val resultList = mutableListOf<Int>()
        // Removes every copy of id; an unknown id leaves the list unchanged.
        for(i in 0..lstAlarms.size - 1)
            if(lstAlarms[i] != id)
                resultList.add(lstAlarms[i])

        saveIdsInPreferences(context, resultList)
    }

    private fun getAlarmIds(context: Context):MutableList<Int>{

        return PreferenceHelper.load(context, Preference.Alarms){ jsonArrayString ->
            val lstAlarms = mutableListOf<Int>()
            // Stored data that cannot be parsed gives an empty list, or whatever ids were read
            // before the error.
            try {
                val jsonArray = JSONArray(jsonArrayString)
                for(i in 0..jsonArray.length() - 1)
                    lstAlarms.add(jsonArray.getInt(i))

            }catch(e:Exception){
                e.printStackTrace()
            }
            lstAlarms
        }
    }

    /** Saves the LIST of ids into a preferences*/
    private fun saveIdsInPreferences(context: Context, lstIds: List<Int>){
        val jsonArray = JSONArray().apply{
            for(i in lstIds)
                put(i)
        }
        // Overwrites the whole stored list, for example [3, 7] after removing 5 from [3, 5, 7].
        PreferenceHelper.save(context, Preference.Alarms, jsonArray)
    }
}
