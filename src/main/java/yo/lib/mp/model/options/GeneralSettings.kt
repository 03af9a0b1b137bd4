/*
 * Keeps app-wide counters and migration flags in their own preferences file, separate from
 * GeneralOptions. Each named flag is a thin wrapper that passes one fixed key to getBoolean or
 * setBoolean.
 */
package yo.lib.mp.model.options

import android.content.Context
import android.content.SharedPreferences
import v4.Platform

/**
 * App-wide counters and flags, in the SharedPreferences file "general_settings".
 */
object GeneralSettings {
    private fun prefs(): SharedPreferences =
        Platform.getInstance().getContext().getSharedPreferences("general_settings", Context.MODE_PRIVATE)

    @JvmStatic
    fun getActivitySessionCount(): Long = prefs().getLong("activity_session_count", 0)

    @JvmStatic
    fun setActivitySessionCount(count: Long) = prefs().edit().putLong("activity_session_count", count).apply()

    @JvmStatic
    fun getLaunchCount(): Long = prefs().getLong("launch_count", 0)

    @JvmStatic
    fun getBoolean(key: String, default: Boolean): Boolean = prefs().getBoolean(key, default)

    @JvmStatic
    fun setBoolean(key: String, value: Boolean) = prefs().edit().putBoolean(key, value).apply()

    @JvmStatic
    fun isFixAerisStationPrefixesMigrated(): Boolean = getBoolean("fix_aeris_station_prefixes_migrated", false)

    @JvmStatic
    fun setFixAerisStationPrefixesMigrated(value: Boolean) = setBoolean("fix_aeris_station_prefixes_migrated", value)
}
