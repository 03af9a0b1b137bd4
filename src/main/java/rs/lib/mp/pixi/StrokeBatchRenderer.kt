/*
 * Draws a thick polyline as one quad per segment. setPoints, setColors and setThickness only store
 * state. Every doRender rebuilds the whole short vertex array from that state through rebuildMesh,
 * encoding each float with FloatCodec.encode, and hands it to the mesh with a vertex count of size
 * / 12. Points and colors pair by index, so both arrays must be the same length by the time a
 * frame is rendered.
 */
package rs.lib.mp.pixi

import android.opengl.GLES20
import math.Color
import gl.MeshBuffer
import math.Vector2
import gl.VertexType
import kotlin.math.sqrt
import shader.ShaderDefines
import util.FloatCodec

class StrokeBatchRenderer : BatchRenderer() {
    /**
     * Packed vertex data, 48 shorts per segment; empty when fewer than two points are set.
     */
    private var vertices: ShortArray = ShortArray(0)
    private val mesh = MeshBuffer()
    private var points: Array<Vector2> = emptyArray()
    private var colors: Array<Color> = emptyArray()
    /**
     * Each side of a segment is offset by this much along its normal, so the stroke is twice this
     * wide.
     */
    private var thickness = 1f

    init {
        setColor(0x317eba)

        // The four attributes of 2, 2, 4 and 4 components add up to the 12 shorts per vertex that
        // doRender divides by.
        mesh.getAttributes().add(Pair(2, VertexType.getGlType()))
        mesh.getAttributes().add(Pair(2, VertexType.getGlType()))
        mesh.getAttributes().add(Pair(4, VertexType.getGlType()))
        mesh.getAttributes().add(Pair(4, VertexType.getGlType()))
    }

