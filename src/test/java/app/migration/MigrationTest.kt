/*
 * Runs the upgrade migrations under Robolectric from a known pre-upgrade state and checks which
 * steps fired. seed writes that state to preferences, the database and files. start runs the steps
 * through a launched MainActivity, and runTasks runs them straight from MigrationController; both
 * wait via await. assertState then checks that each seeded value either survived or was reset. A
 * version-gated step runs only when the stored install version code is below its edge.
 */
package app.migration

import android.database.DatabaseUtils
import android.os.Looper
import app.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.storage.YoDatabase
import yo.lib.mp.model.storage.YoStorage

@RunWith(RobolectricTestRunner::class)
class MigrationTest {
    private val context = RuntimeEnvironment.getApplication()
    private val options get() = context.getSharedPreferences("general_options", 0)
    private val weatherFiles get() = listOf("weather.db", "weather.db-shm", "weather.db-wal").map { context.getDatabasePath(it) }
    private val legacy get() = File(context.filesDir, "legacy")
    private val flags = listOf("weather_database_droped", "upgraded_to_2_27_7", "upgraded_to_2_29_16", "fix_aeris_station_prefixes_migrated")

    private fun sql(sql: String, vararg args: Any) = YoDatabase.use { it.execSQL(sql, args) }

    /**
     * A null version leaves install_version_code unset, as on a fresh install. clear=false keeps
     * general_settings, so the markers from an earlier run survive. The launch_count of 5 becomes
     * 5 sessions when the old-install step runs.
     */
    private fun seed(version: Int?, clear: Boolean = true) {
        val o = options.edit()
        if (clear) context.getSharedPreferences("general_settings", 0).edit().clear().putLong("launch_count", 5).commit()
        if (version != null) o.putInt("install_version_code", version)
        o.putBoolean("was_any_landscape_selected", true).putBoolean("was_landscape_button_tapped", true)
            .putBoolean("was_photo_landscape_made", true).putLong("next_offer_launch_count_photoLandscape", 9).commit()
        sql("REPLACE INTO landscape_info VALUES (?, ?, ?, ?)", "com.yowindow.ocean", 2, 1L, 1)
        sql("REPLACE INTO showcase VALUES (?, ?)", "s", "x")
        // A station id with a doubled prefix, which the prefix-fix step collapses to one.
        sql("REPLACE INTO location VALUES (?, ?, ?)", "l", "aeris:aeris:K1", "")
        weatherFiles.forEach { it.writeText("") }
        legacy.mkdirs()
    }

    /**
     * Polls up to 400 times, each time sleeping 5 ms for worker threads and then draining the main
     * looper. A task still unfinished after that fails the assertion, with its error as the
     * message.
     */
    private fun await(t: Task) {
        repeat(400) { if (!t.isFinished()) { Thread.sleep(5); shadowOf(Looper.getMainLooper()).idle() } }
        assertTrue("${t.getError()}", t.isSuccess())
    }

    private fun start() = await(Robolectric.buildActivity(MainActivity::class.java).setup().get().upgradeTasks)

    private fun runTasks() = CompositeTask().also { MigrationController().addUpgradeTasks(it); it.start(); await(it) }

    /**
     * seeded=true expects every seeded value untouched. false expects the reset values: 7 trial
     * days stamped no earlier than now, no rewarded trial, the weather files and showcase row
     * gone, and the station prefix collapsed. The legacy folder must be gone in either case.
     */
    private fun assertState(seeded: Boolean, sessions: Long, now: Long = 0) {
        assertEquals(sessions, GeneralSettings.getActivitySessionCount())
        assertEquals(seeded, options.getBoolean("was_any_landscape_selected", false))
        assertEquals(seeded, options.getBoolean("was_landscape_button_tapped", false))
        assertEquals(seeded, options.getBoolean("was_photo_landscape_made", false))
        assertEquals(if (seeded) 9L else 0L, options.getLong("next_offer_launch_count_photoLandscape", -1))
        val ocean = LandscapeInfoCollection.getOrNull("com.yowindow.ocean")!!
        assertEquals(if (seeded) 2 else 7, ocean.trialDaysCounter)
        assertTrue(if (seeded) ocean.trialTimestamp == 1L else ocean.trialTimestamp >= now)
        assertEquals(seeded, ocean.isRewardedTrial)
        assertTrue(weatherFiles.all { it.exists() == seeded })
        assertEquals(if (seeded) 1L else 0L, YoDatabase.use { DatabaseUtils.queryNumEntries(it, "showcase") })
        val station = YoDatabase.use { DatabaseUtils.stringForQuery(it, "SELECT station_id FROM location", null) }
        assertEquals(if (seeded) "aeris:aeris:K1" else "aeris:K1", station)
        assertFalse(legacy.exists())
    }

    @Test
    fun startUpgradesOnce() {
        seed(600)
        val now = System.currentTimeMillis()
        start()
        assertState(false, 5, now)
        assertTrue(GeneralOptions.getSeenLandscapeButtonMoved_2_35() && flags.all { GeneralSettings.getBoolean(it, false) })
        // The same version code again, with the first run's stored state kept. If the session step
        // repeated, launch_count 6 would give 6 sessions, yet everything must stay as reseeded.
        seed(600, false)
        context.getSharedPreferences("general_settings", 0).edit().putLong("launch_count", 6).commit()
        start()
        assertState(true, 5)
    }

    @Test
    fun freshInstallRunsOnlyEveryCallSteps() {
        seed(null)
        start()
        // With no stored code, 1400 is recorded and no gated step runs, so sessions stay at 0.
        assertEquals(1400, GeneralOptions.getInstallVersionCode())
        assertState(true, 0)
        assertFalse(GeneralOptions.getSeenLandscapeButtonMoved_2_35() || flags.any { GeneralSettings.getBoolean(it, false) })
    }

    @Test
    fun versionEdges() {
        val steps = mapOf<Int, () -> Boolean>(
            844 to { GeneralSettings.getActivitySessionCount() == 5L },
            1335 to { GeneralOptions.getSeenLandscapeButtonMoved_2_35() },
            1046 to { GeneralSettings.getBoolean("upgraded_to_2_29_16", false) }
        ) + (listOf(655, 1006, 904) zip flags.minus("upgraded_to_2_29_16")).map { (v, f) -> v to { GeneralSettings.getBoolean(f, false) } }
        // Each edge is tried one below, where its step must run, and at the edge, where it must
        // not. For edge 844, version 843 gives 5 sessions and 844 does not.
        for ((edge, ran) in steps) for (v in listOf(edge - 1, edge)) {
            // Clearing options drops the version code and options left by the previous iteration;
            // seed clears general_settings.
            options.edit().clear().commit()
            seed(v)
            runTasks()
            assertEquals("$edge at $v", v < edge, ran())
        }
    }

    @Test
    fun storageMigrationNeedsLegacyFolderAndInitializedStorage() {
        val old = File(context.getExternalFilesDir(null), "landscapes/a")
        old.parentFile!!.mkdirs()
        old.writeText("x")
        val moved = File(YoStorage.getLandscapeStorageAccess().dir, "a")
        runTasks()
        // The landscape storage folder does not exist yet, so the first run leaves the file where
        // it is.
        assertTrue(old.exists() && !moved.exists())
        moved.parentFile!!.mkdirs()
        runTasks()
        assertTrue(!old.exists() && moved.readText() == "x")
    }
}
