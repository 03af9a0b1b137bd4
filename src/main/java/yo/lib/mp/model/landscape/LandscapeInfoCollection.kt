/*
 * Reads landscape trial rows from YoDatabase into LandscapeInfo objects.
 */
package yo.lib.mp.model.landscape

import yo.lib.mp.model.storage.YoDatabase

object LandscapeInfoCollection {
    /**
     * The stored info of that landscape, or null.
     */
    @JvmStatic
    fun getOrNull(id: String): LandscapeInfo? = YoDatabase.use { db ->
        db.rawQuery("SELECT trial_days_counter, trial_timestamp, rewarded_trial FROM landscape_info WHERE id = ?", arrayOf(id)).use {
            // Column indexes follow the SELECT order. Only the first row is used, and the cursor
            // is closed before the database is.
            if (it.moveToFirst()) LandscapeInfo(id, it.getInt(0), it.getLong(1), it.getInt(2) != 0) else null
        }
    }
}
