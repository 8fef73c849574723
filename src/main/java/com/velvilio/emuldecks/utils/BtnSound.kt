/*
 * Plays a short click sound, either from a chosen file or from a bundled raw resource. setfile
 * replaces any existing player and must run before play, and release frees the player when the
 * owner is done.
 */
package com.velvilio.emuldecks.utils

import android.content.Context
import android.media.MediaPlayer

import com.velvilio.emuldecks.R

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BtnSound(private val context: Context) {

    private var mediaPlayer: MediaPlayer? = null

    fun setfile(file: File?) {
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.stop()
        }
        // The old player is released before a new one is made, so repeated setfile calls don't
        // keep players alive.
        mediaPlayer?.release()
        mediaPlayer = null

        try {
            if (file != null && file.exists()) {
                mediaPlayer = MediaPlayer()
                mediaPlayer!!.apply {
                    setAudioAttributes(
                        android.media.AudioAttributes.Builder()
                            .setContentType(android.media.AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(android.media.AudioAttributes.USAGE_MEDIA)
                            .build()
                    )
                    setDataSource(file.absolutePath)
                    // Preparation is asynchronous, so the player for a file may not be ready right
                    // after setfile returns.
                    prepareAsync()
                }
            } else {
                // A null or missing file falls back to the bundled sound; create returns an
                // already prepared player.
                mediaPlayer = MediaPlayer.create(context, R.raw.btnsound)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    fun play() {
        try {
            // A press while the sound is still playing is skipped rather than restarting it.
            if (mediaPlayer != null && mediaPlayer?.isPlaying == false) {
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        mediaPlayer?.start()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun release() {
        mediaPlayer?.release()
    }
}
