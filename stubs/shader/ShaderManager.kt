// Stand-in for the GL renderer's shader manager: reads a shader asset holding both stages and
// compiles it once with VERTEX and once with FRAGMENT defined, after the given defines.
package shader

import rs.lib.mp.pixi.MpPixiRenderer

class ShaderManager {
    fun load(renderer: MpPixiRenderer, path: String, defines: ShaderDefines): ShaderProgram {
        val source = renderer.context.assets.open(path).bufferedReader().use { it.readText() }
        val head = defines.toSource()
        return ShaderProgram("#define VERTEX\n$head$source", "#define FRAGMENT\n$head$source")
    }
}
