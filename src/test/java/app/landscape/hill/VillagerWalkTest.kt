/*
 * Drives the village's first VillagerWalkScript through real activity frames and checks its
 * walking, attachments, command queue and animation choices. Each test starts the activity, lets
 * 300 ms pass, then polls the script frame by frame with until(). A probe subclass exposes
 * protected helpers of SpineWalkScript for direct checks.
 */
package app.landscape.hill

import android.os.Looper
import app.MainActivity
import com.esotericsoftware.spine.attachments.RegionAttachment
import events.ScriptMonitor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.spine.SpineObject
import skeleton.SkeletonActor
import spine.SpineBodyController
import math.Vector2
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VillagerWalkTest {
    /**
     * Holds the types of the ScriptMonitor events seen since start(), in order.
     */
    private val events = ArrayList<String>()
    private val listener: (ScriptMonitor.Event) -> Unit = { events.add(it.type) }
    private lateinit var landscape: VillageLandscape2
    private lateinit var script: VillagerWalkScript

    private fun start() {
        // The listener is registered before the activity exists, so the first appear event is
        // caught.
        ScriptMonitor.onEvent.add(listener)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // 300 ms of looper time lets loading finish before the landscape is read.
        frames(300)
        landscape = activity.landscapeView.landscape as VillageLandscape2
        script = landscape.scene.scripts[0] as VillagerWalkScript
    }

    private fun frames(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun until(maxMs: Int, done: () -> Boolean): Boolean {
        // Checks the condition before each 16 ms frame and once more at the end; for example,
        // maxMs 60000 allows 3750 frames of looper time.
        repeat(maxMs / 16) {
            if (done()) return true
            frames(16)
        }
        return done()
    }

    /**
     * The name matters below, where the attachment check adds an actor named cat.
     */
    private fun newActor(name: String) = SkeletonActor(landscape.scene.landscapeView, SpineBodyController(SpineObject.load("landscape/village/villager.json"))).also { it.name = name }

    @After
    fun tearDown() {
        // ScriptMonitor.onEvent is reached through the type name, so the listener is removed to
        // stop it collecting events in later tests.
        ScriptMonitor.onEvent.remove(listener)
    }

    @Test
    fun villagerWalksNodeToNode() {
        start()
        // Only appear has fired by the end of start().
        assertEquals(listOf("appear"), events)
        val graph = landscape.routeGraph
        val anims = HashSet<String>()
        var prev = script.node
        var routeNode: Int? = prev
        var reached = 0
        var moveStart = script.getWorldPos()
        var idles = 0
        var last = script.cmdType
        // On each frame the loop records track 0's clip and requires progress within 0..1. On
        // every node change it checks the move that just ended.
        assertTrue(until(60000) {
            anims.add(script.trackAnims[0])
            assertTrue(script.getProgress() in 0f..1f)
            val node = script.node
            if (node != prev) {
                // the moves of a route follow edges; a route starts at an end of the nearest edge
                routeNode?.let { assertEquals(listOf(it, node), graph.findRoute(it, node)) }
                // The actor must be nearer the reached node than it was where this move began.
                val to = graph.getNode(node).position
                assertTrue((script.getWorldPos() - to).length() < (moveStart - to).length())
                // Image-space x decides the facing: a move to the right (dx > 0) expects direction
                // 2, any other move expects 1.
                val dx = script.toImageSpace(to).data[0] - script.toImageSpace(moveStart).data[0]
                assertEquals(if (dx > 0f) 2 else 1, script.actor.getDirection())
                reached++
                routeNode = node
            }
            // Setting routeNode to null skips the findRoute check for the first node change after
            // cmdType 2.
            if (script.cmdType == 2) routeNode = null
            // Counts entries into cmdType 2, not frames spent in it.
            if (script.cmdType == 2 && last != 2) idles++
            if (script.cmdType == 1 && (last != 1 || node != prev)) moveStart = script.getWorldPos()
            prev = node
            last = script.cmdType
            // The loop stops once there have been three such entries and all three walk clips have
            // played.
            idles >= 3 && anims.containsAll(listOf("walk/default", "walk/turn", "walk/idle"))
        })
        assertTrue(reached >= idles)

        val body = script.actor.content as SpineObject
        // No actor named cat exists yet, so the body slot keeps its region.
        script.addAttachment("body", "hand", 1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f, true, "cat")
        frames(32)
        assertTrue(body.getSkeleton().findSlot("body").attachment is RegionAttachment)
        val cat = newActor("cat")
        // Once an actor named cat joins the scene container, the body slot is emptied and the
        // cat's skeleton x follows the hand bone's world x.
        landscape.scene.container.addChild(cat)
        frames(32)
        assertNull(body.getSkeleton().findSlot("body").attachment)
        val hand = body.getSkeleton().findBone("hand")
        assertEquals(hand.worldX, cat.body.spineObject.getSkeleton().x, 1e-3f)
        // Removing the attachment puts the region back at once, without waiting for a frame.
        script.removeAttachment("cat", "body")
        assertTrue(body.getSkeleton().findSlot("body").attachment is RegionAttachment)

        // Round trip through the command queue: the predicate form of removeCmd removes the queued
        // 5 and reports true, and the script is still not idle afterwards.
        script.addCmd(5)
        assertTrue(script.hasCmd(5))
        assertTrue(script.removeCmd { it.first == 5 })
        assertFalse(script.hasCmd(5) || script.isIdle())
        // Picks any node other than the current one, so reaching it needs movement.
        val target = graph.getNodeIds().first { it != script.node }
        script.removeCmd()
        // Queuing command 14 with the target and then 5 must end the script at that node, hide the
        // actor, fire disappear last and name the final cmdType END.
        script.addCmd(14, target)
        script.addCmd(5)
        assertTrue(until(60000) { script.isFinished })
        assertEquals(target, script.node)
        assertEquals("disappear", events.last())
        assertEquals("END", script.getCmdName(script.cmdType))
        assertFalse(script.actor.isVisible())
    }

    @Test
    fun offsetAndTurnCommands() {
        start()
        val g = landscape.routeGraph
        // Maps a node id to its image-space x, so left and right are the nodes with the smallest
        // and largest image x.
        val imageX = { id: Int -> script.toImageSpace(g.getNode(id).position).data[0] }
        val left = g.getNodeIds().minBy(imageX)
        val right = g.getNodeIds().maxBy(imageX)
        script.removeCmd()
        // After clearing, the queue gets 12 with 1500, 13 with 0, then 11 to the right node.
        script.addCmd(12, 1500)
        script.addCmd(13, 0)
        script.addCmd(11, right)
        // Waits for command 11 to start and then to end, each within 30 s of looper time.
        assertTrue(until(30000) { script.cmdType == 11 } && until(30000) { script.cmdType != 11 })
        val pos = script.getWorldPos() - g.getNode(right).position
        // The end point must lie closer to the right node shifted by (1500, 0) than to the node
        // itself.
        assertTrue((pos - Vector2(1500f, 0f)).length() < pos.length())
        for (disable in listOf(1, 0)) {
            script.removeCmd()
            // Queues 17 with the flag, 12 and 13 with zero, then moves to the right, left and
            // right nodes.
            for (c in listOf(17 to disable, 12 to 0, 13 to 0, 11 to right, 11 to left, 11 to right)) script.addCmd(c.first, c.second)
            // Waits until 17 has been consumed.
            assertTrue(until(30000) { !script.hasCmd(17) })
            val dirs = hashSetOf(script.direction)
            // Collects every direction seen while a command 11 is queued or running.
            assertTrue(until(60000) {
                val running = script.hasCmd(11) || script.cmdType == 11
                if (running) dirs.add(script.direction)
                !running
            })
            // With 17 given 1 only one direction appears; with 0 both appear, hence 2 - disable.
            assertEquals(2 - disable, dirs.size)
        }
    }

    /**
     * Opens protected SpineWalkScript helpers to the test; buildRoute is empty, so the probe
     * builds no route.
     */
    private class Probe(actor: SkeletonActor) : SpineWalkScript("probe", actor) {
        override fun buildRoute() {}
        fun walkAnim(angle: Float, front: Boolean) = getWalkAnim(angle, front)
        fun transition(cur: String, next: String) = getNextTransitionAnim(cur, next)
        fun angle(anim: String) = getAnimAngle(anim)
        fun state(type: Int, arg: Int) = setState(type, arg)
        fun push(force: Float): Float {
            // Pushes along +x with the given force and returns the resulting x velocity.
            applyForce(Vector2(force, 0f), 1f, 0.1f)
            return velocity.data[0]
        }
    }

    @Test
    fun animationChoice() {
        start()
        val p = Probe(newActor("probe"))
        // Angle bands: from the front, 19° still gives the default walk, 20° switches to walk/45
        // and 60° to walk/90. From behind, 59° gives walk/from_45 and 80° gives walk/from_90.
        val walks = listOf(p.walkAnim(19f, true), p.walkAnim(20f, true), p.walkAnim(60f, true), p.walkAnim(59f, false), p.walkAnim(80f, false))
        assertEquals(listOf("walk/default", "walk/45", "walk/90", "walk/from_45", "walk/from_90"), walks)
        assertEquals("walk/0_to_from_45", p.transition("walk/turn", "walk/from_45"))
        assertEquals("walk/90_to_45", p.transition("walk/90", "walk/45"))
        assertEquals("walk/from_45_to_0", p.transition("walk/from_45", "walk/stop"))
        // No transition clip exists between the default walk and turn.
        assertNull(p.transition("walk/default", "walk/turn"))
        // walk/45_to_90 gives 45, walk/from_90 gives -90, and walk/turn gives 0.
        assertEquals(listOf(45, -90, 0), listOf("walk/45_to_90", "walk/from_90", "walk/turn").map(p::angle))
        p.start()
        // maxSpeed (50) caps the horizontal velocity
        assertEquals(50f, p.push(10000f), 1e-3f)
        val state = (p.actor.content as SpineObject).getState()
        // setState(2, 5000) followed by 7 with 0 leaves walk/idle on track 0; followed by 7 with 1
        // it leaves walk/stop.
        p.state(2, 5000)
        p.state(7, 0)
        assertEquals("walk/idle", state.getCurrent(0)!!.getAnimationName())
        p.state(2, 5000)
        p.state(7, 1)
        assertEquals("walk/stop", state.getCurrent(0)!!.getAnimationName())
        // After setState(9, 0), a 70° front walk picks run/default instead of a walk clip.
        p.state(9, 0)
        assertEquals("run/default", p.walkAnim(70f, true))
    }
}
