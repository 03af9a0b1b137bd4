/*
 * Two parallel arrays indexed by level; an index past the last level throws, and both arrays must
 * keep the same length.
 */
package rs.lib.mp.pixi

/**
 * The display density levels, by index: the scale of each and its asset folder name.
 */
object DpiLevels {
    private val scales = floatArrayOf(0.75f, 1f, 1.5f, 2f, 3f, 4f)
    private val folderNames = arrayOf("ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi")

    @JvmStatic
    fun getScale(level: Int): Float = scales[level]

    @JvmStatic
    fun getFolderNames(): Array<String> = folderNames
}