    private fun rebuildMesh() {
        val pointCount = points.size
        // Throws IllegalStateException when points and colors differ in length, for example after
        // setPoints without a matching setColors.
        check(pointCount == colors.size)
        // A single point or none gives no segment, and the empty array makes doRender return
        // before binding the shader.
        if (pointCount < 2) {
            vertices = ShortArray(0)
            return
        }

        // Example: 5 points give 4 segments, 4 * 48 = 192 shorts and 16 vertices.
        val newLength = (points.size - 1) * 12 * 4
        // When the point count is unchanged, the array is reused and only overwritten.
        if (vertices.size != newLength) {
            vertices = ShortArray(newLength)
        }
        val segmentCount = points.size - 1
        for (i in 0 until segmentCount) {
            val dir = points[i + 1].minus(points[i])
            // Rotating dir (dx, dy) to (dy, -dx) gives a perpendicular of the same length.
            var normal = Vector2(dir.getComponents()[1], -dir.getComponents()[0])
            val lengthSquared = normal.getComponents()[0] * normal.getComponents()[0] + normal.getComponents()[1] * normal.getComponents()[1]
            val lengthEpsilon = 0.000001f
            // Comparing the squared length to 1e-6 avoids a sqrt and a division by zero when two
            // consecutive points coincide or lie within 0.001 of each other.
            val isNonZero = lengthSquared > lengthEpsilon
            if (isNonZero) {
                val length = sqrt(lengthSquared)
                // Example: from (0,0) to (3,4) the normal (4,-3) has length 5; with thickness 2 it
                // becomes (1.6,-1.2).
                normal = normal * (thickness / length)
            } else {
                // A degenerate segment puts all four vertices on its start and end points, so the
                // quad has no width.
                normal.set(0f, 0f)
            }
            // Each segment is 4 vertices of 12 shorts: position (4), color (4) and a blank color (4)
            val vertexFloatLength = 4
            val colorFloatLength = 4
            val blankColorFloatLength = 4
            // Each segment starts 48 shorts after the previous one, and pos then steps through its
            // vertices in the order start-minus, start-plus, end-minus, end-plus.
            var pos = i * 12 * 4
            points[i].minus(normal).let { v ->
                vertices[pos + 0] = FloatCodec.encode(v.getComponents()[0])
                vertices[pos + 1] = FloatCodec.encode(v.getComponents()[1])
            }
            pos += vertexFloatLength
            // Start vertices take colors[i] and end vertices take colors[i + 1], so the two ends
            // of a segment can carry different colors.
            colors[i].let { c ->
                vertices[pos + 0] = FloatCodec.encode(c.getR())
                vertices[pos + 1] = FloatCodec.encode(c.getG())
                vertices[pos + 2] = FloatCodec.encode(c.getB())
                vertices[pos + 3] = FloatCodec.encode(c.getA())
            }
            pos += colorFloatLength
            Color(0f).let { c ->
                vertices[pos + 0] = FloatCodec.encode(c.getR())
                vertices[pos + 1] = FloatCodec.encode(c.getG())
                vertices[pos + 2] = FloatCodec.encode(c.getB())
                vertices[pos + 3] = FloatCodec.encode(c.getA())
            }
            pos += blankColorFloatLength
            points[i].plus(normal).let { v ->
                vertices[pos + 0] = FloatCodec.encode(v.getComponents()[0])
                vertices[pos + 1] = FloatCodec.encode(v.getComponents()[1])
            }
            pos += vertexFloatLength
            colors[i].let { c ->
                vertices[pos + 0] = FloatCodec.encode(c.getR())
                vertices[pos + 1] = FloatCodec.encode(c.getG())
                vertices[pos + 2] = FloatCodec.encode(c.getB())
                vertices[pos + 3] = FloatCodec.encode(c.getA())
            }
            pos += colorFloatLength
            Color(0f).let { c ->
                vertices[pos + 0] = FloatCodec.encode(c.getR())
                vertices[pos + 1] = FloatCodec.encode(c.getG())
                vertices[pos + 2] = FloatCodec.encode(c.getB())
                vertices[pos + 3] = FloatCodec.encode(c.getA())
            }
            pos += blankColorFloatLength
            points[i + 1].minus(normal).let { v ->
                vertices[pos + 0] = FloatCodec.encode(v.getComponents()[0])
                vertices[pos + 1] = FloatCodec.encode(v.getComponents()[1])
            }
            pos += vertexFloatLength
            colors[i + 1].let { c ->
                vertices[pos + 0] = FloatCodec.encode(c.getR())
                vertices[pos + 1] = FloatCodec.encode(c.getG())
                vertices[pos + 2] = FloatCodec.encode(c.getB())
                vertices[pos + 3] = FloatCodec.encode(c.getA())
            }
            pos += colorFloatLength
            Color(0f).let { c ->
                vertices[pos + 0] = FloatCodec.encode(c.getR())
                vertices[pos + 1] = FloatCodec.encode(c.getG())
                vertices[pos + 2] = FloatCodec.encode(c.getB())
                vertices[pos + 3] = FloatCodec.encode(c.getA())
            }
            pos += blankColorFloatLength
            points[i + 1].plus(normal).let { v ->
                vertices[pos + 0] = FloatCodec.encode(v.getComponents()[0])
                vertices[pos + 1] = FloatCodec.encode(v.getComponents()[1])
            }
            pos += vertexFloatLength
            colors[i + 1].let { c ->
                vertices[pos + 0] = FloatCodec.encode(c.getR())
                vertices[pos + 1] = FloatCodec.encode(c.getG())
                vertices[pos + 2] = FloatCodec.encode(c.getB())
                vertices[pos + 3] = FloatCodec.encode(c.getA())
            }
            pos += colorFloatLength
            Color(0f).let { c ->
                vertices[pos + 0] = FloatCodec.encode(c.getR())
                vertices[pos + 1] = FloatCodec.encode(c.getG())
                vertices[pos + 2] = FloatCodec.encode(c.getB())
                vertices[pos + 3] = FloatCodec.encode(c.getA())
            }
        }
    }

    /**
     * The mesh is disposed only when GL was initialized, and before the base class does its own
     * disposal.
     */
    override fun doDispose() {
        if (isGlInitialized()) {
            mesh.dispose()
        }
        super.doDispose()
    }

    override fun doInit() {
        shader = renderer.getShaderManager().load(renderer, "shaders/render_batch.glsl", ShaderDefines.create("NOTEX"))
        // This fills vertices from any points already set before init.
        rebuildMesh()
    }

    override fun doRender(transform: FloatArray) {
        if (!isGlInitialized()) return
        // Rebuilding every frame is what makes the setters take effect at the next render without
        // any other call.
        rebuildMesh()
        if (vertices.size == 0) return

        val program = requireShader()
        program.bind()

        program.setUniformMatrix("uMVMatrix", transform, 1)
        GLES20.glEnable(GLES20.GL_BLEND)
        // Standard alpha blending, so a color's alpha fades the stroke over what is already drawn.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        // The count passed is vertices: 4 per segment.
        mesh.draw(vertices, vertices.size / 12)
    }

    fun clear() {
        // Both arrays are emptied together, so the size check in rebuildMesh still passes and the
        // next render draws nothing.
        points = emptyArray()
        colors = emptyArray()
    }

    fun setColors(colors: Array<Color>) {
        // Must hold one color per point before the next render.
        this.colors = colors
    }

    fun setPoints(points: Array<Vector2>) {
        // The array is kept by reference, not copied, so later edits to it reach the next rebuild.
        this.points = points
    }

    fun setThickness(thickness: Float) {
        this.thickness = thickness
    }
}
