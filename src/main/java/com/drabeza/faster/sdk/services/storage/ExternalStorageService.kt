package com.drabeza.faster.sdk.services.storage

import android.Manifest
import android.content.Context
import android.os.Environment
import com.drabeza.faster.sdk.extensions.checkPermission
import com.drabeza.faster.sdk.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * class ExternalStorageService
 *
 * This service is responsible to interact with external storage space (SD card)
 */
class ExternalStorageService(private val context: Context): Storage<String> {

    private val applicationExternalDirectory : String

    /**
     * This is computed once, at construction. Later permission or mount changes are not seen.
     */
    val permission = hasPermission()

    init {
        val externalDirectory = Environment.getExternalStoragePublicDirectory(FASTER_EXTERNAL_DIRECTORY)
        // For example, the package "com.example.app" stores files under <public Faster
        // dir>/com.example.app/<key>.
        applicationExternalDirectory = "$externalDirectory/${context.packageName}"
        Log.config("Service loaded: External Storage")
    }

    /** Retrieves data from external storage */
    override fun get(key: String): String? {
        var reader: BufferedReader? = null
        try {
            val packageFile = File(applicationExternalDirectory, key)
            reader = packageFile.bufferedReader()
            val content = reader.readText()

            // This closes on success. Each catch closes again when the open succeeded but the read
            // failed.
            reader.close()

            return content

        } catch (e: FileNotFoundException) {
            // A missing file and a failed read both return null, so callers cannot tell them
            // apart.
            Log.warn("File $applicationExternalDirectory/$key not found in external storage", e)
            reader?.close()
        } catch (e: Exception) {
            Log.error("Error reading $applicationExternalDirectory/$key file on external storage", e)
            reader?.close()
        }

        return null
    }

    /** Saves data into external storage */
    override fun put(key: String, data: String) {
        // Only IOException is caught. Other exceptions, such as a SecurityException, reach the
        // caller.
        try {
            val packageFile = File(applicationExternalDirectory, key)
            // This creates the package directory on the first write. The result is ignored, so a
            // failure shows up as the write's IOException.
            packageFile.parentFile.mkdirs()
            // This replaces any existing content, encoded as UTF-8.
            packageFile.writeText(data)

        } catch (exception : IOException) {
            Log.error("Error while trying to write in $applicationExternalDirectory/$key " +
                    "file on external storage", exception)
        }
    }

    /** Removes data from external storage */
    override fun remove(key: String) {
        // The result is ignored, so removing a missing key is silent.
        File(applicationExternalDirectory, key).delete()
    }

    /** Verifies if this service will have the necessary permissions to perform operations */
    private fun hasPermission(): Boolean {
        // Both read and write permissions are required, and the storage must be mounted.
        return if (hasExternalStoragePermissions() && externalStorageIsMounted()) {
            Log.trace("Service: External Storage has permission to perform operations")
            true
        } else {
            Log.warn("Service: External Storage has NOT permission to perform operations")
            false
        }
    }

    /** Verifies if this service has the required permissions to read & write on external storage */
    private fun hasExternalStoragePermissions(): Boolean {
        return  context.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                context.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** Verifies if external storage is available and mounted in this device */
    private fun externalStorageIsMounted(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    companion object {
        const val FASTER_EXTERNAL_DIRECTORY = "Faster"
    }

}
