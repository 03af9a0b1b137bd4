/*
 * Moves a Spine-animated actor along a route graph by working through a queue of integer-coded
 * commands, and picks walk, turn, idle and stop clips to match each move. setState is the
 * dispatcher. State 3 pops the next command, calling buildRoute once if the queue is empty, and
 * re-enters setState with it, so mode, offset and route commands chain at once until one that
 * lasts across ticks is reached. doTick then counts down a timer, waits for track 0 to finish, or
 * pushes the actor toward the current node through applyForce, which integrates velocity and
 * converts each step through image space. doStart resets the skeleton, detects turn and diagonal
 * clips and enters state 3; each tick also retries pending attachments, syncs paired tracks,
 * samples a debug trail and checks approach radii.
 */
package app.landscape.hill

import core.DebugFlags
import core.Direction
import app.log.Logger
import time.Clock
import events.ScriptMonitor
import landscape.LandscapeView
import math.Color
import math.Vector2
import math.Vector3
import route.RouteGraph
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Polyline
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import skeleton.SkeletonActor
import spine.SpineBodyController
import utils.MathUtil
import yo.lib.mp.model.weather.MomentWeather
import kotlin.math.abs
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * Subclasses must fill the command queue in buildRoute. Open hooks such as onReachNode,
 * getHeightAt, getTurnAnim, canUseTurnAnim and resolveAnim let them shape movement and clip choice
 * without touching the tick loop.
 */
abstract class SpineWalkScript(val id: Any, skeletonCreature: SkeletonActor) : ActorScript(skeletonCreature) {
    companion object {
        /**
         * True for the three codes that move toward a route node: 1 (MOVE), 10
         * (MOVE_RANDOM_OFFSET) and 11 (MOVE_OFFSET). These match the move branch of doTick.
         */
        fun isMoveCmd(i: Int) = listOf(1, 10, 11).contains(i)
    }

    protected val landscapeView: LandscapeView = skeletonCreature.landscapeView

    /**
     * Resolved on first use. The cast throws if the landscape is not a VillageLandscape2.
     */
    val villageScene: VillageScene by lazy {
        (landscapeView.landscape as VillageLandscape2).scene
    }

    protected val skeletonObject: SpineObject = actor.content as SpineObject

    private val moment: MomentWeather = landscapeView.context.weather

    /**
     * Keyed by the name of the actor whose skeleton is attached. obj stays null until
     * updateAttachments finds that actor with a loaded texture.
     */
    protected val attachments = HashMap<String, Attachment>()

    /**
     * Returned by the base getTimeScale; subclasses change the playback rate by overriding that
     * method.
     */
    private val timeScale: Float = 1f

    /**
     * Seeded with the clock plus this instance's hash, so scripts created in the same millisecond
     * still differ.
     */
    protected val random: Random by lazy {
        Random(Clock.currentTimeMillis() + hashCode())
    }

    /**
     * Current state code, named in getCmdName. It starts as 3 (THINKING) until doStart dispatches
     * the first command.
     */
    var cmdType: Int = 3
        protected set

    // queued commands: (type, argument)
    private val commands = ArrayList<Pair<Int, Int>>()

    /**
     * Read once at construction through the villageLandscape getter. Node ids carried by move
     * commands index this graph.
     */
    protected var routes: RouteGraph = villageLandscape.routeGraph

    /**
     * 1 or 2. startMoveTo sets 2 when the target lies to the right in image space (delta x > 0)
     * and 1 otherwise, including a delta x of exactly 0.
     */
    var direction: Int = 1
        protected set

    // position where the current move started
    protected var lastPos: Vector2 = Vector2(0f)

    /**
     * Multiplies both the walk speed in getSpeedForAnim and the time scale of walk clips in
     * computeSpeed.
     */
    protected var speedScale: Float = 1f

    private val turnFactor: Float = 1f

    /**
     * Prefix for every animation name built here, such as "walk/default" or "run/idle". It is
     * switched by setWalk and switchToRun.
     */
    protected open var moveMode = "walk"

    /**
     * Added to each target node's position. MOVE resets it to zero, MOVE_RANDOM_OFFSET replaces
     * it, and SET_X_OFFSET and SET_Z_OFFSET write one axis in place.
     */
    protected var targetOffset: Vector2 = Vector2(0f)
        private set

    /**
     * Recent world positions for the debug trace: one sample every 200 ms, at most 30, kept only
     * while traceLayer exists.
     */
    private val trail = ArrayList<Vector2>()

    /**
     * Looked up once by the name actor.name + "_trace". If no such child exists at first access,
     * the lazy value stays null for the rest of the script.
     */
    private val traceLayer: Polyline? by lazy {
        getContainer()?.getChildByNameOrNull(actor.name + "_trace") as? Polyline
    }

    /**
     * 1 makes the actor face opposite to direction, 2 makes it face direction, and any other value
     * fixes the facing at 2. updateDirection and isDirectionMatched both read it.
     */
    private var turnMode: Int = 2

    /**
     * Subtracted from the actor's world x/z in getWorldPos and added back whenever applyForce
     * writes a new position.
     */
    protected val offset: Vector2 = Vector2(0f)

    /**
     * Components x and z are horizontal and y is vertical. applyForce integrates it and addImpulse
     * adds to it.
     */
    protected var velocity: Vector3 = Vector3(0f)

    protected open var currentSpeed: Float = 100f

    protected var walkSpeed: Float = 100f

    protected var runSpeed: Float = 200f

    /**
     * Horizontal speed cap in applyForce. The cap applies only while the value is above 1.0001.
     */
    private var maxSpeed = 50f

    /**
     * In applyForce, the image-space speed factor blends between this value and turnSpeed
     * according to how vertical the on-screen motion is.
     */
    private var turnDistance: Float = 54.687496f

    private var turnSpeed: Float = 20f

    /**
     * Damping passed to applyForce while moving, idling and in START_WALK and STOP_WALK.
     */
    protected var maxAccel = 2f

    /**
     * Latest entry per Spine track 0..4, or null after a failed play. trackAnims holds the
     * requested (unresolved) name per track, with "" meaning the track was marked empty.
     */
    val tracks = arrayOfNulls<SpineTrackEntry>(5)

    val trackAnims = arrayOf("", "", "", "", "")

    /**
     * Each tick, the second entry's track time is copied from the first while the first is track
     * 0's current entry. Every setState clears the list.
     */
    protected val trackPairs = ArrayList<Pair<SpineTrackEntry, SpineTrackEntry>>()

    /**
     * Actors watched by updateApproaches; doFinish clears the list.
     */
    private val approaches = ArrayList<ApproachData>()

    /**
     * Transition clips between walk angles. computeSpeed scales these by speedScale * turnFactor
     * instead of speedScale alone.
     */
    protected val walkAnims = listOf(
        "walk/0_to_45", "walk/45_to_0", "walk/45_to_90", "walk/90_to_45",
        "walk/0_to_from_45", "walk/from_45_to_0", "walk/from_45_to_from_90", "walk/from_90_to_from_45"
    )

    // set when the walk animation itself shows the direction
    private var mirrored: Boolean = false

