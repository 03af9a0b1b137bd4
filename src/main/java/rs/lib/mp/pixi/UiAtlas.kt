/*
 * Texture atlas that also reads a reserved slot count from its "reserved" entry when constructed.
 */
package rs.lib.mp.pixi

import fb.MpFbTextureAtlas

class UiAtlas : TextureAtlas {
    private var reservedSlots: Int

    constructor(
        texture: TextureLoadOptions,
        structure: MpFbTextureAtlas,
        slotCount: Int
    ) : super(texture, structure, slotCount) {
        // Throws IllegalArgumentException when the entry is missing; a value of 3 gives 5.
        this.reservedSlots = requireNotNull(getEntry("reserved")).value.toInt() + 2
    }

    fun getReservedSlots(): Int {
        return reservedSlots
    }
}
