/*
 * Loads a texture atlas as two parts, a bitmap texture and a binary structure, and builds a
 * TextureAtlas from them. doInit puts both loads into an inner group, mainTask, taking them either
 * from a path (adding .png and .bin) or from two resource locators. When mainTask finishes without
 * error or cancellation, its listener adds a GlTask. It then queues a callback on the renderer's
 * task queue that builds the atlas and completes that GlTask, so this group does not finish before
 * the build step has run. loadAtlas can also build the atlas at once if both loads have already
 * succeeded.
 */
package rs.lib.mp.pixi

import fb.MpFbTasks
import fb.MpFbTextureAtlas
import fb.MpFbTextureAtlasLoadTask
import log.Log
import platform.PathResourceLocator
import platform.ResourceLocator
import rs.lib.mp.task.GlTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskFinishEvent
import rs.lib.mp.task.TaskGroup
import style.StyleSettings

open class TextureAtlasLoadTask : TaskGroup {
    /**
     * Set by both constructors; its task queue runs the atlas-building callback, and its disposed
     * state makes doInit cancel.
     */
    private lateinit var renderer: MpPixiRenderer
    private var premultiplyAlpha: Boolean = false
    private var path: String? = null

    private var pngLocator: ResourceLocator? = null
    private var binLocator: ResourceLocator? = null

    private var pngPath: String? = null

    private var loadOptions: TextureLoadOptions? = null

    private var styleSettings: StyleSettings? = null

    private lateinit var mainTask: TaskGroup
    private var atlas: TextureAtlas? = null

    private lateinit var textureTask: TextureLoadTask
    private lateinit var binLoadTask: MpFbTextureAtlasLoadTask

    private var quality = 1

    /**
     * The default -1 leaves the path unchanged; any other value inserts
     * DpiLevels.getFolderNames()[folderIndex] as a folder in doInit and is copied to the texture's
     * load options.
     */
    @JvmField
    var folderIndex: Int = -1
    @JvmField
    var density: Float = 1f
    /**
     * Passed to the texture task in both branches of doInit.
     */
    @JvmField
    var minHeight: Int = -1

    /**
     * In the path branch, a texture task is created only when this is "png".
     */
    private var format: String = "png"

    interface AtlasLoadCallback {
        fun onLoaded(atlas: TextureAtlas?)
    }

    private val mainTaskListener = object : Task.FinishListener {
        override fun onFinish(e: TaskFinishEvent) {
            // A cancelled main task leaves atlas null and adds no GL step.
            if (mainTask.isCancelled()) return
            val err = mainTask.getError()
            // On error the failure is only logged: no GlTask is added and atlas stays null.
            if (err != null) {
                Log.info("TextureAtlasLoadTask error=${err}, path=${getPath()}")
                return
            }

            val glTask = GlTask()
            glTask.setName("TextureAtlasLoadTask, glTask")
            // Adding glTask before queuing the callback keeps this group unfinished until the
            // callback calls done().
            add(glTask)
            // The atlas is built on the GL thread once both the texture and the structure are loaded
            renderer.getTaskQueue().addCallback {
                // Disposal can happen before the callback runs, and loadAtlas() may have built the
                // atlas already; the atlas is then not built, but glTask is still marked done so the
                // group can finish.
                if (!isDisposed() && atlas == null) {
                    atlas = buildTextureAtlas(binLoadTask.getFbAtlas()!!)
                }
                glTask.done()
            }
        }
    }

    constructor(
        renderer: MpPixiRenderer,
        path: String,
        quality: Int
    ) {
        this.renderer = renderer
        this.setName("TextureAtlasLoadTask, path=${path}")
        this.quality = quality
        this.setPath(path)
    }

    constructor(
        renderer: MpPixiRenderer,
        pngResourceLocator: ResourceLocator,
        binResourceLocator: ResourceLocator,
        quality: Int
    ) {
        this.renderer = renderer
        this.pngLocator = pngResourceLocator
        this.binLocator = binResourceLocator
        this.quality = quality
    }

    /**
     * Overridable so subclasses can return their own atlas type, as UiAtlasLoadTask does with
     * UiAtlas.
     */
    protected open fun createAtlas(
        texture: TextureLoadOptions,
        structure: MpFbTextureAtlas,
        slotCount: Int
    ): TextureAtlas {
        return TextureAtlas(texture, structure, slotCount)
    }

    private fun buildTextureAtlas(
        structure: MpFbTextureAtlas
    ): TextureAtlas {
        val texture = textureTask.getLoadOptions()
        texture.setFolderIndex(folderIndex)
        texture.setDensity(density)
        // The load options get the path field as set, not the folder-prefixed path that doInit
        // derives in a local.
        texture.setPath(path)

        // slotCount falls back to 0 when no styleSettings is set.
        return createAtlas(texture, structure, styleSettings?.slotCount ?: 0)
    }

