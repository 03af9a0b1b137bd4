/*
 * Indexes the atlas entries by name once, at construction, and owns the texture, which dispose()
 * releases.
 */
package rs.lib.mp.pixi

import fb.MpFbAtlasEntry
import fb.MpFbTextureAtlas

/**
 * A texture and its named rectangles (entries), read from the atlas structure.
 */
open class TextureAtlas(
    val texture: TextureLoadOptions,
    structure: MpFbTextureAtlas,
    val slotCount: Int
) {
    private val entries = LinkedHashMap<String, MpFbAtlasEntry>()

    init {
        for (i in 0 until structure.entriesLength) {
            val entry = structure.entries(i) ?: continue
            // Entries with no name are skipped; a repeated name keeps the last entry, at the first
            // one's place in the order.
            entries[entry.name ?: continue] = entry
        }
    }

    fun getEntry(name: String): MpFbAtlasEntry? = entries[name]

    /**
     * The entry names, in the order of the structure.
     */
    fun getEntryNames(): Set<String> = entries.keys

    open fun dispose() {
        texture.dispose()
    }
}
