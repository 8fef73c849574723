/*
 * Draws a four-way pad and turns touches into press and release reports for its four directions.
 * Each down or move event is sorted by Calculation.rectPovToGrid into a grid cell, and diagonal
 * cells count toward two directions. Only directions entered or left since the previous cell
 * produce reports, and lastValue carries that cell from one event to the next. Lifting or
 * cancelling clears every arrow and report at once. initUi picks the background, title and arrow
 * images from the button's ui settings and from files under dirPath.
 */
package com.velvilio.emuldecks.cstbtn

import android.content.Context
import android.graphics.BitmapFactory
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velvilio.emuldecks.R
import com.velvilio.emuldecks.keyinfo.CstButtonInfo
import java.io.File
import java.io.FileInputStream

class CstDpadButton(context: Context, cstBtnInfo: CstButtonInfo, pageid: Int) :
    CustomButton(context, cstBtnInfo, pageid) {
    /**
     * Child views come from the inflated layout, and each arrow's activated state tracks whether
     * its direction is currently reported as pressed.
     */
    private val tvTitle: TextView
    private val ivUp: ImageView
    private val ivRight: ImageView
    private val ivDown: ImageView
    private val ivLeft: ImageView
    private val ivBackground: ImageView

    /**
     * Holds the grid cell from the previous down or move event. Its value 0 is the centre, which
     * belongs to no direction group, so starting and resetting at 0 makes a new touch send only
     * press reports.
     */
    private var lastValue = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.item_keydpad, this)
        ivBackground = findViewById<ImageView>(R.id.ivBackground)
        ivLeft = findViewById<ImageView>(R.id.ivLeft)
        ivRight = findViewById<ImageView>(R.id.ivRight)
        ivUp = findViewById<ImageView>(R.id.ivUp)
        ivDown = findViewById<ImageView>(R.id.ivDown)
        tvTitle = findViewById<TextView>(R.id.tvTitle)

        // Converts 16 dp to pixels and sets the size in px, so the title keeps the same physical
        // size at any screen density.
        tvTitle.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics
            )
        )
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                isPressed = true
                val value = Calculation.rectPovToGrid(width, height, event.x, event.y)

                // Corner cells appear in two lists, so a diagonal such as 8 holds left and up
                // together.
                val upGroup = listOf(8, 1, 2)
                val downGroup = listOf(4, 5, 6)
                val leftGroup = listOf(8, 7, 6)
                val rightGroup = listOf(2, 3, 4)

                // Releases are sent before presses, and each report is skipped when its reportN is
                // null. For example, sliding from 8 to 2 releases left through report0 and sends
                // nothing for up, because both cells are in upGroup. It then presses right through
                // report1.
                if (lastValue != value) {
                    if (leftGroup.contains(lastValue) && !leftGroup.contains(value)) {
                        ivLeft.isActivated = false
                        cstBtnInfo.report0?.let {
                            sendInactiveReport(it)
                        }
                    }
                    if (rightGroup.contains(lastValue) && !rightGroup.contains(value)) {
                        ivRight.isActivated = false
                        cstBtnInfo.report1?.let {
                            sendInactiveReport(it)
                        }
                    }
                    if (upGroup.contains(lastValue) && !upGroup.contains(value)) {
                        ivUp.isActivated = false
                        cstBtnInfo.report2?.let {
                            sendInactiveReport(it)
                        }
                    }
                    if (downGroup.contains(lastValue) && !downGroup.contains(value)) {
                        ivDown.isActivated = false
                        cstBtnInfo.report3?.let {
                            sendInactiveReport(it)
                        }
                    }

                    // A press fires only for a group the previous cell was outside, so moving from
                    // 8 to 1 keeps up held without a second press report.
                    if (!leftGroup.contains(lastValue) && leftGroup.contains(value)) {
                        ivLeft.isActivated = true
                        cstBtnInfo.report0?.let {
                            sendActiveReport(it)
                        }
                    }
                    if (!rightGroup.contains(lastValue) && rightGroup.contains(value)) {
                        ivRight.isActivated = true
                        cstBtnInfo.report1?.let {
                            sendActiveReport(it)
                        }
                    }
                    if (!upGroup.contains(lastValue) && upGroup.contains(value)) {
                        ivUp.isActivated = true
                        cstBtnInfo.report2?.let {
                            sendActiveReport(it)
                        }
                    }
                    if (!downGroup.contains(lastValue) && downGroup.contains(value)) {
                        ivDown.isActivated = true
                        cstBtnInfo.report3?.let {
                            sendActiveReport(it)
                        }
                    }
                    // Stored only after a change, so repeated moves inside one cell skip every
                    // group check.
                    lastValue = value
                }
            }

            // Every arrow and report is cleared whichever were active, and lastValue returns to 0
            // so the next touch starts from the centre.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                isPressed = false
                ivLeft.isActivated = false
                ivRight.isActivated = false
                ivUp.isActivated = false
                ivDown.isActivated = false
                cleanAllReport()
                lastValue = 0
            }
        }

        // Only the four handled actions are consumed; any other action, or a null event, returns
        // false.
        return (event?.action == MotionEvent.ACTION_DOWN || event?.action == MotionEvent.ACTION_MOVE
                || event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL)
    }

    /**
     * Applies the ui settings in four steps: background, title, arrow images and sound file. The
     * background is read from dirPath as 0.png, and 1.png to 4.png supply the left, right, up and
     * down arrows.
     */
    override fun initUi() {
        val ui = cstBtnInfo.ui
        // Exactly one of three background sources is used, and the first two clear the view's own
        // background so that only ivBackground shows.
        if (ui.backdefault) {
            ivBackground.setImageResource(R.drawable.background_dpad)
            ivBackground.visibility = View.VISIBLE
            background = null
        } else if (ui.backImage) {
            //使用背景bgfile文件
            background = null;
            try {
                val bgfile = File(dirPath, "0.png")
                // A missing file, or one that BitmapFactory returns null for, leaves
                // ivBackground's image and visibility as they were; only a thrown exception hides
                // it.
                if (bgfile.exists()) {
                    FileInputStream(bgfile).use { fileInputStream ->
                        BitmapFactory.decodeStream(fileInputStream)?.also {
                            ivBackground.setImageBitmap(it)
                            ivBackground.visibility = View.VISIBLE
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ivBackground.visibility = View.GONE
            }
        } else {
            setBackgroundResource(R.drawable.background_panel)
            ivBackground.visibility = View.GONE
        }
        // This tint is applied after every branch, even when ivBackground has just been hidden.
        setImagedTintColor(ivBackground)

        if (ui.showText && ui.foreText.isNotBlank()) {
            // A dark ui gets light text and a light ui gets dark text, for contrast.
            val color = if (ui.isDark)
                TextColor.Light.value
            else
                TextColor.Dark.value
            tvTitle.setTextColor(color.toInt())
            tvTitle.text = ui.foreText

            tvTitle.visibility = View.VISIBLE
        } else {
            tvTitle.visibility = View.GONE
        }

        // Each arrow shows the drawable from the keyInfo of its report's first entry when that
        // resource id is non-null and non-zero. Otherwise, including when the report is null, the
        // built-in triangle for that side is used.
        if (ui.foredefault) {
            ivLeft.setImageResource(
                cstBtnInfo.report0?.get(0)?.usage?.keyInfo?.drawableRes.takeIf {
                    it != null && it != 0
                } ?: R.drawable.svg_triangle_left
            )
            ivRight.setImageResource(
                cstBtnInfo.report1?.get(0)?.usage?.keyInfo?.drawableRes.takeIf {
                    it != null && it != 0
                } ?: R.drawable.svg_triangle_right
            )
            ivUp.setImageResource(
                cstBtnInfo.report2?.get(0)?.usage?.keyInfo?.drawableRes.takeIf {
                    it != null && it != 0
                } ?: R.drawable.svg_triangle_up
            )
            ivDown.setImageResource(
                cstBtnInfo.report3?.get(0)?.usage?.keyInfo?.drawableRes.takeIf {
                    it != null && it != 0
                } ?: R.drawable.svg_triangle_down
            )

            ivLeft.visibility = View.VISIBLE
            ivRight.visibility = View.VISIBLE
            ivUp.visibility = View.VISIBLE
            ivDown.visibility = View.VISIBLE
        } else {
            // Each arrow falls back on its own. Without its file flag it gets the built-in
            // triangle, and with the flag the same missing-file and exception rules as the
            // background apply.
            if (ui.foreImage1) {
                val fgfile1 = File(dirPath, "1.png")
                try {
                    if (fgfile1.exists()) {
                        FileInputStream(fgfile1).use { fileInputStream ->
                            BitmapFactory.decodeStream(fileInputStream)?.also {
                                ivLeft.setImageBitmap(it)
                                ivLeft.visibility = View.VISIBLE
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ivLeft.visibility = View.GONE
                }
            } else {
                ivLeft.setImageResource(R.drawable.svg_triangle_left)
                ivLeft.visibility = View.VISIBLE
            }

            if (ui.foreImage2) {
                val fgfile2 = File(dirPath, "2.png")
                try {
                    if (fgfile2.exists()) {
                        FileInputStream(fgfile2).use { fileInputStream ->
                            BitmapFactory.decodeStream(fileInputStream)?.also {
                                ivRight.setImageBitmap(it)
                                ivRight.visibility = View.VISIBLE
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ivRight.visibility = View.GONE
                }
            } else {
                ivRight.setImageResource(R.drawable.svg_triangle_right)
                ivRight.visibility = View.VISIBLE
            }

            if (ui.foreImage3) {
                val fgfile3 = File(dirPath, "3.png")
                try {
                    if (fgfile3.exists()) {
                        FileInputStream(fgfile3).use { fileInputStream ->
                            BitmapFactory.decodeStream(fileInputStream)?.also {
                                ivUp.setImageBitmap(it)
                                ivUp.visibility = View.VISIBLE
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ivUp.visibility = View.GONE
                }
            } else {
                ivUp.setImageResource(R.drawable.svg_triangle_up)
                ivUp.visibility = View.VISIBLE
            }

            if (ui.foreImage4) {
                val fgfile4 = File(dirPath, "4.png")
                try {
                    if (fgfile4.exists()) {
                        FileInputStream(fgfile4).use { fileInputStream ->
                            BitmapFactory.decodeStream(fileInputStream)?.also {
                                ivDown.setImageBitmap(it)
                                ivDown.visibility = View.VISIBLE
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ivDown.visibility = View.GONE
                }
            } else {
                ivDown.setImageResource(R.drawable.svg_triangle_down)
                ivDown.visibility = View.VISIBLE
            }
        }

        // Because btnSound is nullable, no sound file is set in either branch when it is absent.
        if (ui.showsound) {
            val soundFile = File(dirPath, "sound")
            btnSound?.setfile(soundFile)
        } else {
            btnSound?.setfile(null)
        }

    }
}
