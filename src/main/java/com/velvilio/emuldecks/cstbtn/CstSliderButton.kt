/*
 * A slider-style on-screen key: dragging along its longer axis sends one press and release of a
 * mapped report list for every 20 dp travelled, and the direction of travel picks which of two
 * lists. initUi lays out a LinearLayout of arrow image, title and arrow image along that axis, and
 * loads the background and arrow images from the key's directory. onTouchEvent turns drag distance
 * into whole steps, tracked in sliderStart and sliderOffset. The inherited CustomButton methods do
 * the sending, and lifting or cancelling the touch clears every report type the key uses.
 */
package com.velvilio.emuldecks.cstbtn

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velvilio.emuldecks.R
import com.velvilio.emuldecks.keyinfo.CstButtonInfo
import com.velvilio.emuldecks.keyinfo.CstReportCell
import com.velvilio.emuldecks.keyinfo.divLsH
import com.velvilio.emuldecks.keyinfo.divLsV
import com.velvilio.emuldecks.keyinfo.divPrH
import com.velvilio.emuldecks.keyinfo.divPrV
import java.io.File

class CstSliderButton(context: Context, cstBtnInfo: CstButtonInfo, pageid : Int) : CustomButton(context, cstBtnInfo, pageid) {

    /**
     * Touch coordinate in px along the slider axis at ACTION_DOWN; every move is measured from
     * here.
     */
    private var sliderStart = 0f;
    /**
     * Signed count of steps already reported in the current drag, where positive means right or
     * down; reset to 0 on each touch-down.
     */
    private var sliderOffset = 0

    private val layoutSlider: LinearLayout
    private val tvTitle: TextView
    private val ivFirst: ImageView
    private val ivSecond: ImageView

    /**
     * Drag distance in dp that counts as one step.
     */
    private val stepDp = 20