    /**
     * Seconds accumulated from doTick deltas since construction.
     */
    protected var time = 0f
        private set

    /**
     * Remaining milliseconds for IDLE and DELAY, set from the command argument.
     */
    protected var timer = 0L

    /**
     * Argument of the state most recently entered through setState.
     */
    protected var argument: Int = 0

    /**
     * Last command popped by tryNextCmd. The move branch of doTick reads the target node id from
     * here, not from argument.
     */
    protected lateinit var currentCmd: Pair<Int, Int>

    /**
     * Image-space distance short of the target at which a move counts as done, applied only while
     * more move commands are queued.
     */
    private var stopDistance = 0f

    /**
     * While true, startMoveTo refuses any move that would flip direction, so that command is
     * skipped. It is set by command 17 and cleared by commands 1 and 10.
     */
    private var disableTurns: Boolean = false

    private val randomOffsetRadius = 0f

    /**
     * Milliseconds since the last trail sample.
     */
    private var trailTimer = 0L

    /**
     * Together with DebugFlags.isDebug, turns on per-animation and per-route logging for this
     * script.
     */
    protected var debug: Boolean = false

    /**
     * Set in doStart from whether "walk/turn" exists. It selects the turning path in startMoveTo.
     */
    private var hasTurnAnim: Boolean = false

    /**
     * Set in doStart when "walk/45" or "walk/from_45" exists. It enables angle-based walk clips in
     * playWalk and startMoveTo.
     */
    private var hasDiagonalAnims: Boolean = false

    /**
     * Extra vertical force added by the next applyForce call, which then resets it to 0.
     */
    private var pendingLift = 0f

    /**
     * Cast on every access, so it throws if the landscape is another type.
     */
    val villageLandscape: VillageLandscape2
        get() = landscapeView.landscape as VillageLandscape2

    /**
     * Arguments passed as-is to attachSkeletonToSlot. obj is the attached skeleton, and a null obj
     * marks the entry for retry.
     */
    data class Attachment(
        var slot: String,
        var bone: String,
        val mass: Float,
        val scale: Float,
        val angBias: Float,
        val sx: Float,
        val sy: Float,
        val x: Float,
        val y: Float,
        val mixDuration: Float,
        val discardSlot: Boolean,
        var obj: SpineObject?
    )

    /**
     * dist is a radius in world x/z. isInside remembers whether the actor was inside on the
     * previous check, so onApproach fires once per entry. approachCount counts those entries.
     */
    data class ApproachData(
        val actorName: String,
        val dist: Float,
        var cachedActor: Actor? = null,
        var isInside: Boolean = false,
        var approachCount: Int = 0
    )

    /**
     * Fills the command queue when it runs empty.
     */
    abstract fun buildRoute()

    /**
     * Appends to the end of the queue. The result is ArrayList.add's, which is always true.
     */
    fun addCmd(type: Int, argument: Int = 0): Boolean {
        return commands.add(Pair(type, argument))
    }

    /**
     * Plays turnAnim once. When its listener reports event type 3, it updates facing and plays
     * getTurnAnim(walkAnim, front) reversed, then calls onComplete on that entry's type-3 event.
     * If the hook returns null, onComplete runs right away. Events of other types are ignored.
     */
    private fun playTurnThen(turnAnim: String, walkAnim: String, front: Boolean, onComplete: () -> Unit) {
        val e = playAnimation(0, turnAnim, false, false)
        e?.setTimeScale(getTimeScale())
        e?.setListener { _, type, _, _ ->
            if (type != 3) {
                return@setListener
            }
            val nextAnim = getTurnAnim(walkAnim, front)
            updateDirection()
            if (nextAnim == null) {
                onComplete()
                return@setListener
            }
            val reverseEntry = playAnimation(0, nextAnim, false, false, true)
            reverseEntry?.setListener { _, type2, _, _ ->
                if (type2 == 3) {
                    onComplete()
                }
            }
        }
    }

    protected open fun getTimeScale(): Float {
        return timeScale
    }

    /**
     * Sets facing from turnMode and calls onDirectionChanged only when useAnim is true and the
     * facing really changed. doStart passes false so the hook stays quiet at start.
     */
    protected fun updateDirection(useAnim: Boolean = true) {
        val last = actor.getDirection()
        when (turnMode) {
            1 -> actor.setDirection(Direction.opposite(direction))
            2 -> actor.setDirection(direction)
            else -> actor.setDirection(2)
        }
        if (useAnim && last != actor.getDirection()) {
            onDirectionChanged()
        }
    }

    /**
     * The base version ignores both arguments and always gives the mode's plain turn clip.
     */
    protected open fun getTurnAnim(walkAnim: String, front: Boolean): String? {
        return "$moveMode/turn"
    }

    /**
     * The name is prefixed with "village/" and played at volume 1 with the actor's stereo pan.
     */
    protected fun playSound(name: String) {
        villageScene.soundManager.playSound("village/$name", 1f, actor.getSoundPan())
    }

    /**
     * applyForce uses the negated result as the ground Y. The base returns 0, so the ground sits
     * at Y 0.
     */
    protected open fun getHeightAt(pos: Vector2): Float {
        return 0f
    }

    open fun onPrepare() {
    }

    protected open fun onApproach(data: ApproachData) {
    }

    protected open fun onDirectionChanged() {
    }

    protected open fun onReachNode(node: Int) {
    }

    /**
     * When this returns false, startMoveTo falls back to the plain "$moveMode/turn" clip.
     */
    protected open fun canUseTurnAnim(curMove: String, nextMove: String): Boolean {
        return true
    }

    protected fun addApproach(data: ApproachData) {
        approaches.add(data)
    }

    /**
     * With diagonal clips, the angle is acos(|dx|) converted to degrees, 0 for sideways and 90 for
     * straight up or down on screen. For example, delta (1, 1) normalizes to (0.707, 0.707),
     * giving 45 degrees with front true, and so "walk/45". If no clip fits, it tries
     * "walk_normal"/"walk_flip" by direction, then getDefaultAnim, and otherwise only logs a
     * warning.
     */
    private fun playWalk(delta: Vector2) {
        val defaultAnim = "$moveMode/default"
        var anim: String
        if (hasDiagonalAnims) {
            val dir = delta.normalized()
            val front = dir.data[1] > -0.1f
            anim = getWalkAnim(acos(abs(dir.data[0])) * 57.29578f, front)
            // getWalkAnim can return a missing name, so this falls back to the mode's default
            // clip.
            if (!skeletonObject.getState().hasAnimation(anim)) {
                anim = defaultAnim
            }
        } else {
            anim = defaultAnim
        }
        // When a transition clip exists between the current track-0 clip and the new one, the
        // transition plays once and the looping walk is queued behind it.
        if (skeletonObject.getState().hasAnimation(anim)) {
            val transitionAnim = getNextTransitionAnim(trackAnims[0], anim)
            if (transitionAnim != null && skeletonObject.getState().hasAnimation(transitionAnim)) {
                playAnimation(0, transitionAnim, false, false)
                playAnimation(0, anim, true, true)
            } else {
                playAnimation(0, anim, true, false)
            }
            updateDirection()
            mirrored = false
            return
        }
        // mirrored = true means the clip itself shows the facing. doTick then never zeroes the x
        // force for a facing mismatch, and this branch leaves the actor's facing untouched.
        val sideAnim = if (direction == 1) "walk_normal" else "walk_flip"
        if (skeletonObject.getState().hasAnimation(sideAnim)) {
            playAnimation(0, sideAnim)
            mirrored = true
            return
        }
        val fallbackAnim = getDefaultAnim()
        if (skeletonObject.getState().hasAnimation(fallbackAnim)) {
            playAnimation(0, fallbackAnim)
            updateDirection()
            mirrored = true
            return
        }
        Logger.warning(actor.name + ".setState() Can't find animation for walk (moveMode=" + moveMode + ")")
    }

