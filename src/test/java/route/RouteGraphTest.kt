/*
 * Checks RouteGraph routing over undirected edges, an empty route to the unlinked node 5, and
 * nearest-edge lookup.
 */
package route

import math.Vector2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RouteGraphTest {
    @Test
    fun routesAndNearestEdge() {
        val g = RouteGraph()
        assertNull(g.findNearestEdge(Vector2(0f, 0f)))
        g.addNode(1, 0f, 0f)
        g.addNode(2, 100f, 0f)
        g.addNode(3, 200f, 0f)
        g.addNode(4, 100f, 300f)
        g.addNode(5, 0f, 500f)
        g.addEdge(1, 4)
        g.addEdge(4, 3)
        g.addEdge(1, 2)
        g.addEdge(2, 3)
        // Both routes have two edges; 1-2-3 is 200 long against about 632 via node 4, and 1-2-3 is
        // the one expected.
        assertEquals(listOf(1, 2, 3), g.findRoute(1, 3))
        assertEquals(listOf(3, 2, 1), g.findRoute(3, 1))
        assertEquals(listOf(4, 1), g.findRoute(4, 1))
        assertEquals(listOf(1), g.findRoute(1, 1))
        assertEquals(emptyList<Int>(), g.findRoute(1, 5))
        // The point (20, 100) lies about 12.6 from edge 1-4 and 100 from edge 1-2.
        val e = g.findNearestEdge(Vector2(20f, 100f))!!
        assertEquals(listOf(1, 4), listOf(e.start, e.end))
        assertEquals(2, g.findNearestEdge(Vector2(150f, -20f))!!.start)
    }
}
