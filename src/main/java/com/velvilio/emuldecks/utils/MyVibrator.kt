/*
 * Gives short haptic feedback whose strength comes from a stored amplitude. init must run first:
 * it picks the vibrator service for the device's API level and clamps the amplitude to
 * 0..Constants.amplitudeMax. run then turns amp into a duration and picks a vibration call by API
 * level.
 */
package com.velvilio.emuldecks.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

import com.velvilio.emuldecks.Constants

class MyVibrator(
    private val activity: Activity
) {

    private lateinit var vib: Vibrator

    var amp = 0

    fun init(amplitude: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vib = vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            vib = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        amp = amplitude
        if (amp > Constants.amplitudeMax) {
            amp = Constants.amplitudeMax
        }
        if (amp < 0) {
            amp = 0
        }
    }

    /**
     * amp is a public var and can change after init, so it is clamped again here.
     */
    fun run() {
        if (amp > Constants.amplitudeMax) {
            amp = Constants.amplitudeMax
        }
        if (amp < 0) {
            amp = 0
        }
        // Duration in ms is amp / 4; below 5 ms nothing happens, so any amp under 20 is silent,
        // and amp 100 gives 25 ms.
        val times = amp / 4
        if (times < 5) return
        if (!vib.hasVibrator()) return
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val pattern = longArrayOf(0, times.toLong(), 0, 0)
                vib.vibrate(VibrationEffect.createWaveform(pattern, -1))
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val effect = if (vib.hasAmplitudeControl()) {
                    // Here strength, not length, varies: a fixed 50 ms pulse at amp.
                    VibrationEffect.createOneShot(50L, amp)
                } else {
                    VibrationEffect.createOneShot(times.toLong(), VibrationEffect.DEFAULT_AMPLITUDE)
                }
                vib.vibrate(effect)
            } else {
                @Suppress("DEPRECATION")
                vib.vibrate(times.toLong())
            }
        }catch (e : Throwable){
            // vibration failures are ignored
        }
    }
}