    /**
     * Pushes along the facing sign from Direction.sign(direction) at the speed the current track-0
     * clip allows. Near-zero speed uses damping 6 instead of maxAccel so the actor brakes harder.
     * The predicate is checked after the force, and when it is true the script moves on to
     * THINKING.
     */
    protected fun moveUntil(dt: Float, predicate: () -> Boolean) {
        val sign = Direction.sign(direction)
        val speed = getSpeedForAnim()
        val damping = if (speed > 1e-8f) maxAccel else 6f
        applyForce(Vector2(speed * sign, 0f), damping, dt)
        if (predicate()) {
            setState(3)
        }
    }

    /**
     * Done when the track's entry is null, complete or has no animation name. onFinish then runs
     * once, just before the switch to THINKING. START_WALK and STOP_WALK use this with track 0.
     */
    protected fun simpleStateUpdateWaitTrack(trackIndex: Int, dt: Float, onFinish: () -> Unit = {}) {
        moveUntil(dt) {
            val entry = tracks[trackIndex]
            if (entry != null && !entry.isComplete() && entry.getAnimationName() != null) {
                false
            } else {
                onFinish()
                true
            }
        }
    }

    /**
     * Returns the existing entry, without restarting it, when the same resolved clip is requested
     * unqueued and is still running or loop is asked. This stops per-tick calls from resetting a
     * walk cycle. Otherwise it sets or queues the clip, applies mix and speed, records the name
     * and entry, and returns null with a warning if the state gives no entry.
     */
    protected open fun playAnimation(
        trackIndex: Int,
        name: String,
        loop: Boolean = true,
        queue: Boolean = false,
        reverse: Boolean = false,
        delay: Float = 0f
    ): SpineTrackEntry? {
        val resolvedAnim = resolveAnim(name)
        val currentAnim = resolveAnim(trackAnims[trackIndex])

        // reuse the running entry of the same animation
        if (resolvedAnim == currentAnim && !queue) {
            val track = tracks[trackIndex]
            if ((track != null && !track.isComplete()) || loop) {
                return tracks[trackIndex]
            }
        }

        // A track above 0 that is marked empty first gets an empty animation, so the new clip is
        // added behind it and mixes in from nothing rather than cutting in.
        val entry = if (trackIndex > 0 && trackAnims[trackIndex] == "") {
            skeletonObject.getState().setEmptyAnimation(trackIndex, 0f)
            skeletonObject.getState().addAnimation(trackIndex, resolvedAnim, loop, delay)
        } else if (queue) {
            skeletonObject.getState().addAnimation(trackIndex, resolvedAnim, loop, delay)
        } else {
            skeletonObject.getState().setAnimation(trackIndex, resolvedAnim, loop)
        }
        if (entry.isNull()) {
            trackAnims[trackIndex] = ""
            tracks[trackIndex] = null
            val errorMsg = "===" + actor.name + ": No such animation \"" + resolvedAnim + "\" track:" + trackIndex
            Logger.warning(if (skeletonObject.getState().isNull()) "$errorMsg (state.isNull=true)" else errorMsg)
            return null
        }

        // Computed before trackAnims is updated, so the old clip name is passed as cur. The speed
        // is getTimeScale times computeSpeed.
        val mixDuration = getTransitionTime(trackAnims[trackIndex], name)
        val speed = getTimeScale() * computeSpeed(trackIndex, name)
        entry.setMixDuration(mixDuration)
        entry.setTimeScale(speed)
        if (reverse) {
            entry.setReverse(true)
            // update(0) applies the new entry's pose at once. The reversed case gets an extra
            // call.
            skeletonObject.update(0f)
        }
        skeletonObject.update(0f)

        if (DebugFlags.isDebug && debug) {
            val trackDuration = entry.getTrackDuration()
            var msg = "===  " + actor.name + ": tr" + trackIndex + ": \"" + currentAnim + "\" > \"" + resolvedAnim +
                    "\" mix=" + mixDuration + " loop=" + loop + " dur=" + trackDuration
            if (speed != 1f) {
                msg = "$msg speed=$speed"
            }
            if (queue) {
                msg = "$msg queue"
            }
            if (reverse) {
                msg = "$msg reverse"
            }
            Logger.info(if (queue && delay > 1e-6f) "$msg delay=$delay" else msg)
            // Logged when the same name was requested but not reused, to show which part of the
            // reuse test failed.
            if (name == trackAnims[trackIndex]) {
                val track = tracks[trackIndex]
                Logger.info(
                    "===  " + actor.name + ": condition to reuse: " + !queue + " && (" +
                            (track != null && !track.isComplete()) + " || " + loop + ")"
                )
            }
        }

        // The unresolved name is stored. Later comparisons resolve both sides again.
        trackAnims[trackIndex] = name
        tracks[trackIndex] = entry
        return entry
    }

    /**
     * Returns the animation that leads from [cur] to [next], or null if none is needed.
     */
    protected open fun getNextTransitionAnim(cur: String, next: String): String? {
        // These four clips count as facing straight (0 degrees). For example, cur "walk/default"
        // and next "walk/45" give "walk/0_to_45". Pairs not listed, including same-angle ones,
        // give null, and callers still check hasAnimation before playing the result.
        val straightAnims = listOf("walk/turn", "walk/start", "walk/stop", "walk/default")
        var result: String? = null
        if (straightAnims.contains(cur)) {
            when (next) {
                "walk/from_45" -> result = "walk/0_to_from_45"
                "walk/from_90" -> result = "walk/0_to_from_90"
                "walk/45" -> result = "walk/0_to_45"
                "walk/90" -> result = "walk/0_to_90"
            }
        } else if (cur == "walk/45") {
            if (straightAnims.contains(next)) {
                result = "walk/45_to_0"
            } else if (next == "walk/90") {
                result = "walk/45_to_90"
            }
        } else if (cur == "walk/from_45") {
            if (straightAnims.contains(next)) {
                result = "walk/from_45_to_0"
            } else if (next == "walk/from_90") {
                result = "walk/from_45_to_from_90"
            }
        } else if (cur == "walk/90") {
            if (straightAnims.contains(next)) {
                result = "walk/90_to_0"
            } else if (next == "walk/45") {
                result = "walk/90_to_45"
            }
        } else if (cur == "walk/from_90") {
            if (straightAnims.contains(next)) {
                result = "walk/from_90_to_0"
            } else if (next == "walk/from_45") {
                result = "walk/from_90_to_from_45"
            }
        }
        return result
    }