    init {
        LayoutInflater.from(context).inflate(R.layout.item_keyslider, this, true)

        layoutSlider = findViewById(R.id.layoutSlider)
        tvTitle = findViewById(R.id.tvTitle)
        ivFirst = findViewById(R.id.ivFirst)
        ivSecond = findViewById(R.id.ivSecond)

        // The title is fixed at 16 dp converted to px, so its size ignores the font scale that sp
        // units would apply.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics))


    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false

        var sender = false;
        // Square views count as vertical; initUi uses the same width > height test, so the arrow
        // layout and the drag directions agree.
        val horizontal = this.height < this.width;
        var report: List<CstReportCell>? = null;
        var diff = 0;
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                this.isPressed = true
                sliderStart = if(horizontal) event.x else event.y
                sliderOffset = 0;
                // The touch-down time stored in a view tag also serves as the time of the last
                // processed move for the throttle below.
                this.setTag(R.id.tag_view_touchdown_time, event.eventTime)
                sender = true;
            }
            MotionEvent.ACTION_MOVE -> {
                sender = true;
                val lastTouch = this.getTag(R.id.tag_view_touchdown_time) as Long
                // Moves that come 10 ms or less after the last processed one are skipped, but they
                // are still consumed.
                if(event.eventTime - lastTouch > 10) {
                    this.setTag(R.id.tag_view_touchdown_time, event.eventTime)
                    // Number of whole steps the finger has travelled from the touch-down point
                    val i =
                        (pxToDp((if (horizontal) event.x else event.y) - sliderStart) / stepDp).toInt()
                    // toInt truncates toward zero, so step 0 spans -20 to +20 dp around the start.
                    // For example, at density 2 a 90 px drag is 45 dp / 20 = 2.25, so i = 2, and
                    // from offset 0 that gives diff 2.
                    if (i > sliderOffset) {
                        diff = i -sliderOffset
                        // Moving right or down selects report1 when horizontal but report0 when
                        // vertical, which matches the icons initUi puts in ivSecond; ivSecond is
                        // lit to show the direction.
                        report = if (horizontal) cstBtnInfo.report1 else cstBtnInfo.report0
                        ivFirst.isActivated = false
                        ivSecond.isActivated = true
                    } else if (i < sliderOffset) {
                        diff = sliderOffset - i
                        // The opposite direction picks the other list and lights ivFirst instead.
                        report = if (horizontal) cstBtnInfo.report0 else cstBtnInfo.report1
                        ivFirst.isActivated = true
                        ivSecond.isActivated = false
                    }
                    if (diff > 0) {
                        // The offset advances only when a whole step was crossed, so a finger that
                        // stays within one step sends nothing more.
                        sliderOffset = i
                        if (report != null) {
                            if (report.isNotEmpty()) {
                                // Each crossed step becomes one full press and release, so a jump
                                // of three steps between samples still sends three taps.
                                for (j in 0 until diff) {
                                    sendActiveReport(report)
                                    sendInactiveReport(report);
                                }
                            }
                        }
                    }
                }

            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                this.isPressed = false
                ivFirst.isActivated = false
                ivSecond.isActivated = false
                sender = true;
                // Clears every report type found in all four report lists, not only the one last
                // sent.
                cleanAllReport();
            }
        }
        // Down, move, up and cancel are consumed; any other action returns false.
        return sender;
    }




    /**
     * Divides by display density; for example, 60 px at density 3 is 20 dp, exactly one step.
     */
    fun pxToDp(px: Float): Float {
        return px / context.resources.displayMetrics.density;
    }


    override fun initUi() {

        val ui = cstBtnInfo.ui;
        // backdefault takes precedence over backImage; a missing 0.png leaves the background
        // unchanged.
        if (ui.backdefault) {
            setBackgroundResource(R.drawable.background_round_normal);
        } else if (ui.backImage) {
            try {
                val img = File(dirPath, "0.png");
                if (img.exists()) {
                    val inputStream = img.inputStream();
                    val image: Bitmap? = inputStream.use { BitmapFactory.decodeStream(it) }
                    background = BitmapDrawable(context.resources, image);
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure while reading or decoding 0.png removes the background entirely.
                background = null;
            }

        } else {
            setBackgroundResource(R.drawable.background_panel);
        }


        // Applied after the background is chosen, so the pressed-state tint covers whichever
        // drawable was set.
        setBackgroundColor()

        // Text color follows isDark, so dark keys get light text.
        if (!ui.showText || ui.foreText.isBlank()) {
            tvTitle.text = null;
        } else {
            tvTitle.setTextColor(
                if (ui.isDark) TextColor.Light.value.toInt() else TextColor.Dark.value.toInt()
            );
            tvTitle.text = ui.foreText;
        }

        val horizontal: Boolean
        // Ratio of the long side to the short side, at least 2.5, used below as layout weights. A
        // zero size means the view has not been measured yet, so the ratio is estimated from the
        // stored layout size scaled by the divisors for the current orientation.
        val lenPX: Float = if (this.height != 0 && this.width != 0) {
            horizontal = this.width > this.height;
            val proportion = if (horizontal) {
                this.width.toFloat() / this.height.toFloat();
            } else {
                this.height.toFloat() / this.width.toFloat();
            }
            if (proportion < 2.5f) 2.5f else proportion;
        } else {
            val h = if (cstBtnInfo.local.isLandscape) divLsH else divPrH;
            val v = if (cstBtnInfo.local.isLandscape) divLsV else divPrV;
            val hLen = cstBtnInfo.local.width * h;
            val vLen = cstBtnInfo.local.height * v;
            horizontal = hLen > vLen;
            val proportion = if (horizontal) {
                hLen / vLen;
            } else {
                vLen / hLen;
            }
            if (proportion < 2.5f) 2.5f else proportion;
        }

        // Each arrow gets weight 1 and the title gets the rest. With ratio 3 (for example 300x100
        // px), each arrow gets 100 px, a square cell, and the 2.5 floor keeps the title weight at
        // least 0.5.
        if (horizontal) {
            layoutSlider.orientation = LinearLayout.HORIZONTAL
            ivFirst.layoutParams = LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1f
            )
            tvTitle.layoutParams = LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, lenPX - 2f
            )
            ivSecond.layoutParams = LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1f
            )
        } else {
            layoutSlider.orientation = LinearLayout.VERTICAL
            ivFirst.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f
            )
            tvTitle.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, lenPX - 2f
            )
            ivSecond.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f
            )
        }



        if (cstBtnInfo.ui.foredefault) {
            // Default icons come from the first cell of each report list; a null or 0 drawable
            // falls back to a triangle.
            val res1 = cstBtnInfo.report0?.firstOrNull()?.usage?.keyInfo?.drawableRes;
            val res2 = cstBtnInfo.report1?.firstOrNull()?.usage?.keyInfo?.drawableRes;
            if (horizontal) {
                // Horizontal puts report0's icon on the left (ivFirst) and report1's on the right.
                // Vertical puts report1 on top and report0 at the bottom, the same sides
                // onTouchEvent lights for each list.
                ivFirst.setImageResource(res1?.let { if (it == 0) R.drawable.svg_triangle_left else it } ?: R.drawable.svg_triangle_left);
                ivSecond.setImageResource(res2?.let { if (it == 0) R.drawable.svg_triangle_right else it } ?: R.drawable.svg_triangle_right);
            } else {
                ivFirst.setImageResource(res2?.let { if(it == 0) R.drawable.svg_triangle_up else it } ?: R.drawable.svg_triangle_up);
                ivSecond.setImageResource(res1?.let { if (it == 0) R.drawable.svg_triangle_down else it } ?: R.drawable.svg_triangle_down);
            }
            ivFirst.visibility = VISIBLE
            ivSecond.visibility = VISIBLE
        } else {
            // Both arrows start hidden; each side reappears only if its custom image decodes or
            // its default triangle is used.
            ivFirst.visibility = GONE
            ivSecond.visibility = GONE
            // 1.png belongs to the report0 side: the first view when horizontal, the second when
            // vertical. A missing or undecodable file leaves that side hidden.
            if (cstBtnInfo.ui.foreImage1) {
                try {
                    val img = File(dirPath, "1.png");
                    if (img.exists()) {
                        val inputStream = img.inputStream();
                        inputStream.use {
                            val image: Bitmap? = BitmapFactory.decodeStream(inputStream)
                            if (image != null) {
                                if (horizontal) {
                                    ivFirst.setImageBitmap(image);
                                    ivFirst.visibility = VISIBLE;
                                } else {
                                    ivSecond.setImageBitmap(image);
                                    ivSecond.visibility = VISIBLE;
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace();
                }
            } else {
                if (horizontal) {
                    ivFirst.setImageResource(R.drawable.svg_triangle_left);
                    ivFirst.visibility = VISIBLE;
                } else {
                    ivSecond.setImageResource(R.drawable.svg_triangle_down);
                    ivSecond.visibility = VISIBLE;
                }
            }

            // 2.png belongs to the report1 side, mirroring the 1.png case.
            if (cstBtnInfo.ui.foreImage2) {
                try {
                    val img = File(dirPath, "2.png");
                    if (img.exists()) {
                        val inputStream = img.inputStream();
                        inputStream.use {
                            val image: Bitmap? = BitmapFactory.decodeStream(inputStream)
                            if (image != null) {
                                if (horizontal) {
                                    ivSecond.setImageBitmap(image);
                                    ivSecond.visibility = VISIBLE;
                                } else {
                                    ivFirst.setImageBitmap(image);
                                    ivFirst.visibility = VISIBLE;
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                if (horizontal) {
                    ivSecond.setImageResource(R.drawable.svg_triangle_right);
                    ivSecond.visibility = VISIBLE;
                } else {
                    ivFirst.setImageResource(R.drawable.svg_triangle_up);
                    ivFirst.visibility = VISIBLE;
                }
            }
        }

        // Repoints the sound set up in CustomButton's init, or passes null when this key's sound
        // is off.
        if (ui.showsound) {
            val soundFile = File(dirPath, "sound");
            btnSound?.setfile(soundFile);
        } else {
            btnSound?.setfile(null);
        }
    }
}
