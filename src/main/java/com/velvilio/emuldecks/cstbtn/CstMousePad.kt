/*
 * Turns touches on a custom on-screen button into relative mouse movement and left-button clicks
 * sent as HID mouse reports. Touch-down places the pointer image, moves send scaled deltas through
 * HidReport and devble, and lift-off either presses the button with a delayed release or recenters
 * the pointer. The delayed release runs in a coroutine held in dcCoroutine. A touch-down while it
 * is pending cancels it, leaving the button pressed until the next lift. initUi picks the
 * background and sound file from cstBtnInfo.ui and dirPath.
 */
package com.velvilio.emuldecks.cstbtn

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.ImageView
import com.velvilio.emuldecks.Constants
import com.velvilio.emuldecks.GlobalSetting
import com.velvilio.emuldecks.R
import com.velvilio.emuldecks.dev.HidReport
import com.velvilio.emuldecks.hid.ReportType
import com.velvilio.emuldecks.hid.Usage
import com.velvilio.emuldecks.keyinfo.CstButtonInfo
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CstMousePad(context: Context, cstBtnInfo: CstButtonInfo, pageid: Int):CustomButton(context,cstBtnInfo, pageid) {
    private val ivPointer : ImageView
    init { LayoutInflater.from(context).inflate(R.layout.item_mousepad, this) ;ivPointer = findViewById(R.id.ivPointer)}
    private var mouseHasMoved = false
    private var mouseTime = 0L
    private var mouseOffsetX = 0f
    private var mouseOffsetY = 0f
    private val usageX = Usage.MOUSE_GD_X
    private val usageY = Usage.MOUSE_GD_Y

    private var mouseDoubleClickHold = false
    private var dcCoroutine: CoroutineScope? = null

    /**
     * Keeps the pointer 16 px inside the left/top edges and half its size plus 16 px inside the
     * right/bottom edges; with width 300 and pointer width 40, x is capped at 264.
     */
    private fun setPointerLocation(event: MotionEvent) {
        val nx = when {
            event.x < 16f ->{ 16f }
            event.x > width - ivPointer.width/2-16 -> { (width - ivPointer.width/2-16).toFloat() }
            else -> event.x
        }
        ivPointer.x = nx
        val ny = when{
            event.y < 16f -> { 16f }
            event.y > height - ivPointer.height/2-16 -> { (height - ivPointer.height/2-16).toFloat() }
            else -> event.y
        }
        ivPointer.y = ny
    }

    /**
     * setPointerLocation moves the pointer through x/y, so animating translation back to 0 returns
     * it to its layout position.
     */
    private fun setPointerCenter() {
        ivPointer.animate().translationX(0f).translationY(0f).setDuration(150).start()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when(event?.action) {
            MotionEvent.ACTION_DOWN -> {
                mouseTime = 0
                mouseHasMoved = false
                setTag(R.id.tag_view_touchdown_time,event.eventTime)
                setPointerLocation(event)
                // A touch while the delayed release is pending starts a double-click hold
                mouseDoubleClickHold = dcCoroutine?.run { cancel(); dcCoroutine = null; true } ?: false
            }
            MotionEvent.ACTION_MOVE -> {
                // A mouseTime of 0 means no baseline yet: the first move only records position and
                // time, and sends nothing.
                if (mouseTime == 0L) {
                    mouseOffsetX = event.x
                    mouseOffsetY = event.y
                    mouseTime = event.eventTime
                }else if(event.eventTime - mouseTime>10) {
                    val dx = (event.x-mouseOffsetX).toInt()
                    val dy = (event.y-mouseOffsetY).toInt()
                    if(dx!=0 || dy!=0) {
                        mouseOffsetX = event.x
                        mouseOffsetY = event.y
                        // The first non-zero delta only sets mouseHasMoved and a new baseline, so
                        // that step is dropped and later deltas are sent.
                        if (mouseHasMoved) {
                            mouseTime = event.eventTime
                            // Deltas are scaled by sensMouse/30; with sensMouse 30, a dx of 6
                            // stays 6.
                            val offsetX = dx * GlobalSetting.sensMouse / 30
                            val offsetY = dy * GlobalSetting.sensMouse / 30
                            HidReport.setData(usageX, offsetX);HidReport.setData(usageY, offsetY)
                            devble?.sendReport(ReportType.Mouse)
                        }
                        mouseHasMoved = true
                    }
                }
                setPointerLocation(event)
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // Assumes ACTION_DOWN stored the tag first.
                val touchdowntime = getTag(R.id.tag_view_touchdown_time) as Long
                // A tap means no reported movement and a touch shorter than TOUCH_CLICK_INTERVAL.
                if (!mouseHasMoved && event.eventTime - touchdowntime < Constants.TOUCH_CLICK_INTERVAL) {
                    // During a hold, the button is still pressed from the first tap, so it is
                    // released and then pressed again, which gives a double click.
                    if (mouseDoubleClickHold && HidReport.removeData(Usage.MOUSE_Bt1)==true) {
                        devble?.sendReport(ReportType.Mouse)
                        devble?.sendDelay()
                    }
                    HidReport.setData(Usage.MOUSE_Bt1)
                    devble?.sendReport(ReportType.Mouse)
                    if(GlobalSetting.soundenable) btnSound?.play()
                    context?.sendBroadcast(Intent(Constants.USER_PLAY_VIBRATOR))
                    // Release the button after a short delay unless a second tap arrives first
                    CoroutineScope(Dispatchers.Default).also { dcCoroutine = it }.launch {
                        try {
                            dcCoroutine = this
                            delay(Constants.TOUCH_CLICK_INTERVAL)
                            if(HidReport.removeData(Usage.MOUSE_Bt1)==true) devble?.sendReport(ReportType.Mouse)
                        } catch (e: Throwable) {
                        } finally { dcCoroutine = null }
                    }
                }else{
                    // If a drag or long press ends during a hold, the button is released, so a
                    // drag done with the button held ends here.
                    if(mouseDoubleClickHold) {
                        if(HidReport.removeData(Usage.MOUSE_Bt1)==true) {
                            devble?.sendReport(ReportType.Mouse)
                        }
                        mouseDoubleClickHold = false
                    }
                    setPointerCenter()
                }
            }
            else -> return false
        }
        return true
    }

    override fun initUi() {
        val ui = cstBtnInfo.ui
        when {
            ui.backdefault -> setBackgroundResource(R.drawable.background_corner_normal)
            // backdefault wins over backImage; a file that cannot be decoded leaves the background
            // unchanged, while an exception clears it.
            ui.backImage -> {
                try {
                    val imageFile = File(dirPath, "0.png")
                    if (imageFile.exists()) {
                        FileInputStream(imageFile).use { fs ->
                            BitmapFactory.decodeStream(fs)?.run { background = BitmapDrawable(context.resources,this) }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    background = null
                }
            }
            else -> setBackgroundResource(R.drawable.background_panel)
        }
        // Sound is loaded from the "sound" file in dirPath only when showsound is set.
        when(ui.showsound) {
            true -> btnSound?.setfile(File(dirPath, "sound"))
            false -> btnSound?.setfile(null)
        }
    }
}
