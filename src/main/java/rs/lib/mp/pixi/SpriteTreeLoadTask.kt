/*
 * Builds the sprite tree once the atlas task finishes; spriteTree stays null unless the load
 * succeeded.
 */
package rs.lib.mp.pixi

import rs.lib.mp.task.TaskFinishEvent

/**
 * Loads the atlas at path (path.png + path.bin) and makes a SpriteTree of it.
 */
class SpriteTreeLoadTask(renderer: MpPixiRenderer, path: String, quality: Int) :
    TextureAtlasLoadTask(renderer, path, quality) {
    var spriteTree: SpriteTree? = null

    override fun doFinish(e: TaskFinishEvent) {
        super.doFinish(e)
        if (isSuccess()) spriteTree = getAtlas()?.let { SpriteTree(it) }
    }
}