    /**
     * Maps a requested name to the clip actually played. It is the identity here, and subclasses
     * can substitute variants.
     */
    protected open fun resolveAnim(name: String): String {
        return name
    }

    /**
     * Mix seconds between clips; 0 means an immediate switch.
     */
    protected open fun getTransitionTime(cur: String, next: String): Float {
        return 0f
    }

    /**
     * For example, with speedScale 1.5 and turnFactor 1, "walk/45_to_90" and track-0 "walk/45"
     * both play at 1.5, while "walk/45" on track 1 or "run/default" play at 1.
     */
    protected open fun computeSpeed(trackIndex: Int, name: String): Float {
        return if (walkAnims.contains(name)) {
            speedScale * turnFactor
        } else if (name.startsWith("walk/") && trackIndex == 0) {
            speedScale
        } else {
            1f
        }
    }

    /**
     * Does nothing if the track is already marked empty. Otherwise it mixes the track out over
     * mixDuration and marks it empty, so the next playAnimation on a track above 0 starts from an
     * empty clip.
     */
    protected fun stopAnimation(trackIndex: Int, mixDuration: Float = 0f) {
        if (trackAnims[trackIndex] == "") {
            return
        }
        skeletonObject.getState().setEmptyAnimation(trackIndex, mixDuration)
        if (DebugFlags.isDebug && debug) {
            Logger.info("===  " + actor.name + ": tr" + trackIndex + ": \"" + trackAnims[trackIndex] + "\" > \"\" mix=" + mixDuration)
        }
        trackAnims[trackIndex] = ""
    }

    /**
     * The mode name itself, such as "walk", used as the last fallback walk clip.
     */
    protected open fun getDefaultAnim(): String {
        return moveMode
    }

    /**
     * Reads the clip actually current on track 0, not the requested name. "/turn" clips and
     * unknown ones give 0, so the actor stands still while turning or idling. Walk clips give
     * walkSpeed * speedScale (100 * 1.2 = 120); run clips give runSpeed, unscaled.
     */
    protected open fun getSpeedForAnim(): Float {
        val current = skeletonObject.getState().getCurrent(0)
        if (current != null) {
            val animationName = current.getAnimationName()
            if (animationName != null && !animationName.endsWith("/turn")) {
                if (animationName.startsWith("walk") || animationName == getDefaultAnim()) {
                    return walkSpeed * speedScale
                }
                if (animationName.startsWith("run")) {
                    return runSpeed
                }
            }
        }
        return 0f
    }

    /**
     * Speed perpendicular to the path, signed by direction in doTick. The base gives 0.
     */
    protected open fun getSideSpeed(): Float {
        return 0f
    }

    /**
     * Whether the actor already faces the way the turn mode requires.
     */
    private fun isDirectionMatched(): Boolean {
        return when (turnMode) {
            1 -> actor.getDirection() == Direction.opposite(direction)
            2 -> actor.getDirection() == direction
            else -> true
        }
    }

    /**
     * The checks run in order and the first match wins. For example, "walk/45_to_90" contains
     * "/45" and gives 45, "walk/90_to_45" gives 45 through "_to_45", and "walk/0_to_from_45" gives
     * -45.
     */
    protected fun getAnimAngle(anim: String): Int {
        if (anim.contains("/45") || anim.contains("_to_45")) {
            return 45
        }
        if (anim.contains("/90") || anim.contains("_to_90")) {
            return 90
        }
        if (anim.contains("/from_45") || anim.contains("_to_from_45")) {
            return -45
        }
        if (anim.contains("/from_90") || anim.contains("_to_from_90")) {
            return -90
        }
        return 0
    }

    /**
     * The angle is in degrees from horizontal. Below 20 gives default, below 60 gives the 45 clip,
     * and anything else gives the 90 clip, with "from_" variants when not front (angle 30, not
     * front gives "walk/from_45"). Other modes always get default. A missing clip only logs a
     * warning; the name is still returned.
     */
    protected open fun getWalkAnim(angle: Float, front: Boolean): String {
        val anim = if (moveMode == "walk") {
            if (front) {
                if (angle < 20f) {
                    "$moveMode/default"
                } else if (angle < 60f) {
                    "$moveMode/45"
                } else {
                    "$moveMode/90"
                }
            } else if (angle < 20f) {
                "$moveMode/default"
            } else if (angle < 60f) {
                "$moveMode/from_45"
            } else {
                "$moveMode/from_90"
            }
        } else {
            "$moveMode/default"
        }

        if (!skeletonObject.getState().hasAnimation(anim)) {
            Logger.warning("=== " + actor.name + ": can't find : \"" + anim + "\". Animation can look weird")
        }

        return anim
    }

    // state 3 (THINKING) takes the next queued command
    protected open fun setState(state: Int, arg: Int = 0) {
        // The old state is kept so THINKING can pass it on to runCmd.
        val prevState = cmdType
        cmdType = state
        argument = arg
        trackPairs.clear()

        when (cmdType) {
            // MOVE clears disableTurns and the offset. When startMoveTo refuses, the script
            // re-enters THINKING and takes the next command in the same call.
            1 -> {
                disableTurns = false
                targetOffset = Vector2(0f)
                if (!startMoveTo(arg)) {
                    setState(3)
                }
            }
            // IDLE waits arg milliseconds on the first idle clip that exists out of three
            // candidate names, entered through a transition clip when one exists.
            2 -> {
                skeletonObject.setAlpha(1f)
                timer = arg.toLong()
                for (anim in listOf("$moveMode/idle", "idle/default", "idle")) {
                    if (skeletonObject.getState().hasAnimation(anim)) {
                        val transitionAnim = getNextTransitionAnim(trackAnims[0], anim)
                        if (transitionAnim != null && skeletonObject.getState().hasAnimation(transitionAnim)) {
                            playAnimation(0, transitionAnim, false, false)
                            playAnimation(0, anim, true, true)
                        } else {
                            playAnimation(0, anim, true, false)
                        }
                        return
                    }
                }
                Logger.warning(actor.name + ".setState() Can't find animation for idle")
            }
            3 -> tryNextCmd(prevState)
            // DELAY only sets the timer; doTick counts it down with no force and no animation
            // change.
            4 -> timer = arg.toLong()
            5 -> {
                skeletonObject.setAlpha(0f)
                finish()
            }
            // Plays once. doTick keeps the actor moving until the clip finishes.
            6 -> playAnimation(0, "$moveMode/start", false)
            // Uses the first of four stop names that exists. Without a transition, arg 0 queues
            // the stop behind the current clip and any other arg cuts to it.
            7 -> {
                for (anim in listOf(
                    "$moveMode/stop", "$moveMode/${moveMode}_stop",
                    "$moveMode/end", "$moveMode/${moveMode}_finish"
                )) {
                    if (skeletonObject.getState().hasAnimation(anim)) {
                        val transitionAnim = getNextTransitionAnim(trackAnims[0], anim)
                        if (transitionAnim != null && skeletonObject.getState().hasAnimation(transitionAnim)) {
                            playAnimation(0, transitionAnim, false, false)
                            playAnimation(0, anim, false, true)
                        } else {
                            playAnimation(0, anim, false, arg == 0)
                        }
                        return
                    }
                }
                Logger.warning(actor.name + ".setState() Can't find animation to stop walking")
            }
            // Mode switches, offsets, route insertions and command 17 take no time. Each re-enters
            // THINKING at once, so a run of them is handled inside one call through nested
            // setState calls.
            8 -> {
                skeletonObject.setAlpha(1f)
                setWalk()
                setState(3)
            }
            9 -> {
                skeletonObject.setAlpha(1f)
                switchToRun()
                setState(3)
            }
            10 -> {
                disableTurns = false
                targetOffset = Vector2.random(randomOffsetRadius)
                if (!startMoveTo(arg)) {
                    setState(3)
                }
            }
            // MOVE_OFFSET keeps the current targetOffset and disableTurns, which earlier
            // SET_X_OFFSET and SET_Z_OFFSET commands may have set.
            11 -> {
                if (!startMoveTo(arg)) {
                    setState(3)
                }
            }
            12 -> {
                // Offsets arrive as Int arguments, so only whole units are set.
                targetOffset.data[0] = arg.toFloat()
                setState(3)
            }
            13 -> {
                targetOffset.data[1] = arg.toFloat()
                setState(3)
            }
            // Commands 14, 15 and 16 insert the route at the front of the queue, so THINKING
            // starts it at once. 14 uses plain moves, 15 offsets only the final move, and 16
            // offsets every move.
            14 -> {
                addRouteToNode(arg, 1, 1, true)
                setState(3)
            }
            15 -> {
                addRouteToNode(arg, 1, 11, true)
                setState(3)
            }
            16 -> {
                addRouteToNode(arg, 11, 11, true)
                setState(3)
            }
            17 -> {
                disableTurns = arg != 0
                setState(3)
            }
        }
    }

