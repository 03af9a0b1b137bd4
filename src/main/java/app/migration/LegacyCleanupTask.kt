/*
 * Migration task that removes the legacy folder under the app's files directory.
 */
package app.migration

import java.io.File
import rs.lib.mp.task.Task
import v4.Platform

/**
 * Deletes the folder "legacy" older versions kept files in; harmless to repeat, so it has no flag.
 */
class LegacyCleanupTask : Task() {
    override fun doInit() {
        File(Platform.getInstance().getContext().filesDir, "legacy").deleteRecursively()
    }
}
