// Stand-in for the GL renderer: this program has no GL surface of its own here, so GL work runs on
// the main looper (the "GL thread" here), and android.opengl.GLES20 calls are the host's.
package rs.lib.mp.pixi

import android.content.Context
import android.os.Handler
import android.os.Looper
import shader.ShaderManager

class MpPixiRenderer(val context: Context) {
    var isDisposed = false
        private set

    private val taskQueue = TaskQueue()

    fun getTaskQueue(): TaskQueue = taskQueue

    private val shaderManager = ShaderManager()

    fun getShaderManager(): ShaderManager = shaderManager

    fun dispose() {
        isDisposed = true
    }

    class TaskQueue {
        private val handler = Handler(Looper.getMainLooper())

        fun addCallback(callback: () -> Unit) {
            handler.post(callback)
        }
    }
}
