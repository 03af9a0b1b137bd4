/*
 * Compiles a vertex and a fragment shader, binds attribute locations, links both into one GL
 * program, and offers binding, matrix uniforms and deletion. Every call touches GL state, so
 * construction and each method need a current GL context on the calling thread.
 */
package shader

import android.opengl.GLES20

/**
 * A linked GL program. Vertex inputs get locations 0, 1, ... in the order the vertex source
 * declares them, the order of gl.MeshBuffer's attributes.
 */
class ShaderProgram(vertexSource: String, fragmentSource: String) {
    private val id = GLES20.glCreateProgram()

    init {
        val shaders = intArrayOf(compile(GLES20.GL_VERTEX_SHADER, vertexSource), compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource))
        shaders.forEach { GLES20.glAttachShader(id, it) }
        // Locations are bound before glLinkProgram because GL applies bindings only at link time.
        // For example, "attribute vec2 aPos; attribute vec4 aColor;" puts aPos at 0 and aColor at
        // 1.
        Regex("""attribute\s+\w+\s+(\w+)""").findAll(vertexSource).forEachIndexed { i, m ->
            GLES20.glBindAttribLocation(id, i, m.groupValues[1])
        }
        GLES20.glLinkProgram(id)
        // Attached shaders are only flagged for deletion here; GL frees them together with the
        // program.
        shaders.forEach { GLES20.glDeleteShader(it) }
        val status = IntArray(1)
        GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status, 0)
        // A failed compile or link throws IllegalStateException carrying GL's info log.
        check(status[0] != 0) { "link failed: " + GLES20.glGetProgramInfoLog(id) }
    }

    private fun compile(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        check(status[0] != 0) { "compile failed: " + GLES20.glGetShaderInfoLog(shader) }
        return shader
    }

    fun bind() {
        GLES20.glUseProgram(id)
    }

    fun setUniformMatrix(name: String, value: FloatArray, count: Int) {
        // This applies to the program currently in use, so bind() must come first. value holds 16
        // column-major floats per matrix (transpose is false), and count says how many matrices. A
        // name GL cannot find gives location -1, which GL ignores.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(id, name), count, false, value, 0)
    }

    fun dispose() {
        // After this the id no longer names a program, so the object must not be bound again.
        GLES20.glDeleteProgram(id)
    }
}
