/*
 * Migrates legacy landscape files on the background executor: isRequired() checks for the old
 * folder, and doRun() copies it over the storage folder and then deletes it.
 */
package storage

import java.io.File
import rs.lib.mp.task.ThreadTask
import thread.Threads
import v4.Platform
import yo.lib.mp.model.storage.YoStorage

/**
 * Moves the landscapes kept in the old external folder into the landscape storage folder.
 */
class StorageMigrationTask : ThreadTask(Threads.background) {
    override fun doRun() {
        // Call this only when isRequired() is true; a null folder throws here, and the task ends
        // through errorFinish.
        val legacyDir = legacyDir()!!
        // Files with the same name are overwritten. If copying throws, the delete below is skipped
        // and the old folder stays.
        legacyDir.copyRecursively(YoStorage.getLandscapeStorageAccess().dir, true)
        legacyDir.deleteRecursively()
    }

    companion object {
        fun legacyDir(): File? = Platform.getInstance().getContext().getExternalFilesDir(null)?.resolve("landscapes")

        @JvmStatic
        fun isRequired(): Boolean = legacyDir()?.isDirectory == true
    }
}
