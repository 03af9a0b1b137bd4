/*
 * Defines the village landscape part. init fills the route graph, createChildren adds the hill and
 * house parts and the scene, and onStart, update and dispose pass through to the scene.
 */
package app.landscape.hill

import app.village.VillageHouse
import landscape.GroundProjector
import part.LandscapePart
import route.RouteGraph

/**
 * The village: three hills, the village house and the scene with the walker, on a route graph of
 * plain data (world x, z, in millimetres).
 */
class VillageLandscape2 : LandscapePart("village") {
    val routeGraph = RouteGraph()

    lateinit var scene: VillageScene

    private val cultureController = CultureController()

    init {
        pixelsPerMeter = PIXELS_PER_METER
        contentPixelsPerMeter = PIXELS_PER_METER
        // Node ids are the list indices 0 to 4, and each pair is (x, z).
        NODES.forEachIndexed { i, (x, z) -> routeGraph.addNode(i, x, z) }
        for ((a, b) in EDGES) routeGraph.addEdge(a, b)
    }

    override fun getAssetsPath(): String = "landscape/village"

    fun getProjector(): GroundProjector = getLandscapeView().groundProjector

    fun getCultureController(): CultureController = cultureController

    override fun createChildren() {
        add(Hill1Landscape(PIXELS_PER_METER))
        add(Hill2Landscape(PIXELS_PER_METER))
        add(Hill3Landscape(PIXELS_PER_METER))
        add(VillageHouse(PIXELS_PER_METER))
        // The scene is made only here, so it stays uninitialized until createChildren runs.
        scene = VillageScene(getLandscapeView())
        dob.addChild(scene.container)
    }

    override fun onStart() {
        scene.start()
    }

    override fun update(deltaMs: Long) {
        scene.tick(deltaMs)
    }

    override fun dispose() {
        super.dispose()
        // Guards a dispose that runs before createChildren, when scene was never set.
        if (this::scene.isInitialized) scene.dispose()
    }

    companion object {
        const val PIXELS_PER_METER = 10f

        private val NODES = listOf(-4000f to 4000f, 0f to 6000f, 4000f to 4000f, -2500f to 10000f, 3000f to 13000f)
        /**
         * Edges join node ids; for example, 1 to 3 joins (0, 6000) and (-2500, 10000).
         */
        private val EDGES = listOf(0 to 1, 1 to 2, 1 to 3, 3 to 4, 2 to 4)
    }
}
