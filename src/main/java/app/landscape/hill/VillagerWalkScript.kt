/*
 * Extends SpineWalkScript with route building: onReachNode records the node, and buildRoute picks
 * the next target starting from it.
 */
package app.landscape.hill

import skeleton.SkeletonActor

/**
 * The villager walks from the node it stands on to another node of the route graph, picked at
 * random, waits there for 1 to 3 seconds, and so on.
 */
class VillagerWalkScript(actor: SkeletonActor, node: Int) : SpineWalkScript(actor.name!!, actor) {
    /**
     * The node the villager last stood on.
     */
    var node = node
        private set

    override fun onReachNode(node: Int) {
        this.node = node
    }

    override fun buildRoute() {
        val others = routes.getNodeIds().filter { it != node }
        if (others.isEmpty()) {
            // With no other node, nothing is queued.
            return
        }
        addCmd(14, others[random.nextInt(others.size)])
        // The wait lasts 1000 to 2999 ms.
        addCmd(2, 1000 + random.nextInt(2000))
    }
}
