/*
 * Reads, overwrites and empties named text files in the app's internal files directory. Every
 * public method first calls checkSaveFileExists, which creates a missing file holding "{}", so the
 * first read of a new file returns "{}". The writer and reader fields are object-wide state that
 * every call reassigns.
 */
package com.dordalix.wrapper.io

import android.content.Context
import android.util.Log
import org.json.JSONObject
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import kotlin.text.Charsets

object IOHelper {
    private const val DEBUG_TAG = "IOHelper"
    private lateinit var fileWriter: FileWriter
    private lateinit var bufferedWriter: BufferedWriter
    private lateinit var bufferedReader: BufferedReader

    /**
     * Returns an empty string only when a missing file cannot be created; an IOException while
     * opening or reading an existing file reaches the caller.
     */
    @Throws(IOException::class)
    fun readDataFromFile(cxt: Context, fileName: String): String {
        if (!checkSaveFileExists(cxt, fileName)) {
            return ""
        }
        bufferedReader = File(cxt.filesDir, fileName)
            .bufferedReader(Charsets.UTF_8)
        return bufferedReader.use { it.readText() }
    }

    /**
     * Replaces the whole file, because FileWriter opens without append; returns false when the
     * file can't be created or written.
     */
    fun writeJsonToFile(cxt: Context, fileName: String, json: JSONObject): Boolean {
        if (!checkSaveFileExists(cxt, fileName)) {
            return false
        }
        return try {
            fileWriter = FileWriter(File(cxt.filesDir, fileName).absoluteFile)
            bufferedWriter = BufferedWriter(fileWriter)
            // use closes the BufferedWriter, and with it the FileWriter, flushing the text even
            // when write throws.
            bufferedWriter.use { it.write(json.toString()) }
            true
        } catch (e: IOException) {
            logIOErrors(e, "Failed to save $json to file.")
            e.printStackTrace()
            false
        }
    }

    /**
     * Opening the FileWriter without append truncates the file to zero bytes; nothing is written,
     * so the file ends up empty rather than holding "{}".
     */
    fun clearFileData(cxt: Context, fileName: String): Boolean {
        if (!checkSaveFileExists(cxt, fileName)) {
            return false
        }
        return try {
            fileWriter = FileWriter(File(cxt.filesDir, fileName).absoluteFile)
            bufferedWriter = BufferedWriter(fileWriter)
            bufferedWriter.flush()
            bufferedWriter.close()
            true
        } catch (e: IOException) {
            logIOErrors(e, "Failed clear the file data.")
            e.printStackTrace()
            false
        }
    }

    /**
     * Returns true when the file already exists or was just created holding "{}", and false only
     * when creating or writing it throws.
     */
    private fun checkSaveFileExists(cxt: Context, fileName: String): Boolean {
        val file = File(cxt.filesDir, fileName)
        if (!file.exists()) {
            return try {
                file.createNewFile()
                fileWriter = FileWriter(file.absoluteFile)
                bufferedWriter = BufferedWriter(fileWriter)
                bufferedWriter.use { it.write("{}") }
                true
            } catch (e: IOException) {
                logIOErrors(e, "Failed to create empty $fileName file.")
                e.printStackTrace()
                false
            }
        }
        return true
    }

    /**
     * Logs at debug level only.
     */
    private fun logIOErrors(e: IOException, msg: String) {
        Log.d(DEBUG_TAG, msg)
        Log.d(DEBUG_TAG, "Cause: ${e.cause}")
        Log.d(DEBUG_TAG, "Msg: ${e.message}")
    }

}
