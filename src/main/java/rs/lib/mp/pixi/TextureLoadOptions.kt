/*
 * Creates a GL texture from a bitmap and remembers its size; the folder index, density and path
 * are only reported by getInfo(). An id of 0 means no texture, so dispose() does nothing before
 * upload() or after a first dispose().
 */
package rs.lib.mp.pixi

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils

/**
 * A GL texture and where it came from. upload() and dispose() run on the GL thread.
 */
class TextureLoadOptions {
    private var id = 0
    private var width = 0
    private var height = 0
    private var folderIndex = -1
    private var density = 1f
    private var path: String? = null

    fun getId(): Int = id

    fun getInfo(): String = "${width}x$height, path=$path, folderIndex=$folderIndex, density=$density"

    fun setFolderIndex(folderIndex: Int) {
        this.folderIndex = folderIndex
    }

    fun setDensity(density: Float) {
        this.density = density
    }

    fun setPath(path: String?) {
        this.path = path
    }

    /**
     * Quality 1 samples the nearest texel, higher ones filter linearly. A texture is at least
     * minHeight tall, the bitmap at its top.
     */
    fun upload(bitmap: Bitmap, quality: Int, minHeight: Int) {
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        id = ids[0]
        width = bitmap.width
        // Example: a 100x60 bitmap with minHeight 64 makes a 100x64 texture; a minHeight below the
        // bitmap height, such as -1, changes nothing.
        height = maxOf(bitmap.height, minHeight)
        val target = GLES20.GL_TEXTURE_2D
        GLES20.glBindTexture(target, id)
        val filter = if (quality > 1) GLES20.GL_LINEAR else GLES20.GL_NEAREST
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, filter)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, filter)
        if (height > bitmap.height) {
            // Allocates the full size with no pixel data, then copies the bitmap in at offset (0,
            // 0).
            GLES20.glTexImage2D(target, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
            GLUtils.texSubImage2D(target, 0, 0, 0, bitmap)
        } else {
            GLUtils.texImage2D(target, 0, bitmap, 0)
        }
    }

    fun dispose() {
        if (id == 0) return
        GLES20.glDeleteTextures(1, intArrayOf(id), 0)
        id = 0
    }
}
