/*
 * Runs the village's actors. start creates the villager, places it on a graph node and starts its
 * walk script. Each tick advances the actors' skeleton animations first and then the scripts.
 * dispose marks the scene and drops its actors and scripts.
 */
package app.landscape.hill

import core.DebugFlags
import landscape.LandscapeView
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Polyline
import rs.lib.mp.sound.SoundManager
import rs.lib.mp.spine.SpineObject
import skeleton.SkeletonActor
import spine.SpineBodyController

/**
 * The village's actors: the villager, who walks the landscape's route graph, and its script.
 */
class VillageScene(val landscapeView: LandscapeView) {
    val container = DisplayObjectContainer()
    val soundManager = SoundManager()
    val scripts = ArrayList<ActorScript>()
    private val actors = ArrayList<SkeletonActor>()

    var isDisposed = false
        private set

    /**
     * Puts the villager on the first node of the route graph and starts its walk.
     */
    fun start() {
        // Throws ClassCastException if the view's landscape is not a VillageLandscape2.
        val landscape = landscapeView.landscape as VillageLandscape2
        val actor = SkeletonActor(landscapeView, SpineBodyController(SpineObject.load(landscape.getAssetsPath() + "/villager.json")))
        actor.name = VILLAGER
        container.addChild(actor)
        actors.add(actor)
        if (DebugFlags.isDebug) {
            container.addChild(Polyline().apply { name = VILLAGER + "_trace" })
        }
        // first() throws on an empty route graph, so start needs at least one node.
        val node = landscape.routeGraph.getNodeIds().first()
        val position = landscape.routeGraph.getNode(node).position
        // The node's position holds (x, z), so data[1] is the depth.
        actor.setWorldZ(position.data[1])
        actor.setWorldX(position.data[0])
        val script = VillagerWalkScript(actor, node)
        scripts.add(script)
        script.start()
    }

    fun tick(deltaMs: Long) {
        for (actor in actors) {
            // Milliseconds become seconds; for example, 16 ms gives 0.016.
            actor.body.spineObject.update(deltaMs / 1000f)
        }
        // Iterates over a copy, so a script may change the list while ticking.
        for (script in scripts.toList()) {
            script.tick(deltaMs)
        }
    }

    fun dispose() {
        isDisposed = true
        scripts.clear()
        actors.clear()
        container.dispose()
    }

    companion object {
        const val VILLAGER = "villager"
    }
}