    /**
     * If the queue is still empty after buildRoute, the script stays in THINKING. doTick has no
     * branch for state 3, so it waits until setState is called again.
     */
    private fun tryNextCmd(prevState: Int) {
        if (commands.isEmpty()) {
            buildRoute()
            if (commands.isEmpty()) {
                return
            }
        }
        currentCmd = commands[0]
        commands.removeAt(0)
        runCmd(currentCmd, prevState)
    }

    /**
     * Restores the pre-THINKING state first, so the nested setState records that state as its
     * prevState.
     */
    private fun runCmd(cmd: Pair<Int, Int>, prevState: Int) {
        cmdType = prevState
        setState(cmd.first, cmd.second)
    }

    /**
     * Records lastPos, which doTick uses to measure progress, and aims at the node plus
     * targetOffset. The direction comes from the sign of the image-space delta. It returns false
     * only when disableTurns blocks a flip; every other path starts an animation and returns true.
     */
    protected open fun startMoveTo(node: Int): Boolean {
        skeletonObject.setAlpha(1f)
        lastPos = getWorldPos()
        val target = routes.getNode(node).position.plus(targetOffset)
        val delta = getDeltaImage(lastPos, target)
        val dir = delta.normalized()
        val front = dir.data[1] > -0.1f
        val newDirection = if (delta.data[0] > 0f) 2 else 1
        val turn = newDirection != direction
        if (disableTurns && turn) {
            return false
        }
        if (hasTurnAnim && turn) {
            direction = newDirection
            // The turn clip is chosen from the clip now on track 0. If it is missing, the actor
            // flips straight into walking.
            val turnAnim = getTurnAnim(trackAnims[0], front)
            if (turnAnim == null || !skeletonObject.getState().hasAnimation(turnAnim)) {
                playWalk(delta)
                return true
            }
            val walkAnim = getWalkAnim(acos(abs(dir.data[0])) * 57.29578f, front)
            val anim = if (!canUseTurnAnim(trackAnims[0], walkAnim)) "$moveMode/turn" else turnAnim
            // With diagonal clips and a non-plain turn, the turn plays and is then reversed
            // through playTurnThen, and the looping angled walk is queued after it.
            if (hasDiagonalAnims && !anim.endsWith("turn")) {
                playTurnThen(anim, walkAnim, front) {
                    playAnimation(0, walkAnim, true, true)
                }
                return true
            }
            val transitionAnim = getNextTransitionAnim(trackAnims[0], anim)
            // When a transition is used, the entry returned is the queued turn clip, so the
            // listener below waits for the turn itself.
            val entry = if (transitionAnim != null && skeletonObject.getState().hasAnimation(transitionAnim)) {
                playAnimation(0, transitionAnim, false, false)
                playAnimation(0, anim, false, true)
            } else {
                playAnimation(0, anim, false, false)
            }
            entry?.setListener { _, type, _, _ ->
                if (type == 3) {
                    // delta was measured when the move started, and that same delta is reused here
                    // when the turn ends.
                    playWalk(delta)
                }
            }
        } else {
            direction = newDirection
            playWalk(delta)
        }
        return true
    }

    /**
     * The ground projector gives depth from the image row, then world x and y at that depth.
     * Callers take x and z.
     */
    fun imageToWorld(posIS: Vector2): Vector3 {
        val z = landscapeView.groundProjector.zAtImageY(posIS.data[1])
        return Vector3(
            landscapeView.groundProjector.worldXAt(posIS.data[0], z),
            landscapeView.groundProjector.worldYAt(posIS.data[1], z),
            z
        )
    }

    /**
     * World z is returned as the second component. Positions passed around here are (x, z) pairs.
     */
    fun getWorldPos(): Vector2 {
        return Vector2(actor.getWorldX(), actor.getWorldZ()).minus(offset)
    }

    /**
     * Depths below 1e-6 are clamped by writing into the caller's vector before projecting the
     * ground point (x, 0, z).
     */
    fun toImageSpace(posWS: Vector2): Vector2 {
        if (posWS.data[1] < 1e-6f) {
            Logger.warning(actor.name + ".toImageSpace() z is too small: " + posWS.data[1] + ". worldZ=" + actor.getWorldZ())
            posWS.data[1] = 1e-6f
        }
        return landscapeView.groundProjector.project(Vector3(posWS.data[0], 0f, posWS.data[1]))
    }

    protected fun getDeltaImage(srcWS: Vector2, dstWS: Vector2): Vector2 {
        return toImageSpace(dstWS).minus(toImageSpace(srcWS))
    }

    /**
     * Adds impulse / mass to the horizontal velocity. For example, impulse (10, 0) with mass 2
     * adds 5 to v.x.
     */
    protected fun addImpulse(impulse: Vector2, mass: Float) {
        velocity.data[0] += impulse.data[0] / mass
        velocity.data[2] += impulse.data[1] / mass
    }

    /**
     * Maps (x, z) to (x, 0, z), with no vertical force.
     */
    protected fun applyForce(force: Vector2, damping: Float, deltaTime: Float) {
        applyForce(Vector3(force.data[0], 0f, force.data[1]), damping, deltaTime)
    }

