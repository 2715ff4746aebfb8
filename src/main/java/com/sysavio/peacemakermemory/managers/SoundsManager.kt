/*
 * Plays one-shot sounds when a sound-on flag allows it. The flag is cached in memory and saved in
 * shared preferences. It is read lazily on first use. setSoundOn updates the cache and the saved
 * value together.
 */
package com.sysavio.peacemakermemory.managers

import android.content.Context
import android.media.MediaPlayer
import com.sysavio.peacemakermemory.utils.SharedPreferencesUtils

object SoundsManager {

    private var soundOn: Boolean? = null

    fun playSound(context: Context, soundId: Int, volume: Float) {
        if (!getSoundOn(context)) {
            return
        }
        // Each call creates its own player, and the completion listener releases it after it
        // finishes playing.
        val mediaPlayer = MediaPlayer.create(context, soundId)
        mediaPlayer.setVolume(volume, volume)
        mediaPlayer.setOnCompletionListener { mp -> mp.release() }
        mediaPlayer.start()
    }

    fun setSoundOn(context: Context, soundOn: Boolean) {
        this.soundOn = soundOn
        SharedPreferencesUtils.storePreferenceBoolean(context, "SOUND_ON", soundOn)
    }

    fun getSoundOn(context: Context): Boolean {
        if (soundOn == null) {
            soundOn = SharedPreferencesUtils.getPreferenceBoolean(context, "SOUND_ON")
        }
        // If preferences give no value, sound counts as on.
        return soundOn ?: true
    }
}
