package com.drabeza.faster.sdk.services.storage

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import com.drabeza.faster.sdk.extensions.isOnRestrictedMode
import com.drabeza.faster.sdk.util.Log

/**
 * class BackupStorageService
 *
 * This service is responsible to interact with backup database and
 * to request a new backup whenever preferences were changed
 */
class BackupStorageService(private val context: Context): Storage<String> {

    /**
     * This is evaluated before init, which relies on it, because property initializers run in
     * declaration order.
     */
    val permission = hasPermission()

    private val backupManager: BackupManager?
    private val backupPreferences: SharedPreferences?

    /** Held here because the preferences keep their listeners only weakly. */
    private val backupListener: SharedPreferences.OnSharedPreferenceChangeListener?

    init {
        if (permission) {
            val manager = BackupManager(context)
            backupManager = manager
            val preferences = context.getSharedPreferences(BACKUP_PREFERENCES, Context.MODE_PRIVATE)
            backupPreferences = preferences
            // Every change to these preferences, including put and remove below, asks
            // BackupManager to schedule a backup.
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
                Log.info("Backup scheduled because backup data has changed")
                manager.dataChanged()
            }
            backupListener = listener
            preferences.registerOnSharedPreferenceChangeListener(listener)
            Log.config("Service loaded: Backup Storage")
        } else {
            backupManager = null
            backupPreferences = null
            backupListener = null
            Log.warn("Service NOT loaded: Backup Storage")
        }
    }

    /** Retrieves data from backup storage */
    override fun get(key: String): String? {
        // In restricted mode the preferences are null, so get returns null and put and remove do
        // nothing.
        return backupPreferences?.getString(key, null)
    }

    /** Saves data into backup storage */
    override fun put(key: String, data: String) {
        // apply writes to disk asynchronously, and errors are not reported.
        backupPreferences?.edit()?.putString(key, data)?.apply()
    }

    /** Removes data from backup storage */
    override fun remove(key: String) {
        backupPreferences?.edit()?.remove(key)?.apply()
    }

    /** Verifies if this service will have the necessary permissions to perform operations */
    private fun hasPermission(): Boolean {
        return !context.isOnRestrictedMode()
    }

    companion object {
        const val BACKUP_PREFERENCES = "faster_backup_preferences"
    }

}
