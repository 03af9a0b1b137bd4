/*
 * Migration task: rewrites doubled station id prefixes in the location table, then records that it
 * ran.
 */
package app.migration

import rs.lib.mp.task.Task
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.storage.YoDatabase

/**
 * Drops the doubled "aeris:" prefix older versions stored in the locations' station ids.
 */
class FixAerisStationPrefixesTask : Task() {
    override fun doInit() {
        // substr from 7 drops the first six characters, so "aeris:aeris:x" becomes "aeris:x".
        YoDatabase.use { it.execSQL("UPDATE location SET station_id = substr(station_id, ?) WHERE station_id LIKE ?", arrayOf(7, "aeris:aeris:%")) }
        GeneralSettings.setFixAerisStationPrefixesMigrated(true)
    }
}
