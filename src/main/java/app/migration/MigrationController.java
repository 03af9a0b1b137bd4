/*
 * Queues one-time upgrade steps into a CompositeTask, each gated on the stored install version
 * code and, for most, a settings flag so it is not repeated. Some steps change settings
 * immediately on the calling thread; others are added as ThreadTasks on the background thread and
 * set their flag only when they run. LegacyCleanupTask is added on every call, whatever the
 * version.
 */
package app.migration;

import android.content.Context;
import android.os.Build;

import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.ThreadTask;

import storage.StorageMigrationTask;

import thread.Threads;

import time.Clock;

import v4.Logger;
import v4.Platform;

import yo.lib.mp.model.Edition;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;
import yo.lib.mp.model.options.GeneralOptions;
import yo.lib.mp.model.options.GeneralSettings;
import yo.lib.mp.model.storage.YoStorage;

public class MigrationController {
    /**
     * Captured from the Platform singleton at construction; only the database-deleting task reads
     * it.
     */
    private Context context = Platform.getInstance().getContext();

    public void addUpgradeTasks(CompositeTask tasks) {
        GeneralOptions options = GeneralOptions.INSTANCE;
        // For example, install code 800, zero sessions and 12 launches sets the session count to
        // 12; a nonzero session count is left alone.
        if (options.getInstallVersionCode() < 844 && GeneralSettings.getActivitySessionCount() == 0L && GeneralSettings.getLaunchCount() > 0) {
            GeneralSettings.setActivitySessionCount(GeneralSettings.getLaunchCount());
        }
        // Setting the seen flag first makes this reset of the two landscape-button flags run only
        // once.
        if (options.getInstallVersionCode() < 1335 && !GeneralOptions.getSeenLandscapeButtonMoved_2_35()) {
            GeneralOptions.setSeenLandscapeButtonMoved_2_35(true);
            GeneralOptions.setWasAnyLandscapeSelected(false);
            GeneralOptions.setWasLandscapeButtonTapped(false);
        }
        if (YoModel.INSTANCE.getEdition() == Edition.UNLIMITED) {
            // All three must hold, and only in the UNLIMITED edition: SDK below 29, install code
            // below 694, and the migrated flag still false.
            if (Build.VERSION.SDK_INT < 29 && options.getInstallVersionCode() < 694 && !GeneralSettings.getBoolean("unlimited_landscape_references_migrated", false)) {
                tasks.add(new UnlimitedLandscapeReferencesTask());
            }
        }
        if (options.getInstallVersionCode() < 655 && !GeneralSettings.getBoolean("weather_database_droped", false)) {
            tasks.add(new ThreadTask(Threads.background) {
                @Override
                public void doRun() {
                    // The -shm and -wal files are SQLite's companions to weather.db; the flag is
                    // set only after the deletes, so if the task never runs it is queued again
                    // next call.
                    context.getDatabasePath("weather.db").delete();
                    context.getDatabasePath("weather.db-shm").delete();
                    context.getDatabasePath("weather.db-wal").delete();
                    GeneralSettings.setBoolean("weather_database_droped", true);
                }
            });
        }
        // Done inline, so the flag is set in the same call as the resets.
        if (options.getInstallVersionCode() < 1006 && !GeneralSettings.getBoolean("upgraded_to_2_27_7", false)) {
            options.setWasPhotoLandscapeMade(false);
            GeneralOptions.setNextOfferLaunchCount("photoLandscape", 0);
            GeneralSettings.setBoolean("upgraded_to_2_27_7", true);
        }
        // Uses <= 1045, unlike the strict < checks elsewhere.
        if (options.getInstallVersionCode() <= 1045 && !GeneralSettings.getBoolean("upgraded_to_2_29_16", false)) {
            Logger.info("MigrationController", "upgraded_to_2_29_16");
            LandscapeInfo oceanLandscapeInfo = LandscapeInfoCollection.getOrNull("com.yowindow.ocean");
            // These trial values are written now, but the flag is set only by the background task,
            // so until it runs each call writes them again with a fresh timestamp.
            oceanLandscapeInfo.setTrialDaysCounter(7);
            oceanLandscapeInfo.setTrialTimestamp(Clock.currentTimeMillis());
            oceanLandscapeInfo.setRewardedTrial(false);
            oceanLandscapeInfo.apply();
            tasks.add(new ThreadTask(Threads.background) {
                @Override
                public void doRun() {
                    YoModel.INSTANCE.getShowcaseRepo().deleteShowcaseRecords();
                    GeneralSettings.setBoolean("upgraded_to_2_29_16", true);
                }
            });
        }
        tasks.add(new LegacyCleanupTask());
        if (options.getInstallVersionCode() < 904 && !GeneralSettings.isFixAerisStationPrefixesMigrated()) {
            tasks.add(new FixAerisStationPrefixesTask());
        }
        // Added only when a storage migration is required and landscape storage access is already
        // initialized.
        if (StorageMigrationTask.isRequired() && YoStorage.getLandscapeStorageAccess().isInitialized()) {
            tasks.add(new StorageMigrationTask());
        }
    }
}
