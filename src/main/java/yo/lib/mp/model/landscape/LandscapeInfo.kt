/*
 * Carries trial counters read by LandscapeInfoCollection and saves changes with a single UPDATE.
 */
package yo.lib.mp.model.landscape

import android.content.ContentValues
import yo.lib.mp.model.storage.YoDatabase

/**
 * A landscape's trial state, a row of the table "landscape_info"; apply() writes it back.
 */
class LandscapeInfo(val id: String, var trialDaysCounter: Int, var trialTimestamp: Long, var isRewardedTrial: Boolean) {
    fun apply() {
        val values = ContentValues()
        values.put("trial_days_counter", trialDaysCounter)
        values.put("trial_timestamp", trialTimestamp)
        values.put("rewarded_trial", isRewardedTrial)
        // This is an UPDATE only: if no row has this id, nothing is written. The boolean is stored
        // as 1 or 0, which the reader turns back with != 0.
        YoDatabase.use { it.update("landscape_info", values, "id = ?", arrayOf(id)) }
    }
}
