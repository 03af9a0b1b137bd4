/*
 * Turns names into define lines; for example, create("A", "B").toSource() gives "#define
 * A\n#define B\n", and no names give no lines.
 */
package shader

/**
 * Names a shader source is compiled with, each as "#define NAME".
 */
class ShaderDefines(val names: List<String>) {
    fun toSource(): String = names.joinToString("") { "#define $it\n" }

    companion object {
        @JvmStatic
        fun create(vararg names: String) = ShaderDefines(names.toList())
    }
}
