/*
 * Lists the season ids in a fixed order, winter first.
 */
package yo.lib.mp.model.location.climate

object SeasonMap {
    @JvmField
    val SEASONS = listOf("winter", "spring", "summer", "autumn", "naked")
}
