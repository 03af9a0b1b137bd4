// Accessors for FbTextureAtlas.fbs, written by hand in the form flatc --kotlin gives them.
package fb

import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Root table, whose field 0 is a vector of offsets to entry tables.
 */
class MpFbTextureAtlas : Table() {
    fun __assign(_i: Int, _bb: ByteBuffer): MpFbTextureAtlas {
        __reset(_i, _bb)
        return this
    }

    fun entries(j: Int): MpFbAtlasEntry? {
        val o = __offset(4)
        // Entry j lies at the vector start plus 4·j and is followed as an offset; the result is
        // null when the field is absent.
        return if (o != 0) MpFbAtlasEntry().__assign(__indirect(__vector(o) + j * 4), bb) else null
    }

    val entriesLength: Int
        get() {
            val o = __offset(4)
            // Zero when the table has no entries field.
            return if (o != 0) __vector_len(o) else 0
        }

    companion object {
        @JvmStatic
        fun getRootAsMpFbTextureAtlas(_bb: ByteBuffer): MpFbTextureAtlas {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            // The first int at the position is the root table's offset from that position.
            return MpFbTextureAtlas().__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)
        }

        @JvmStatic
        fun createMpFbTextureAtlas(builder: FlatBufferBuilder, entriesOffset: Int): Int {
            builder.startTable(1)
            builder.addOffset(0, entriesOffset, 0)
            return builder.endTable()
        }

        @JvmStatic
        fun createEntriesVector(builder: FlatBufferBuilder, data: IntArray): Int {
            builder.startVector(4, data.size, 4)
            // Offsets are added from last to first because the builder fills its buffer from the
            // end.
            for (i in data.size - 1 downTo 0) builder.addOffset(data[i])
            return builder.endVector()
        }
    }
}

/**
 * Entry table: a name string in slot 0, then five floats in slots 1 to 5, read through vtable
 * offsets 4 to 14.
 */
class MpFbAtlasEntry : Table() {
    fun __assign(_i: Int, _bb: ByteBuffer): MpFbAtlasEntry {
        __reset(_i, _bb)
        return this
    }

    val name: String?
        get() {
            val o = __offset(4)
            return if (o != 0) __string(o + bb_pos) else null
        }
    val x: Float get() = float(6)
    val y: Float get() = float(8)
    val width: Float get() = float(10)
    val height: Float get() = float(12)
    val value: Float get() = float(14)

    private fun float(vtableOffset: Int): Float {
        val o = __offset(vtableOffset)
        // An absent field reads as 0.
        return if (o != 0) bb.getFloat(o + bb_pos) else 0f
    }

    companion object {
        /**
         * The name string must already be built, since FlatBuffers cannot start a table while
         * another object is being built.
         */
        @JvmStatic
        fun createMpFbAtlasEntry(
            builder: FlatBufferBuilder, nameOffset: Int,
            x: Float, y: Float, width: Float, height: Float, value: Float
        ): Int {
            builder.startTable(6)
            // With a default of 0.0, a zero value is normally not written, and it reads back as 0
            // anyway.
            builder.addFloat(5, value, 0.0)
            builder.addFloat(4, height, 0.0)
            builder.addFloat(3, width, 0.0)
            builder.addFloat(2, y, 0.0)
            builder.addFloat(1, x, 0.0)
            builder.addOffset(0, nameOffset, 0)
            return builder.endTable()
        }
    }
}
