/*
 * Works in two steps: doStart() decodes the image from the locator, then queues a callback on the
 * renderer's task queue that uploads it into the load options' texture and finishes the task. The
 * options object can be swapped in beforehand so that the texture lands in one the caller already
 * holds.
 */
package rs.lib.mp.pixi

import android.graphics.BitmapFactory
import java.io.IOException
import platform.ResourceLocator
import rs.lib.mp.task.Task
import style.StyleSettings

/**
 * Decodes an image with BitmapFactory, then uploads it as a GL texture on the renderer's task
 * queue and finishes there.
 */
class TextureLoadTask(private val renderer: MpPixiRenderer, private val locator: ResourceLocator) : Task() {
    private var loadOptions = TextureLoadOptions()
    private var quality = 1
    private var minHeight = -1
    private var premultiplyAlpha = false

    init {
        setName("TextureLoadTask, $locator")
    }

    fun getLoadOptions(): TextureLoadOptions = loadOptions

    /**
     * Null keeps a fresh set of options.
     */
    fun setLoadOptions(options: TextureLoadOptions?) {
        loadOptions = options ?: TextureLoadOptions()
    }

    fun setQuality(quality: Int) {
        this.quality = quality
    }

    fun setMinHeight(minHeight: Int) {
        this.minHeight = minHeight
    }

    fun setStyleSettings(styleSettings: StyleSettings?) {
        // No texture setting depends on the style here.
    }

    fun setPremultiplyAlpha(premultiplyAlpha: Boolean) {
        this.premultiplyAlpha = premultiplyAlpha
    }

    override fun doStart() {
        val options = BitmapFactory.Options()
        // Premultiplication is off unless set, unlike BitmapFactory's own default.
        options.inPremultiplied = premultiplyAlpha
        // use closes the stream once decoding is done; a null result means the data could not be
        // decoded.
        val bitmap = locator.open().use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IOException("can't decode image, $locator")
        renderer.getTaskQueue().addCallback {
            // A task cancelled meanwhile uploads nothing.
            if (!isFinished()) {
                loadOptions.upload(bitmap, quality, minHeight)
                done()
            }
            // Recycled whether or not it was uploaded, as GL keeps its own copy of the pixels.
            bitmap.recycle()
        }
    }
}
