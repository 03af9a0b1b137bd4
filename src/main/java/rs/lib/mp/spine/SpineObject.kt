/*
 * Loads a spine JSON skeleton with a loader that gives every region one shared texture-less
 * placeholder and returns no attachment for other kinds, then poses the skeleton from its
 * animation state. update() advances the state, applies it to the skeleton, updates world
 * transforms and then places each skeleton pinned to a slot at its bone's world point. dispose()
 * nulls the native state; after that, state calls do nothing, update() only refreshes world
 * transforms and getTexture() gives null.
 */
package rs.lib.mp.spine

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.esotericsoftware.spine.AnimationState
import com.esotericsoftware.spine.AnimationStateData
import com.esotericsoftware.spine.Bone
import com.esotericsoftware.spine.Skeleton
import com.esotericsoftware.spine.SkeletonData
import com.esotericsoftware.spine.SkeletonJson
import com.esotericsoftware.spine.Skin
import com.esotericsoftware.spine.Slot
import com.esotericsoftware.spine.attachments.AttachmentLoader
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment
import com.esotericsoftware.spine.attachments.ClippingAttachment
import com.esotericsoftware.spine.attachments.MeshAttachment
import com.esotericsoftware.spine.attachments.PathAttachment
import com.esotericsoftware.spine.attachments.PointAttachment
import com.esotericsoftware.spine.attachments.RegionAttachment
import rs.lib.mp.pixi.DisplayObject
import v4.Platform

/**
 * A spine-libgdx skeleton with its animation state. The art is a plain placeholder: each region
 * attachment is a solid colour from the JSON on one shared texture-less region, so no atlas, GL
 * or gdx natives are needed; the object draws nothing of its own here.
 */
class SpineObject(data: SkeletonData) : DisplayObject() {
    private val skeleton = Skeleton(data)
    private val state = SpineAnimationState(AnimationState(AnimationStateData(data)), data)
    private var playing = true
    private var useCulling = false
    /**
     * Keyed by slot name, so a slot holds one attached skeleton at a time.
     */
    private val slotSkeletons = HashMap<String, SlotSkeleton>()

    /**
     * sx and sy already include the attach scale; x and y are in the bone's space.
     */
    private class SlotSkeleton(val slot: Slot, val bone: Bone, val sx: Float, val sy: Float, val x: Float, val y: Float, val obj: SpineObject)

    fun getState(): SpineAnimationState = state

    fun getSkeleton(): Skeleton = skeleton

    fun getTexture(): TextureRegion? = if (isDisposed) null else PLACEHOLDER

    fun setPlaying(value: Boolean) {
        playing = value
    }

    fun setUseCulling(value: Boolean) {
        useCulling = value
    }

    fun setAlpha(value: Float) {
        skeleton.color.a = value
    }

    /**
     * Advances the animations by dt seconds (not while paused) and poses the skeleton and the
     * skeletons attached to its slots.
     */
    fun update(dt: Float) {
        // While paused the state is still applied, so the pose holds at its current time.
        if (playing) state.native?.update(dt)
        state.native?.apply(skeleton)
        skeleton.updateWorldTransform()
        for (a in slotSkeletons.values) {
            // localToWorld turns the bone-space point into skeleton world coordinates; only the
            // position and the scale are copied, not the bone's rotation.
            val p = a.bone.localToWorld(com.badlogic.gdx.math.Vector2(a.x, a.y))
            a.obj.skeleton.setPosition(p.x, p.y)
            a.obj.skeleton.setScale(a.sx, a.sy)
            // The attached object's own animations advance only when its own update() is called;
            // this call sets just its place.
            a.obj.skeleton.updateWorldTransform()
        }
    }

    /**
     * Pins obj's skeleton at (x, y) in the bone's space (the slot's bone when absent), scaled by
     * scale * (sx, sy); discardSlot hides the slot's own attachment. The sway (mass, angBias) and
     * the fade-in (mixDuration) are not simulated.
     */
    fun attachSkeletonToSlot(
        slot: String, bone: String, mass: Float, scale: Float, angBias: Float, sx: Float, sy: Float,
        x: Float, y: Float, mixDuration: Float, discardSlot: Boolean, obj: SpineObject
    ) {
        // An unknown slot does nothing, and an unknown bone falls back to the slot's bone.
        // Example: scale 2 with sx 0.5 and sy 1 stores scales of 1 and 2.
        val s = skeleton.findSlot(slot) ?: return
        if (discardSlot) s.attachment = null
        slotSkeletons[slot] = SlotSkeleton(s, skeleton.findBone(bone) ?: s.bone, scale * sx, scale * sy, x, y, obj)
    }

    fun removeSkeletonFromSlot(slot: String) {
        // Resetting to the setup pose brings back an attachment that discardSlot cleared; an
        // unknown slot does nothing.
        slotSkeletons.remove(slot)?.slot?.setToSetupPose()
    }

    override fun dispose() {
        state.native = null
        super.dispose()
    }

    companion object {
        /**
         * One region shared by every object and every region attachment.
         */
        private val PLACEHOLDER = TextureRegion()

        /**
         * Reads a spine JSON skeleton from the app's assets.
         */
        fun load(path: String): SpineObject {
            // The asset stream is closed once the data is read.
            return Platform.getInstance().getContext().assets.open(path).use {
                SpineObject(SkeletonJson(PlaceholderLoader).readSkeletonData(it))
            }
        }
    }

    private object PlaceholderLoader : AttachmentLoader {
        override fun newRegionAttachment(skin: Skin, name: String, path: String) = RegionAttachment(name).apply { region = PLACEHOLDER }

        override fun newMeshAttachment(skin: Skin, name: String, path: String): MeshAttachment? = null

        override fun newBoundingBoxAttachment(skin: Skin, name: String): BoundingBoxAttachment? = null

        override fun newClippingAttachment(skin: Skin, name: String): ClippingAttachment? = null

        override fun newPathAttachment(skin: Skin, name: String): PathAttachment? = null

        override fun newPointAttachment(skin: Skin, name: String): PointAttachment? = null
    }
}
