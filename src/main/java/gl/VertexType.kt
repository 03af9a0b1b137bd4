/*
 * Gives GL_HALF_FLOAT as the vertex attribute type.
 */
package gl

import android.opengl.GLES30

/**
 * The GL type of mesh vertex values: half floats, as util.FloatCodec encodes them.
 */
object VertexType {
    fun getGlType(): Int = GLES30.GL_HALF_FLOAT
}
