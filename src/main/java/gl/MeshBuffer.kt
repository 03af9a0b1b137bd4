/*
 * Each draw uploads the values to one lazily created GL buffer, binds every attribute interleaved
 * in list order, draws, and then unbinds; dispose deletes the buffer.
 */
package gl

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer

/**
 * A GL vertex buffer of interleaved 16-bit values, drawn as one triangle strip. Attribute i of
 * getAttributes(), a (size, GL type) pair, is bound to location i.
 */
class MeshBuffer {
    private val attributes = ArrayList<Pair<Int, Int>>()
    private var bufferId: IntArray? = null
    private var data: ShortBuffer = ShortBuffer.allocate(0)

    fun getAttributes(): MutableList<Pair<Int, Int>> = attributes

    fun draw(values: ShortArray, vertexCount: Int) {
        // The buffer id is created on the first draw, so a GL context must be current then.
        val id = bufferId ?: IntArray(1).also {
            GLES20.glGenBuffers(1, it, 0)
            bufferId = it
        }
        if (data.capacity() < values.size) {
            // GL needs a direct buffer in native byte order, and this buffer only ever grows.
            data = ByteBuffer.allocateDirect(values.size * 2).order(ByteOrder.nativeOrder()).asShortBuffer()
        }
        data.clear()
        data.put(values).flip()
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, id[0])
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, values.size * 2, data, GLES20.GL_DYNAMIC_DRAW)
        // Each value takes 2 bytes; for example, attributes of sizes 2 and 2 give a stride of 8,
        // with offsets 0 and 4.
        val stride = attributes.sumOf { it.first } * 2
        var offset = 0
        attributes.forEachIndexed { i, (size, type) ->
            GLES20.glEnableVertexAttribArray(i)
            GLES20.glVertexAttribPointer(i, size, type, false, stride, offset)
            offset += size * 2
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount)
        attributes.indices.forEach { GLES20.glDisableVertexAttribArray(it) }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }

    fun dispose() {
        bufferId?.let { GLES20.glDeleteBuffers(1, it, 0) }
        bufferId = null
    }
}
