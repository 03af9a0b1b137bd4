/*
 * Migration task: swaps the legacy directory path for the landscape storage path in each
 * location's landscape_id, then sets a settings flag.
 */
package app.migration

import rs.lib.mp.task.Task
import storage.StorageMigrationTask
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.storage.YoDatabase
import yo.lib.mp.model.storage.YoStorage

/**
 * Points the locations' landscape references from the old external folder at the landscape storage folder.
 */
class UnlimitedLandscapeReferencesTask : Task() {
    override fun doInit() {
        // Throws NullPointerException if there is no legacy directory.
        val from = StorageMigrationTask.legacyDir()!!.path
        val to = YoStorage.getLandscapeStorageAccess().dir.path
        // replace changes every occurrence of from in the id, not only a prefix.
        YoDatabase.use { it.execSQL("UPDATE location SET landscape_id = replace(landscape_id, ?, ?)", arrayOf(from, to)) }
        GeneralSettings.setBoolean("unlimited_landscape_references_migrated", true)
    }
}
