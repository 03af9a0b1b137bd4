/*
 * Builds a tree of landscape parts whose display containers mirror it, each part's dob a child of
 * its parent's dob. attach() hands the view down the tree, asks each part for its children and its
 * preload task, and queues that task on the view. The view then walks the tree through the
 * internal *Tree methods, each running the part's own hook before its children's. A part added
 * after attach is attached at once, so late children still get a view and a preload.
 */
package part

import landscape.LandscapeContext
import landscape.LandscapeView
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskFinishEvent

/**
 * A part of a landscape with its child parts and its own display container (dob, named by id or
 * name). The landscape view drives the life cycle: attach -> createChildren() -> preload ->
 * layout() -> onStart() -> update(deltaMs) each tick and onContextChange() -> dispose().
 */
open class LandscapePart(
    val name: String,
    id: String? = null,
    private val distance: Float = 1f,
    dob: DisplayObjectContainer? = null
) {
    /**
     * A given container is kept as it is; only a fresh one is named, by id when present, else by
     * name.
     */
    val dob: DisplayObjectContainer = dob ?: DisplayObjectContainer().also { it.name = id ?: name }

    private val parts = ArrayList<LandscapePart>()
    val children: List<LandscapePart>
        get() = parts

    var parentPart: LandscapePart? = null
        private set

    var pixelsPerMeter = 1f
    var contentPixelsPerMeter = 1f

    private var view: LandscapeView? = null
    private var preloadTask: Task? = null
    private var preloaded = false

    fun add(part: LandscapePart) {
        parts.add(part)
        part.parentPart = this
        dob.addChild(part.dob)
        // A part added before attach waits here; attach() reaches it later through the parts list.
        view?.let { part.attach(it) }
    }

    fun getDistance(): Float = distance

    /**
     * Walks up parent links to the root part, which is this part when it has no parent.
     */
    fun getLandscape(): LandscapePart = parentPart?.getLandscape() ?: this

    open fun getAssetsPath(): String? = null

    /**
     * Throws IllegalStateException until attach() has set the view.
     */
    fun getLandscapeView(): LandscapeView = checkNotNull(view)

    fun getRenderer(): MpPixiRenderer = getLandscapeView().renderer

    fun getContext(): LandscapeContext = getLandscapeView().context

    /**
     * True once the preload task succeeded, or at once for a part without one.
     */
    fun isPreloaded(): Boolean = preloaded

    open fun createChildren() {
    }

    open fun createPreloadTask(): Task? = null

    open fun onPreloaded(preloadTask: Task) {
    }

    open fun layout() {
    }

    open fun onStart() {
    }

    open fun update(deltaMs: Long) {
    }

    open fun onContextChange() {
    }

    open fun dispose() {
        // Iterates over a copy so a child's dispose may change the list.
        for (part in parts.toList()) part.dispose()
        preloadTask?.dispose()
    }

    internal fun attach(view: LandscapeView) {
        this.view = view
        // Existing children are attached before createChildren() runs; parts it adds are attached
        // by add(), since the view is already set.
        for (part in parts.toList()) part.attach(view)
        createChildren()
        val task = createPreloadTask()
        if (task == null) {
            preloaded = true
            return
        }
        preloadTask = task
        task.onFinishCallback = object : Task.FinishListener {
            override fun onFinish(e: TaskFinishEvent) {
                // A failed task also reaches onPreloaded, and preloaded then stays false.
                preloaded = task.isSuccess()
                onPreloaded(task)
            }
        }
        view.addPreloadTask(task)
    }

    internal fun layoutTree() {
        layout()
        for (part in parts.toList()) part.layoutTree()
    }

    internal fun startTree() {
        onStart()
        for (part in parts.toList()) part.startTree()
    }

    internal fun updateTree(deltaMs: Long) {
        update(deltaMs)
        for (part in parts.toList()) part.updateTree(deltaMs)
    }

    internal fun contextChangeTree() {
        onContextChange()
        for (part in parts.toList()) part.contextChangeTree()
    }
}
