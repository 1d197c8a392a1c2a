/*
 * Plays interval audio at set times on the main looper and keeps one MediaPlayer at a time. Each
 * post carries this object as its token, so endSession cancels all pending ones.
 */
package com.brivafen.run.workout

import android.content.Context
import android.media.MediaPlayer

object WorkoutService {
    private val handler = android.os.Handler(android.os.Looper.getMainLooper())
    private var player: MediaPlayer? = null

    /**
     * A start time already passed gives a negative delay, which Handler treats as zero.
     */
    fun scheduleInterval(context: Context, interval: WorkoutInterval) = handler.postDelayed(
        { playAudio(context, interval.audioSrc, true) }, this, interval.startTimeAbsolute - System.currentTimeMillis())

    fun playAudio(context: Context, path: String, force: Boolean): Boolean {
        // An unforced call does not cut off audio that is still playing.
        if (player?.isPlaying == true && !force) return false
        player?.release()
        // Any failure in setup leaves player null, so the call returns false.
        player = runCatching { MediaPlayer().apply { setDataSource(context, android.net.Uri.parse(path)); prepare(); start() } }.getOrNull()
        return player != null
    }

    fun endSession(context: Context) {
        handler.removeCallbacksAndMessages(this)
        player?.release()
        player = null
    }
}
