/*
 * Owns the schema of yo.db and a helper that opens it per call. Each use() builds a fresh
 * SQLiteOpenHelper on the app context, so nothing stays open between calls.
 */
package yo.lib.mp.model.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import v4.Platform

/**
 * The app's SQLite database "yo.db": showcase records, landscape infos and locations.
 */
class YoDatabase(context: Context) : SQLiteOpenHelper(context, "yo.db", null, 1) {
    /**
     * This runs only when the database file is first created; all three tables key rows by a TEXT
     * id.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE showcase (id TEXT PRIMARY KEY, data TEXT)")
        db.execSQL("CREATE TABLE landscape_info (id TEXT PRIMARY KEY, trial_days_counter INTEGER, trial_timestamp INTEGER, rewarded_trial INTEGER)")
        db.execSQL("CREATE TABLE location (id TEXT PRIMARY KEY, station_id TEXT, landscape_id TEXT)")
    }

    /**
     * With version 1 there is no older schema to upgrade from.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        /**
         * Opens the database, runs block on it and closes it.
         */
        fun <T> use(block: (SQLiteDatabase) -> T): T =
            YoDatabase(Platform.getInstance().getContext()).use { block(it.writableDatabase) }
    }
}
