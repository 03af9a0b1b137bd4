/*
 * Builds a house part from rooms and a house view, and keeps its colours in step with the
 * landscape context. createChildren adds one room per window name. layout adds the view once the
 * part is preloaded and attaches the content. onStart and onContextChange both recolour: the roof
 * and snow transforms go to applySeasonColors, rooms switch their light by night, and each room
 * content gets wall or lamp transforms.
 */
package app.house

import app.light.LightModel
import part.LandscapePart
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * A house: rooms (by default one per window), and once preloaded a house view from
 * createHouseView() in its container. The attached content clip is getContainer(); it is also the
 * front container (the door's layer) until removeDoor().
 */
open class HousePart(
    name: String,
    pixelsPerMeter: Float,
    id: String? = null,
    distance: Float = 1f,
    dob: DisplayObjectContainer? = null
) : LandscapePart(name, id, distance, dob) {
    private val windows = ArrayList<String>()
    private val rooms = Rooms(this)

    var content: DisplayObject? = null

    private var attached: DisplayObjectContainer? = null
    private var hasFront = true

    init {
        this.pixelsPerMeter = pixelsPerMeter
    }

    /**
     * Returns the live list. Names must be added before createChildren, which reads it once to
     * make the rooms.
     */
    fun getWindows(): MutableList<String> = windows

    fun getRooms(): Rooms = rooms

    fun attachContent(obj: DisplayObject) {
        // The cast throws ClassCastException if obj is not a container.
        attached = obj as DisplayObjectContainer
    }

    fun detachContent() {
        attached = null
    }

    /**
     * Throws IllegalStateException before attachContent or after detachContent.
     */
    fun getContainer(): DisplayObjectContainer = checkNotNull(attached)

    fun getFrontContainer(): DisplayObjectContainer? = if (hasFront) attached else null

    fun getSeasonId(): String = getContext().getSeasonId()

    open fun createHouseView(): DisplayObject {
        val result = DisplayObjectContainer()
        content?.let { result.addChild(it) }
        return result
    }

    open fun applySeasonColors(roofTransform: FloatArray, snowTransform: FloatArray, winter: Boolean) {
    }

    open fun removeDoor() {
        hasFront = false
    }

    override fun createChildren() {
        for (w in windows) rooms.addRoom(w)
    }

    override fun layout() {
        // Nothing is built before preloading finishes, so getContainer still throws until then.
        if (!isPreloaded()) return
        dob.addChild(createHouseView())
        content?.let { attachContent(it) }
    }

    override fun onStart() {
        applyContext()
    }

    override fun onContextChange() {
        applyContext()
    }

    override fun update(deltaMs: Long) {
        if (!isPreloaded()) return
        for (room in rooms.list) for (c in room.contents) c.update()
    }

    override fun dispose() {
        for (room in rooms.list) for (c in room.contents) c.dispose()
        super.dispose()
    }

    private fun applyContext() {
        if (!isPreloaded()) return
        val context = getContext()
        val roof = DisplayObject.identityColorTransform()
        val snow = DisplayObject.identityColorTransform()
        LightModel.applyLight(context, roof, getDistance(), "roof")
        LightModel.applyLight(context, snow, getDistance(), "snow")
        // Season colours are applied only once content is attached, so overrides can rely on
        // getContainer.
        if (attached != null) applySeasonColors(roof, snow, getSeasonId() == "winter")
        for (room in rooms.list) {
            if (!room.isPlain) room.light.switch(context.isNight())
            for (c in room.contents) {
                LightModel.applyLight(context, c.outsideColorTransform, getDistance(), "wall")
                // The light is switched first, so the inside transform follows the light state for
                // this context.
                LightModel.applyLight(context, c.insideColorTransform, getDistance(), if (room.light.isOn) "lamp" else "wall")
                c.applyColorTransforms()
            }
        }
    }
}
