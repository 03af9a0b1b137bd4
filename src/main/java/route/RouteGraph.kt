/*
 * Keeps nodes by id in insertion order, each with the ids it links to, plus a flat edge list for
 * the nearest-edge search. addEdge() writes the link on both nodes, and route lengths are
 * straight-line distances between node positions.
 */
package route

import math.Vector2

/**
 * Paths on the ground: nodes at world (x, z) joined by straight edges that can be walked both ways.
 */
class RouteGraph {
    class Node(val id: Int, val position: Vector2) {
        val links = ArrayList<Int>()
    }

    class Edge(val start: Int, val end: Int)

    private val nodes = LinkedHashMap<Int, Node>()
    private val edges = ArrayList<Edge>()

    fun addNode(id: Int, x: Float, z: Float) {
        nodes[id] = Node(id, Vector2(x, z))
    }

    fun addEdge(a: Int, b: Int) {
        // getNode throws for an unknown id, so both nodes must exist; a repeated edge adds its
        // links twice.
        getNode(a).links.add(b)
        getNode(b).links.add(a)
        edges.add(Edge(a, b))
    }

    fun getNode(id: Int): Node = nodes.getValue(id)

    fun getNodeIds(): List<Int> = nodes.keys.toList()

    /**
     * The shortest route by length (Dijkstra), both ends included; empty when there is none.
     */
    fun findRoute(from: Int, to: Int): List<Int> {
        if (from !in nodes || to !in nodes) return emptyList()
        val dist = HashMap<Int, Float>()
        val prev = HashMap<Int, Int>()
        val open = HashSet<Int>()
        dist[from] = 0f
        open.add(from)
        while (open.isNotEmpty()) {
            val id = open.minBy { dist.getValue(it) }
            open.remove(id)
            if (id == to) break
            val node = getNode(id)
            for (link in node.links) {
                // Example: nodes 1 (0,0), 2 (3,4) and 3 (6,0) with edges 1-2, 2-3 and 1-3: from 1,
                // node 2 gets 5 and node 3 gets 6; node 2 then offers 3 at 10, which loses, so the
                // route is [1, 3].
                val d = dist.getValue(id) + (getNode(link).position - node.position).length()
                if (d < (dist[link] ?: Float.MAX_VALUE)) {
                    dist[link] = d
                    prev[link] = id
                    open.add(link)
                }
            }
        }
        if (to !in dist) return emptyList()
        val route = arrayListOf(to)
        while (route.last() != from) route.add(prev.getValue(route.last()))
        return route.reversed()
    }

    /**
     * The edge whose segment passes closest to pos, or null when there are no edges.
     */
    fun findNearestEdge(pos: Vector2): Edge? {
        return edges.minByOrNull { edge ->
            val a = getNode(edge.start).position
            val ab = getNode(edge.end).position - a
            // t projects pos onto the segment, clamped to its ends: a (0,0), b (4,0) and pos (6,3)
            // give t 1.5, clamped to 1, so the distance is to (4,0), about 3.61.
            val t = ((pos - a).dot(ab) / ab.dot(ab)).coerceIn(0f, 1f)
            (a + ab * t - pos).length()
        }
    }
}