    /**
     * If the group has not finished but both subtasks have succeeded, the atlas is built right
     * here on the caller's thread and binLoadTask is removed from the group; the GL step then keeps
     * that atlas.
     */
    private fun deliver(callback: AtlasLoadCallback) {
        // A successful group means the GL step, or an earlier deliver, has already built the
        // atlas.
        if (isSuccess()) {
            callback.onLoaded(atlas)
            return
        }
        // binLoadTask stays uninitialized when doInit returned early, and this guard avoids
        // reading the lateinit property then; a structure load that is unfinished or failed yields
        // null at once.
        if (!::binLoadTask.isInitialized || !binLoadTask.isSuccess()) {
            callback.onLoaded(null)
            return
        }
        if (!textureTask.isSuccess()) {
            callback.onLoaded(null)
            return
        }

        this.atlas = buildTextureAtlas(binLoadTask.getFbAtlas()!!)
        remove(binLoadTask)
        callback.onLoaded(this.atlas)
    }

    /**
     * The atlas, once built, is disposed. Unfinished subtasks are cancelled, and the texture's load
     * options are disposed whenever a texture task was created.
     */
    override fun doDispose() {
        atlas?.dispose()
        if (::textureTask.isInitialized) {
            textureTask.let { if (!it.isFinished()) it.cancel() }
            textureTask.getLoadOptions().dispose()
        }

        if (::binLoadTask.isInitialized) binLoadTask.let { if (!it.isFinished()) it.cancel() }
    }

    override fun doFinish(e: TaskFinishEvent) {
        super.doFinish(e)
        if (PixiDebug.enabled) {
            Log.info("TextureAtlasLoadTask.doFinish(), path=${path}, name=${getName()}")
        }
    }

    override fun doInit() {
        // pngPath is recomputed on every init.
        pngPath = null
        var path = this.path
        val loc = pngLocator
        // With neither a path nor a locator, no subtasks are added.
        if (path == null && loc == null) return
        // A disposed renderer cancels this task instead of starting any load.
        if (renderer.isDisposed) {
            cancel()
            return
        }

        val mainTask = TaskGroup()
        this.mainTask = mainTask
        mainTask.setName("TextureAtlasLoadTask.mainTask")

        // Example: "ui/atlas" with folderIndex 2 becomes "ui/" + the folder name at index 2 +
        // "/atlas". Only the first slash splits, so "a/b/c" gives parent "a" and file "b/c", and a
        // path without a slash just gets the folder prefix.
        if (folderIndex != -1) {
            val fullPath = checkNotNull(path)
            var parentDirectory: String? = null
            var index = fullPath.indexOf("/")
            var fileName = fullPath
            if (index != -1) {
                parentDirectory = fullPath.substring(0, index)
                fileName = fullPath.substring(index + 1)
            }
            fileName = (DpiLevels.getFolderNames()[folderIndex] + "/" + fileName)
            if (parentDirectory != null) {
                fileName = parentDirectory + "/" + fileName
            }
            path = fileName
        }

        if (path != null) {
            if ("png" == format) {
                pngPath = path + ".png"
            }
            // Shadowing the field with a local val lets the null check smart-cast.
            val pngPath = pngPath
            if (pngPath != null) {
                val textureTask = BitmapTextureLoadTasks.create(
                    renderer,
                    PathResourceLocator(pngPath)
                )
                textureTask.setQuality(quality)
                textureTask.setMinHeight(minHeight)
                textureTask.setLoadOptions(loadOptions)
                textureTask.setStyleSettings(styleSettings)
                this.textureTask = textureTask
                mainTask.add(textureTask)
            }
            val binPath = "$path.bin"
            // The structure always loads from the same base path with .bin appended.
            val binLoadTask = MpFbTasks.createTextureAtlasLoadTask(PathResourceLocator(binPath), "FbTextureAtlas")
            mainTask.add(binLoadTask)
            this.binLoadTask = binLoadTask
        } else if (loc != null) {
            setName("TextureAtlasLoadTask, pngResourceId=${loc}")

            val textureTask = BitmapTextureLoadTasks.create(
                renderer,
                loc
            )
            textureTask.setQuality(quality)
            textureTask.setMinHeight(minHeight)
            textureTask.setLoadOptions(loadOptions)
            textureTask.setStyleSettings(styleSettings)
            // Only this branch passes premultiplyAlpha to the texture task.
            textureTask.setPremultiplyAlpha(premultiplyAlpha)
            this.textureTask = textureTask
            mainTask.add(textureTask)

            // The second constructor sets binLocator together with pngLocator, so it is non-null
            // here.
            val binLoadTask = MpFbTasks.createTextureAtlasLoadTask(checkNotNull(binLocator), "FbTextureAtlas")
            mainTask.add(binLoadTask)
            this.binLoadTask = binLoadTask
        }

        // The listener turns the completion of mainTask into the GL build step.
        mainTask.onFinishCallback = mainTaskListener

        add(mainTask)
    }

    fun getPath(): String? {
        return path
    }

    fun getAtlas(): TextureAtlas? {
        return atlas
    }

    fun loadAtlas(callback: AtlasLoadCallback) {
        // The callback runs synchronously on the caller's thread, once, with the atlas or null.
        deliver(callback)
    }

    fun requireAtlas(): TextureAtlas {
        // Throws IllegalStateException while no atlas has been built.
        return checkNotNull(atlas)
    }

    fun setPath(path: String?) {
        this.path = path
        // The name changes too, and log lines include it.
        this.setName("TextureAtlasLoadTask, path=${this.path}")
    }

    fun setPremultiplyAlpha(premultiplyAlpha: Boolean) {
        this.premultiplyAlpha = premultiplyAlpha
    }
}
