/*
 * Reads and writes user option flags and counters in a private preferences file, fetched from the
 * shared context on every call. Writers use apply(), so the in-memory value changes at once and
 * the disk write happens later.
 */
package yo.lib.mp.model.options

import android.content.Context
import android.content.SharedPreferences
import v4.Platform

/**
 * User-facing options, in the SharedPreferences file "general_options".
 */
object GeneralOptions {
    private fun prefs(): SharedPreferences =
        Platform.getInstance().getContext().getSharedPreferences("general_options", Context.MODE_PRIVATE)

    /**
     * The versionCode first installed; a fresh install has none stored and records the running one.
     */
    fun getInstallVersionCode(): Int {
        val prefs = prefs()
        // This runs once per install: after the first call the stored value is returned unchanged,
        // even after the app is updated.
        if (!prefs.contains("install_version_code")) {
            val context = Platform.getInstance().getContext()
            // versionCode is deprecated but still filled in; its int value is what gets stored.
            @Suppress("DEPRECATION")
            val versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            prefs.edit().putInt("install_version_code", versionCode).apply()
        }
        // The default 0 is not reached, because a missing key was written just above and apply()
        // updates memory at once.
        return prefs.getInt("install_version_code", 0)
    }

    fun setWasPhotoLandscapeMade(value: Boolean) = prefs().edit().putBoolean("was_photo_landscape_made", value).apply()

    @JvmStatic
    fun getSeenLandscapeButtonMoved_2_35(): Boolean = prefs().getBoolean("seen_landscape_button_moved_2_35", false)

    @JvmStatic
    fun setSeenLandscapeButtonMoved_2_35(value: Boolean) =
        prefs().edit().putBoolean("seen_landscape_button_moved_2_35", value).apply()

    @JvmStatic
    fun setWasAnyLandscapeSelected(value: Boolean) = prefs().edit().putBoolean("was_any_landscape_selected", value).apply()

    @JvmStatic
    fun setWasLandscapeButtonTapped(value: Boolean) = prefs().edit().putBoolean("was_landscape_button_tapped", value).apply()

    @JvmStatic
    fun setNextOfferLaunchCount(offerId: String, count: Long) =
        prefs().edit().putLong("next_offer_launch_count_$offerId", count).apply()
}
