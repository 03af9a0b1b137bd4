/*
 * Holds the child list, which sets draw and hit order: render() draws children first to last, so
 * later ones cover earlier ones, and findInteractiveAt() searches last to first. Each child is
 * drawn with the parent transform translated by the child's x and y, so offsets add up down the
 * tree.
 */
package rs.lib.mp.pixi

import android.opengl.Matrix

open class DisplayObjectContainer : DisplayObject() {
    private val children = ArrayList<DisplayObject>()

    fun getChildren(): List<DisplayObject> = children

    fun addChild(child: DisplayObject) {
        addChildAt(child, children.size)
    }

    fun addChildAt(child: DisplayObject, index: Int) {
        // Taking the child off any old parent, this one included, keeps it in a single list; the
        // index then counts the list without it and is clamped into range.
        child.parent?.removeChild(child)
        children.add(index.coerceIn(0, children.size), child)
        child.parent = this
    }

    fun removeChild(child: DisplayObject) {
        if (children.remove(child)) child.parent = null
    }

    fun getChildByName(name: String): DisplayObject {
        return getChildByNameOrNull(name) ?: throw IllegalArgumentException("child not found, name=$name")
    }

    /**
     * With deep set, the children's children are searched too, depth first.
     */
    fun getChildByNameOrNull(name: String, deep: Boolean = false): DisplayObject? {
        for (child in children) {
            if (child.name == name) return child
        }
        if (deep) {
            for (child in children) {
                // Only containers are searched deeper, and the first hit in child order wins.
                val found = (child as? DisplayObjectContainer)?.getChildByNameOrNull(name, true)
                if (found != null) return found
            }
        }
        return null
    }

    /**
     * The topmost visible interactive object under the point, or null.
     */
    fun findInteractiveAt(globalX: Float, globalY: Float): DisplayObject? {
        if (!isVisible()) return null
        for (child in children.asReversed()) {
            if (!child.isVisible()) continue
            if (child is DisplayObjectContainer) {
                // A container's own children are tried before the container itself.
                val hit = child.findInteractiveAt(globalX, globalY)
                if (hit != null) return hit
            }
            if (child.isInteractive() && child.hitTest(globalX, globalY)) return child
        }
        return null
    }

    override fun render(renderer: MpPixiRenderer, transform: FloatArray) {
        for (child in children.toList()) {
            if (!child.isVisible()) continue
            // A fresh copy per child, so one child's translation does not carry into the next.
            val m = transform.copyOf()
            Matrix.translateM(m, 0, child.x, child.y, 0f)
            child.render(renderer, m)
        }
    }

    override fun dispose() {
        for (child in children.toList()) child.dispose()
        super.dispose()
    }
}
