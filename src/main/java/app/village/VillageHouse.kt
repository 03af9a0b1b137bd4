/*
 * Builds the village house view from a preloaded sprite tree and rebuilds it whenever the
 * landscape's culture changes. The preload task loads the tree, and onPreloaded then builds the
 * first clip and subscribes to culture changes. Each rebuild swaps the content clip in place under
 * the same parent. The second of four rooms gets the DoorController, and season colouring tints
 * the roof and shows snow.
 */
package app.village

import app.house.HousePart
import app.landscape.hill.CultureController
import app.landscape.hill.VillageLandscape2
import app.landscape.part.DecorPart
import app.light.LightModel
import app.log.Logger
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.pixi.SpriteTreeLoadTask
import rs.lib.mp.task.Task

class VillageHouse(scale: Float) : HousePart("house", scale) {

    lateinit var spriteTree: SpriteTree

    lateinit var door: DoorController

    lateinit var houseMc: DisplayObjectContainer

    private val landscape: VillageLandscape2
        get() = getLandscape() as VillageLandscape2

    private fun onCultureChange(e: CultureController) {
        reflectCulture()
    }

    /**
     * A new clip is built on every call, and the old one is replaced only if it already sits in a
     * parent.
     */
    private fun reflectCulture() {
        Logger.info("reflectCulture(), ${landscape.getCultureController().getId()}")
        houseMc = spriteTree.createDisplayObject("VillageHouse") as DisplayObjectContainer
        val oldHouseClip = content
        content = houseMc

        if (oldHouseClip != null) {
            val parent = oldHouseClip.parent
            if (parent != null) {
                // Content is detached before the old clip leaves its parent and reattached only
                // after the new clip is added.
                detachContent()
                parent.removeChild(oldHouseClip)
                parent.addChild(houseMc)
                attachContent(houseMc)
            }
        }
    }

    override fun onPreloaded(preloadTask: Task) {
        // On a failed preload, spriteTree stays uninitialized and no culture listener is added.
        if (!preloadTask.isSuccess()) return
        spriteTree = (preloadTask as SpriteTreeLoadTask).spriteTree!!
        reflectCulture()
        landscape.getCultureController().getOnChange().add(::onCultureChange)
    }

    override fun dispose() {
        super.dispose()
        // The unsubscribe step is skipped when preloading never finished, which is the only case
        // in which the listener was added.
        if (!isPreloaded()) return
        landscape.getCultureController().getOnChange().remove(::onCultureChange)
    }

    override fun createPreloadTask(): Task {
        return SpriteTreeLoadTask(getRenderer(), getLandscape().getAssetsPath() + "/house", 4)
    }

    override fun createHouseView(): DisplayObject {
        val result = DisplayObjectContainer()
        // checkNotNull throws IllegalStateException if reflectCulture has not built content yet.
        result.addChild(checkNotNull(content))
        return result
    }

    override fun layout() {
        super.layout()
        val decor = DecorPart(getDistance())
        decor.y = 51f
        decor.z = 0f
        add(decor)
    }

    override fun createChildren() {
        getRooms().addRoom("w1")
        val w2 = getRooms().addRoom("w2")
        door = DoorController(w2)
        w2.addContent(door)
        getRooms().addRoom("w3")
        getRooms().addPlainRoom("w4")
    }

    override fun applySeasonColors(roofTransform: FloatArray, snowTransform: FloatArray, winter: Boolean) {
        getContainer().getChildByNameOrNull("roof_top")?.setColorTransform(roofTransform)
        val snow = getContainer().getChildByNameOrNull("snow_top")
        // Snow is shown only in the "winter" season, and lighting is applied to it only while it
        // is visible.
        snow?.setVisible(getSeasonId() == "winter")
        if (snow != null && snow.isVisible()) {
            LightModel.applyLight(getContext(), snow.requestColorTransform(), getDistance(), "snow")
            snow.applyColorTransform()
        }
    }

    override fun removeDoor() {
        super.removeDoor()
        val door: DisplayObject? = getContainer().getChildByNameOrNull("door")
        if (door != null) {
            getContainer().removeChild(door)
        }
    }
}
