// Stand-in for the sound output: this host plays no sound, so each sound is only logged.
package rs.lib.mp.sound

import app.log.Logger

class SoundManager {
    fun playSound(name: String, volume: Float, pan: Float) {
        Logger.info("sound $name volume=$volume pan=$pan")
    }
}