    /**
     * Integrates one step as velocity += (force + lift - 0.9 * damping * velocity) * step. For
     * example, with v.x 100, damping 2, force.x 200 and step 0.05, the drag is 180, the
     * acceleration is 20 and v.x becomes 101, then the horizontal velocity is capped at
     * maxSpeed. Position then uses the average of the old and new velocity.
     */
    protected fun applyForce(force: Vector3, damping: Float, deltaTime: Float) {
        check(!deltaTime.isInfinite() && !deltaTime.isNaN())
        // Steps are capped at 0.1 s, so one long frame cannot move the actor far past its target.
        val step = min(deltaTime, 0.1f)
        val pos = Vector2(actor.getWorldX(), actor.getWorldZ()).minus(offset)
        // Y is clamped from above at the ground, so the constant +200 on Y always pulls toward the
        // ground.
        val lift = Vector3(0f, pendingLift + 200f, 0f)
        pendingLift = 0f
        check(force.isFinite())

        // The old vector object is kept: velocity is replaced by a new Vector3 below, so this
        // still holds the pre-step values for averaging.
        val prevVelocity = velocity
        val total = Vector3(force.data[0] + lift.data[0], force.data[1] + lift.data[1], force.data[2] + lift.data[2])
        val damped = Vector3(velocity.data[0] * damping, velocity.data[1] * damping, velocity.data[2] * damping)
        val drag = Vector3(damped.data[0] * 0.9f, damped.data[1] * 0.9f, damped.data[2] * 0.9f)
        val accel = Vector3(total.data[0] - drag.data[0], total.data[1] - drag.data[1], total.data[2] - drag.data[2])
        val dv = Vector3(accel.data[0] * step, accel.data[1] * step, accel.data[2] * step)
        velocity = Vector3(velocity.data[0] + dv.data[0], velocity.data[1] + dv.data[1], velocity.data[2] + dv.data[2])
        // A maxSpeed of 1.0001 or less turns the horizontal cap off. The vertical component is
        // never capped.
        if (maxSpeed > 1.0001f) {
            val capped = Vector2(velocity.data[0], velocity.data[2]).limitLength(maxSpeed)
            velocity.data[0] = capped.data[0]
            velocity.data[2] = capped.data[1]
        }
        val sum = Vector3(
            prevVelocity.data[0] + velocity.data[0],
            prevVelocity.data[1] + velocity.data[1],
            prevVelocity.data[2] + velocity.data[2]
        )
        val avgVelocity = Vector3(sum.data[0] * 0.5f, sum.data[1] * 0.5f, sum.data[2] * 0.5f)
        check(velocity.isFinite())

        // Landing sets Y to the ground and zeroes vertical speed in both the new and averaged
        // velocity, so falling speed does not carry into the step size below.
        val groundY = -getHeightAt(getWorldPos())
        actor.setWorldY(actor.getWorldY() + avgVelocity.data[1] * step)
        if (actor.getWorldY() >= groundY) {
            actor.setWorldY(groundY)
            velocity.data[1] = 0f
            avgVelocity.data[1] = 0f
        }
        val worldY = actor.getWorldY()
        check(!worldY.isInfinite() && !worldY.isNaN())

        // Positions with x above 10000 get vertical movement only.
        if (pos.data[0] > 10000f) {
            return
        }
        val horizontal = Vector2(avgVelocity.data[0], avgVelocity.data[2])
        if (horizontal.data[0] * horizontal.data[0] + horizontal.data[1] * horizontal.data[1] <= 1e-6f) {
            return
        }
        // move in image space so the walking speed looks the same at any depth
        val nextPos = pos.plus(Vector2(avgVelocity.data[0], avgVelocity.data[2]).times(step))
        // The world step is projected only to find its on-screen direction, which is then
        // normalized. The step length is rebuilt below.
        val posIS = toImageSpace(pos)
        val deltaIS = toImageSpace(nextPos).minus(posIS)
        if (deltaIS.data[0] * deltaIS.data[0] + deltaIS.data[1] * deltaIS.data[1] <= 1e-6f) {
            return
        }
        deltaIS.normalize()
        check(posIS.isFinite())
        check(deltaIS.isFinite())
        // 0 when the on-screen motion is horizontal and 1 when it is vertical. It feeds smoothStep
        // to blend turnDistance toward turnSpeed.
        val angleFactor = acos(abs(deltaIS.data[0])) * 2f / PI.toFloat()
        val blend = MathUtil.smoothStep(angleFactor, 0f, 0.5f)
        // Speed in image pixels: the blended factor times the projector scale at this depth, times
        // the full 3D averaged speed, times the time scale.
        val imageSpeed = (turnDistance + (turnSpeed - turnDistance) * blend) *
                landscapeView.groundProjector.scaleAt(pos.data[1]) * avgVelocity.length() * getTimeScale()
        check(!imageSpeed.isInfinite() && !imageSpeed.isNaN())
        // Steps in image space, converts back to the ground, keeps x and z, and re-applies offset.
        val world = imageToWorld(posIS.plus(deltaIS.times(step).times(imageSpeed)))
        val newPos = Vector2(world.data[0], world.data[2]).plus(offset)
        actor.setWorldX(newPos.data[0])
        actor.setWorldZ(newPos.data[1])
        val worldX = actor.getWorldX()
        check(!worldX.isInfinite() && !worldX.isNaN())
        val worldZ = actor.getWorldZ()
        check(!worldZ.isInfinite() && !worldZ.isNaN())
    }

    /**
     * Checks only queued commands, not the one now running.
     */
    fun hasCmd(type: Int): Boolean {
        return commands.any { it.first == type }
    }

    /**
     * True only between commands with nothing queued. buildRoute has not yet been asked to refill
     * the queue at that point.
     */
    fun isIdle(): Boolean {
        return commands.isEmpty() && cmdType == 3
    }

    /**
     * True only while a MOVE (code 1) runs in run mode. Codes 10 and 11 do not count.
     */
    fun isRunning(): Boolean {
        return cmdType == 1 && moveMode == "run"
    }

    /**
     * Readable names for state codes in logs. Unknown codes print as numbers.
     */
    open fun getCmdName(v: Int): String {
        return when (v) {
            1 -> "MOVE"
            2 -> "IDLE"
            3 -> "THINKING"
            4 -> "DELAY"
            5 -> "END"
            6 -> "START_WALK"
            7 -> "STOP_WALK"
            8 -> "SET_MODE_WALK"
            9 -> "SET_MODE_RUN"
            10 -> "MOVE_RANDOM_OFFSET"
            11 -> "MOVE_OFFSET"
            12 -> "SET_X_OFFSET"
            13 -> "SET_Z_OFFSET"
            14 -> "ROUTE_TO_NODE"
            15 -> "ROUTE_TO_NODE_OFFSET_LAST"
            16 -> "ROUTE_TO_NODE_OFFSET_ALL"
            17 -> "SET_DISABLE_TURNS"
            else -> v.toString()
        }
    }

    /**
     * Returns 0..1
     */
    fun getProgress(): Float {
        // Ratio of track time to duration for the clip on track 0; an empty track gives 0.
        val current = skeletonObject.getState().getCurrent(0) ?: return 0f
        return current.getTrackTime() / current.getTrackDuration()
    }

