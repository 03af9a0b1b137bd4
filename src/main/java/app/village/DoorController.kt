/*
 * Drives the door and TV props of one house room from that room's light state and a tap listener.
 * The room light's switch event and the public setRoomLit both end in refreshDoor, which picks
 * which door backs are visible and keeps one of them registered with the touch manager. Each
 * update refreshes the door and either shows one randomly picked TV clip or hides the named ones.
 * The door back sprites are looked up by name in the house part's container on every call, so that
 * part must already be built before any of these run.
 */
package app.village

import app.house.Room
import app.house.RoomContent
import app.log.Logger
import app.random.RandomUtil
import app.touch.TouchManager
import kotlin.random.Random
import rs.lib.mp.event.Event
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.InteractionEvent

class DoorController(room: Room) : RoomContent(room) {
    private var roomLit: Boolean = false

    private val touchManager = TouchManager()
    private var currentDoor: DisplayObject? = null

    /**
     * Tap handling only logs for now.
     */
    private val tapHandler = object : TouchManager.Listener() {
        override fun onTap(e: InteractionEvent) {
            Logger.info("Door.onTap()")
        }
    }

    init {
        room.light.onSwitch.add(::onRoomLightSwitch)
    }

    companion object {
        enum class ShowType { NEWS, MOVIE, FOOTBALL, NOISE, PAUSE, SHOW_COUNT }

        private val showNames = arrayOf("news", "movie", "football", "noise", "pause")
    }

    /**
     * One slot per real show, because SHOW_COUNT's ordinal equals the number of shows before it
     * (5).
     */
    private val showWeights = FloatArray(ShowType.SHOW_COUNT.ordinal)

    private fun getDayDoor(): DisplayObject {
        return getHouseContainer().getChildByName("door_back_day")
    }

    private fun getNightDoor(): DisplayObject {
        return getHouseContainer().getChildByName("door_back_night")
    }

    private fun getHouseContainer(): DisplayObjectContainer {
        return (room.getHousePart() as VillageHouse).getContainer()
    }

    private fun getDoor(): DisplayObject? {
        return getHousePart().getFrontContainer()?.getChildByName("door")
    }

    private fun getTvScreen(): DisplayObjectContainer {
        return getHouseContainer().getChildByName("tv_screen") as DisplayObjectContainer
    }

    private fun onRoomLightSwitch(event: Event) {
        refreshDoor()
        applyColorTransforms()
    }

    // Weighted random choice of what the TV shows
    private fun pickShow(): String {
        showWeights[ShowType.NEWS.ordinal] = 0.4f
        showWeights[ShowType.MOVIE.ordinal] = 0.2f
        showWeights[ShowType.FOOTBALL.ordinal] = 0.2f
        showWeights[ShowType.NOISE.ordinal] = 0.05f
        showWeights[ShowType.PAUSE.ordinal] = 0.05f

        return showNames[RandomUtil.pickWeightedIndex(showWeights)]
    }

    // Shows the back of the door for the current light state and makes it the tap target
    private fun refreshDoor() {
        val lightOn = room.light.isOn
        val door = getDoor()
        // The front door shows only when both the light is on and the room is flagged lit.
        door?.setVisible(lightOn && roomLit)
        getNightDoor().setVisible(lightOn)
        getDayDoor().setVisible(!lightOn)

        // Any earlier registration is cleared first, so the two door backs are not both tap
        // targets after a light switch.
        if (currentDoor != null) {
            touchManager.clear()
        }
        val activeDoor = if (lightOn) getNightDoor() else getDayDoor()
        activeDoor.setInteractive(true)
        currentDoor = activeDoor
        touchManager.add(activeDoor, tapHandler)
    }

    private fun showTvChannel(id: String?) {
        val tvScreen = getTvScreen()
        for (clip in tvScreen.getChildren()) {
            // Visibility follows name equality, so passing null hides every clip that has a
            // non-null name.
            clip.setVisible(id == clip.name)
        }
    }

    override fun update() {
        super.update()
        refreshDoor()
        // A channel is picked when the draw exceeds 0.3, so about 70% of updates show a show and
        // the rest blank the screen.
        if (Random.nextFloat() > 0.3f) showTvChannel(pickShow()) else showTvChannel(null)
    }

    override fun dispose() {
        if (currentDoor != null) touchManager.clear()
        room.light.onSwitch.remove(::onRoomLightSwitch)
        super.dispose()
    }

    override fun applyColorTransforms() {
        getDoor()?.setColorTransform(insideColorTransform)
        getDayDoor().setColorTransform(outsideColorTransform)
        getNightDoor().setColorTransform(insideColorTransform)
        getTvScreen().setColorTransform(insideColorTransform)
    }

    fun setRoomLit(value: Boolean) {
        // An unchanged value returns early, so repeated calls skip the touch re-registration.
        if (roomLit == value) return
        roomLit = value
        refreshDoor()
    }
}
