/*
 * Loads a texture atlas. doInit reads all bytes from the locator and wraps them as the atlas root,
 * which getFbAtlas returns afterwards and is null before.
 */
package fb

import platform.ResourceLocator
import rs.lib.mp.task.Task
import java.nio.ByteBuffer

/**
 * Reads a FlatBuffers texture atlas structure (schema FbTextureAtlas.fbs) from the locator.
 */
class MpFbTextureAtlasLoadTask(private val locator: ResourceLocator, type: String) : Task() {
    private var fbAtlas: MpFbTextureAtlas? = null

    init {
        setName("MpFbTextureAtlasLoadTask, type=$type, $locator")
    }

    fun getFbAtlas(): MpFbTextureAtlas? = fbAtlas

    override fun doInit() {
        val bytes = locator.open().use { it.readBytes() }
        // The accessors read from this array lazily.
        fbAtlas = MpFbTextureAtlas.getRootAsMpFbTextureAtlas(ByteBuffer.wrap(bytes))
    }
}