    /**
     * The default predicate empties the whole queue. The state already running is not affected.
     */
    fun removeCmd(predicate: (Pair<Int, Int>) -> Boolean = { true }): Boolean {
        return commands.removeAll(predicate)
    }

    protected fun setTurnSpeed(v: Float) {
        turnSpeed = v
    }

    /**
     * Takes effect at the next updateDirection or isDirectionMatched call.
     */
    protected fun setTurnMode(v: Int) {
        turnMode = v
    }

    protected fun setTurnDistance(v: Float) {
        turnDistance = v
    }

    protected fun setMaxSpeed(v: Float) {
        maxSpeed = v
    }

    /**
     * Measured in image-space units, like the distances in doTick's move branch.
     */
    protected fun setStopDistance(v: Float) {
        stopDistance = v
    }

    /**
     * Changes the prefix for later animation names. Clips already playing continue until the next
     * play call.
     */
    protected fun setWalk() {
        moveMode = "walk"
        currentSpeed = walkSpeed
    }

    protected fun switchToRun() {
        moveMode = "run"
        currentSpeed = runSpeed
    }

    /**
     * Null once the scene is disposed. Callers treat that the same as an actor not yet found.
     */
    protected fun getContainer(): DisplayObjectContainer? {
        return if (villageScene.isDisposed) null else villageScene.container
    }

    /**
     * Replaces any earlier entry for the same actor and tries to attach at once. If the actor or
     * its texture is not ready, doTick retries every tick.
     */
    fun addAttachment(
        slot: String,
        bone: String,
        mass: Float,
        scale: Float,
        angBias: Float,
        sx: Float,
        sy: Float,
        x: Float,
        y: Float,
        mixDuration: Float,
        discardSlot: Boolean,
        actorName: String
    ) {
        attachments[actorName] = Attachment(slot, bone, mass, scale, angBias, sx, sy, x, y, mixDuration, discardSlot, null)
        updateAttachments()
    }

    /**
     * Detaches by slot and forgets the entry.
     */
    fun removeAttachment(actorName: String, slot: String) {
        skeletonObject.removeSkeletonFromSlot(slot)
        attachments.remove(actorName)
    }

    // attaches skeletons of actors that have become available
    private fun updateAttachments() {
        for ((key, attachment) in attachments) {
            // Only entries not yet attached are retried.
            if (attachment.obj == null) {
                val creature = getContainer()?.getChildByNameOrNull(key) as? SkeletonActor ?: continue
                // The body must be a SpineBodyController, or the cast throws.
                val obj = (creature.body as SpineBodyController).spineObject
                // Waits until the other skeleton has a texture before attaching it.
                if (obj.getTexture() != null) {
                    skeletonObject.attachSkeletonToSlot(
                        attachment.slot, attachment.bone, attachment.mass, attachment.scale,
                        attachment.angBias, attachment.sx, attachment.sy, attachment.x, attachment.y,
                        attachment.mixDuration, attachment.discardSlot, obj
                    )
                    attachment.obj = obj
                }
            }
        }
    }

    /**
     * Actors are looked up by name until found, then cached. Distance is compared squared on x/z:
     * with dist 50, offset (30, 40) gives 2500, which is <= 2500, so it counts as inside.
     * approachCount increases after onApproach, so the first callback sees 0.
     */
    private fun updateApproaches() {
        for (data in approaches) {
            if (data.cachedActor == null) {
                data.cachedActor = getContainer()?.getChildByNameOrNull(data.actorName, true) as? Actor
            }
            val other = data.cachedActor ?: continue
            val d = Vector2(other.getWorldX(), other.getWorldZ()).minus(getWorldPos())
            if (d.data[0] * d.data[0] + d.data[1] * d.data[1] <= data.dist * data.dist) {
                if (!data.isInside) {
                    data.isInside = true
                    onApproach(data)
                    data.approachCount++
                }
                continue
            }
            data.isInside = false
        }
    }

    /**
     * findRoute's first node is taken as the start and skipped. Every later node becomes a MOVE at
     * the end of the queue, and the full route length is returned.
     */
    protected fun addRouteSegments(from: Int, to: Int): Int {
        val segments = routes.findRoute(from, to)
        for (i in 1 until segments.size) {
            addCmd(1, segments[i])
        }
        if (DebugFlags.isDebug && debug) {
            Logger.info("===" + actor.name + ".addRouteToNode(" + from + "," + to + ") size:" + segments.size)
            for (i in 1 until segments.size) {
                Logger.info("===    " + i + ") " + segments[i])
            }
        }
        return segments.size
    }

    /**
     * Offsets apply only when either command is 11, and are written as whole-unit
     * SET_X_OFFSET/SET_Z_OFFSET commands before each offset move. Returns the found route's
     * length: 0 when there is no nearest edge or no path.
     */
    protected fun addRouteToNode(node: Int, moveCmd: Int = 1, lastMoveCmd: Int = 1, insertFirst: Boolean = false): Int {
        var routeOffset = Vector2(0f)
        if (lastMoveCmd == 11 || moveCmd == 11) {
            routeOffset = targetOffset
        }
        val edge = routes.findNearestEdge(getWorldPos()) ?: return 0
        val target = routes.getNode(node).position.plus(routeOffset)
        val toTarget = getWorldPos().minus(target)
        val dotStart = getWorldPos().minus(routes.getNode(edge.start).position).dot(toTarget)
        val dotEnd = getWorldPos().minus(routes.getNode(edge.end).position).dot(toTarget)
        val toStart = getWorldPos().minus(routes.getNode(edge.start).position)
        val startDist2 = toStart.data[0] * toStart.data[0] + toStart.data[1] * toStart.data[1]
        val toEnd = getWorldPos().minus(routes.getNode(edge.end).position)
        val endDist2 = toEnd.data[0] * toEnd.data[0] + toEnd.data[1] * toEnd.data[1]

        // pick the edge end to start the route from
        val startNode = if (startDist2 <= 100f) {
            edge.start
        } else if (endDist2 <= 100f) {
            edge.end
        } else if (sign(dotStart) != sign(dotEnd)) {
            if (sign(dotStart) > 0f) edge.start else edge.end
        } else {
            val targetToStart = target.minus(routes.getNode(edge.start).position)
            val targetStartDist2 = targetToStart.data[0] * targetToStart.data[0] + targetToStart.data[1] * targetToStart.data[1]
            val targetToEnd = target.minus(routes.getNode(edge.end).position)
            if (targetStartDist2 < targetToEnd.data[0] * targetToEnd.data[0] + targetToEnd.data[1] * targetToEnd.data[1]) {
                edge.start
            } else {
                edge.end
            }
        }

        val route = routes.findRoute(startNode, node)
        val newCmds = ArrayList<Pair<Int, Int>>()
        if (route.isNotEmpty()) {
            val toFirst = getWorldPos().minus(routes.getNode(route[0]).position)
            // skip the first node when already standing on it
            val first = if (sqrt(toFirst.data[0] * toFirst.data[0] + toFirst.data[1] * toFirst.data[1]) > 10f) 0 else 1
            // For example, route [4,7,9] with moveCmd 1 and lastMoveCmd 11 yields (1,4), (1,7),
            // (12,x), (13,z), (11,9).
            for (i in first until route.size - 1) {
                if (moveCmd == 11) {
                    newCmds.add(Pair(12, routeOffset.data[0].toInt()))
                    newCmds.add(Pair(13, routeOffset.data[1].toInt()))
                }
                newCmds.add(Pair(moveCmd, route[i]))
            }
            if (lastMoveCmd == 11) {
                newCmds.add(Pair(12, routeOffset.data[0].toInt()))
                newCmds.add(Pair(13, routeOffset.data[1].toInt()))
            }
            newCmds.add(Pair(lastMoveCmd, route.last()))
            if (DebugFlags.isDebug && debug) {
                Logger.info("===" + actor.name + ".addRouteToNode(" + startNode + "->" + node + ") size:" + route.size)
                for (i in first until route.size) {
                    Logger.info("===    " + i + ") " + route[i])
                }
            }
        } else if (sqrt(toTarget.data[0] * toTarget.data[0] + toTarget.data[1] * toTarget.data[1]) > 10f) {
            if (lastMoveCmd == 11) {
                newCmds.add(Pair(12, routeOffset.data[0].toInt()))
                newCmds.add(Pair(13, routeOffset.data[1].toInt()))
            }
            newCmds.add(Pair(lastMoveCmd, node))
            if (DebugFlags.isDebug && debug) {
                Logger.info("===" + actor.name + ".addRouteToNode(" + node + ") size:" + route.size)
                Logger.info("===    0) " + node)
            }
        }
        // Setting insertFirst puts the route ahead of anything already queued, as route commands
        // require.
        if (insertFirst) {
            commands.addAll(0, newCmds)
        } else {
            commands.addAll(newCmds)
        }
        return route.size
    }

