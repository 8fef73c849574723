/*
 * Image view that shows scan and connection state: a static scan icon when idle, the same icon
 * spinning while scanning, connecting or discovering, an error icon on failure, and a device icon
 * when connected.
 */
package com.velvilio.emuldecks.ble

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.appcompat.widget.AppCompatImageView

import com.velvilio.emuldecks.R

class BleStatusView(context: Context, attrs: AttributeSet): AppCompatImageView(context, attrs) {
    /**
     * Starts as INVALID, so an initial update(INVALID) is ignored and leaves the image unchanged.
     */
    private var bleStatus = BleStatus.INVALID
    private var rotate:Animation

    init {
        rotate = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_with_center)
    }

    fun update(status: BleStatus) {
        if (bleStatus == status) return
        bleStatus = status
        when (status) {
            BleStatus.STOP, BleStatus.SCANSTOP, BleStatus.DISCONNECT -> {
                this.clearAnimation()
                setImageResource(R.drawable.svg_scan)
            }
            BleStatus.SCANNING, BleStatus.CONNECTING, BleStatus.DISCOVER -> {
                // Moving between spinning states keeps the running animation instead of restarting
                // it.
                if (this.animation==null || this.animation?.hasStarted() == false) {
                    setImageResource(R.drawable.svg_scan)
                    startAnimation(rotate)
                }
            }
            BleStatus.CONNECTFAIL, BleStatus.INVALID -> {
                this.clearAnimation()
                setImageResource(R.drawable.svg_error)
            }
            BleStatus.CONNECTED -> {
                this.clearAnimation()
                setImageResource(R.drawable.svg_device)
            }
        }
    }
}
