/*
 * Builds each tree by scanning every atlas entry under the name plus "/" and walking or creating
 * one node per path segment.
 */
package rs.lib.mp.pixi

/**
 * Display trees from an atlas: entry "a/b/c" is the child "c" of "b" of "a". Each node is a
 * DisplayObjectContainer whose x, y, width and height are its entry's rectangle as given.
 */
class SpriteTree(val atlas: TextureAtlas) {
    /**
     * A new tree on every call, its root named `name`; throws when the atlas has no such entry.
     */
    fun createDisplayObject(name: String): DisplayObject {
        requireNotNull(atlas.getEntry(name)) { "no sprite, name=$name" }
        val root = createNode(name, name)
        for (entryName in atlas.getEntryNames()) {
            // The slash keeps "trees/x" out of the tree for "tree".
            if (!entryName.startsWith("$name/")) continue
            var parent = root
            var path = name
            for (part in entryName.substring(name.length + 1).split("/")) {
                path += "/$part"
                // Nodes found by name are reused, so "tree/a" and "tree/a/b" share the node a; a
                // segment with no entry of its own still gets a node.
                parent = parent.getChildByNameOrNull(part) as DisplayObjectContainer?
                    ?: createNode(path, part).also { parent.addChild(it) }
            }
        }
        return root
    }

    private fun createNode(path: String, name: String): DisplayObjectContainer {
        val node = DisplayObjectContainer()
        node.name = name
        // A node without an entry of its own stays at 0,0 with no size.
        val entry = atlas.getEntry(path) ?: return node
        node.x = entry.x
        node.y = entry.y
        node.width = entry.width
        node.height = entry.height
        return node
    }
}