    /**
     * Announces "disappear" before the base finish. It then hides the actor and drops approach
     * watches and the trace.
     */
    override fun doFinish() {
        if (DebugFlags.isDebug || DebugFlags.isVerbose) {
            Logger.info("finish script: " + this::class.simpleName)
        }
        ScriptMonitor.dispatch(ScriptMonitor.Event("disappear", this))
        super.doFinish()
        actor.setVisible(false)
        approaches.clear()
        traceLayer?.clear()
    }

    override fun doStart() {
        if (DebugFlags.isDebug || DebugFlags.isVerbose) {
            Logger.info("run script: " + this::class.simpleName)
        }
        super.doStart()
        // Runs before the skeleton reset below, so any tracks set here are cleared by clearTracks.
        onPrepare()
        skeletonObject.setPlaying(true)
        skeletonObject.setUseCulling(true)
        skeletonObject.getState().clearTracks()
        skeletonObject.getState().setEmptyAnimations(0f)
        skeletonObject.getSkeleton().setToSetupPose()
        actor.vx = 0f
        actor.setVisible(true)
        actor.setZOrderUpdateEnabled(true)
        updateDirection(false)
        // Both flags must be set before the first command is dispatched, because startMoveTo and
        // playWalk read them.
        hasTurnAnim = skeletonObject.getState().hasAnimation("walk/turn")
        hasDiagonalAnims = skeletonObject.getState().hasAnimation("walk/45") ||
                skeletonObject.getState().hasAnimation("walk/from_45")
        setState(3)
        ScriptMonitor.dispatch(ScriptMonitor.Event("appear", this))
    }

    /**
     * delta is in milliseconds and dt in seconds.
     */
    override fun doTick(delta: Long) {
        updateAttachments()
        val dt = delta / 1000f
        time += dt
        when (cmdType) {
            2 -> {
                // Idling still integrates with zero force, so leftover velocity decays and the
                // ground pull still applies.
                applyForce(Vector3(0f), maxAccel, dt)
                // At most 50 ms is counted per tick, so long frames stretch timed waits: a 120 ms
                // frame removes only 50.
                timer -= min(50L, delta)
                if (timer <= 0L) {
                    setState(3)
                }
            }
            4 -> {
                timer -= min(50L, delta)
                if (timer <= 0L) {
                    setState(3)
                }
            }
            6, 7 -> simpleStateUpdateWaitTrack(0, dt)
            // Progress is the image-space distance traveled along the line to the target, divided
            // by the remaining length less stopAt. With distIS 100 and stopAt 20, the move ends
            // after 80. stopAt is 0 when no further move is queued, so the final node is reached
            // exactly. A target on lastPos ends at once.
            1, 10, 11 -> {
                val pos = getWorldPos()
                val target = routes.getNode(currentCmd.second).position.plus(targetOffset)
                val toTargetIS = toImageSpace(target).minus(toImageSpace(lastPos))
                val traveledIS = toImageSpace(pos).minus(toImageSpace(lastPos))
                val distIS = sqrt(toTargetIS.data[0] * toTargetIS.data[0] + toTargetIS.data[1] * toTargetIS.data[1])
                val stopAt = if (!hasCmd(1) && !hasCmd(10) && !hasCmd(11)) 0f else stopDistance
                if (!(toTargetIS.div(distIS).dot(traveledIS) / max(distIS - stopAt, 1e-6f) >= 1f) && !(distIS < 1e-6f)) {
                    // The force runs toward the target at the current clip's speed, plus a
                    // perpendicular part from getSideSpeed.
                    val dir = target.minus(pos).normalized()
                    val force = dir.times(getSpeedForAnim())
                        .plus(Vector2(-dir.data[1], dir.data[0]).times(getSideSpeed() * Direction.sign(direction)))
                    // While the facing is wrong, the clip does not show the facing, and the
                    // actor's facing differs from Direction.fromX of the path, x force is zeroed
                    // so the actor does not slide sideways during a turn clip.
                    if (!isDirectionMatched() && !mirrored && actor.getDirection() != Direction.fromX(dir.data[0])) {
                        force.data[0] = 0f
                    }
                    applyForce(force, maxAccel, dt)
                } else {
                    // The hook runs before THINKING, so it can queue commands that are picked up
                    // at once.
                    onReachNode(currentCmd.second)
                    setState(3)
                }
            }
        }

        trailTimer += delta
        val layer = traceLayer
        // Samples every 200 ms and keeps the last 30 points.
        if (layer != null && trailTimer >= 200L) {
            trail.add(getWorldPos())
            if (trail.size > 30) {
                trail.removeAt(0)
            }
            trailTimer = 0L
            val points = Array(trail.size) { i ->
                val p = trail[i]
                val projector = villageLandscape.getProjector()
                // Points are projected at height 0, so the trail lies on the ground.
                Vector2(projector.projectX(p.data[0], p.data[1]), projector.projectY(0f, p.data[1]))
            }
            layer.setPoints(points)
            val colors = Array(trail.size) { i ->
                Color(1f, 0.5f, 0f, sqrt(i.toFloat() / trail.size))
            }
            layer.setColors(colors)
        }

        // Runs after movement and state changes, so pairs follow this tick's track-0 entry.
        val current = skeletonObject.getState().getCurrent(0)
        if (current != null) {
            for (pair in trackPairs) {
                if (pair.first == current) {
                    pair.second.setTrackTime(pair.first.getTrackTime())
                }
            }
        }
        // Checked last, against the position reached this tick.
        updateApproaches()
    }
}
