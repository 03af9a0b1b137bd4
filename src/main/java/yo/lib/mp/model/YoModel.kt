/*
 * Entry point to model singletons: the edition, and one shared showcase repository whose records
 * live in YoDatabase.
 */
package yo.lib.mp.model

import yo.lib.mp.model.storage.YoDatabase

object YoModel {
    private val showcaseRepo = ShowcaseRepo()

    /**
     * Always the free edition.
     */
    fun getEdition(): Edition = Edition.FREE

    fun getShowcaseRepo(): ShowcaseRepo = showcaseRepo
}

/**
 * The showcase records, in the table "showcase" of YoDatabase.
 */
class ShowcaseRepo {
    fun deleteShowcaseRecords() {
        // The null where clause removes every row; the database is opened and closed around the
        // call.
        YoDatabase.use { it.delete("showcase", null, null) }
    }
}
