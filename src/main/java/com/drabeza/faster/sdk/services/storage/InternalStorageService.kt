package com.drabeza.faster.sdk.services.storage

import android.content.Context
import com.drabeza.faster.sdk.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * class InternalStorageService
 *
 * This service is responsible to interact with internal storage space
 */
class InternalStorageService(private val context: Context): Storage<String> {

    val permission = hasPermission()

    init {
        Log.config("Service loaded: Internal Storage")
    }

    /** Retrieves data from internal storage */
    override fun get(key: String): String? {
        var reader: BufferedReader? = null
        try {
            // The key is a path relative to filesDir.
            val packageFile = File(context.filesDir, key)
            reader = packageFile.bufferedReader()
            val content = reader.readText()

            reader.close()

            return content

        } catch (e: FileNotFoundException) {
            Log.warn("File ${context.filesDir}/$key not found in internal storage", e)
            reader?.close()
        } catch (e: Exception) {
            Log.error("Error while trying to read ${context.filesDir}/$key " +
                    "file on internal storage", e)
            reader?.close()
        }

        return null
    }

    /** Saves data into internal storage */
    override fun put(key: String, data: String) {
        try {
            // This replaces any existing content. Parent directories are not created, so a key
            // with a missing subdirectory fails and is only logged.
            File(context.filesDir, key).writeText(data)

        } catch (exception : IOException) {
            Log.error("Error while writing to ${context.filesDir}/$key file on " +
                    "internal storage", exception)
        }
    }

    /** Removes data from internal storage */
    override fun remove(key: String) {
        // The result is ignored, so removing a missing key is silent.
        File(context.filesDir, key).delete()
    }

    /** Verifies if this service will have the necessary permissions to perform operations */
    private fun hasPermission(): Boolean {
        Log.trace("Service: Internal Storage has permission to perform operations")
        // This always returns true, so this service is always offered.
        return true
    }
}
