/*
 * Runs a rotary knob: drags around the centre are turned into whole steps of 45° (eight per turn),
 * and each step sends a report as a press followed by a release. A positive step uses report1 and
 * a negative step uses report0. Four fields carry the gesture between events: lastAngle,
 * touchOnCenter, knobAngle and the touch-down-time tag, which ACTION_DOWN must set before any MOVE
 * reads it. setStick draws the knob image at knobAngle on a ring. initUi sets the title,
 * background and knob image, then calls setStick and configures sound.
 */
package com.velvilio.emuldecks.cstbtn

import android.content.Context
import android.graphics.BitmapFactory
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import com.velvilio.emuldecks.R
import com.velvilio.emuldecks.keyinfo.CstButtonInfo
import com.velvilio.emuldecks.keyinfo.CstReportCell
import java.io.File
import java.io.FileInputStream
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.round
import kotlin.math.sin

class CstKnobButton(context: Context,cstBtnInfo: CstButtonInfo,pageid:Int) : CustomButton(context,cstBtnInfo,pageid) {

    companion object{
        private const val BINDSTEPS=8
        /**
         * π/4 rad, about 0.785, which is 45°.
         */
        private const val STEP=Math.PI*2/BINDSTEPS
    }

    private val ivBackground:ImageView
    private val ivKnob:ImageView
    private val tvTitle:TextView

    private var lastAngle = 0.0
    private var touchOnCenter = false

    /**
     * In degrees; -90 puts the knob at the top, since screen y grows downward and sin(-90°) = -1.
     */
    private var knobAngle = -90

    init {
        LayoutInflater.from(context).inflate(R.layout.item_keyknob, this)
        ivBackground = findViewById(R.id.ivBackground)
        ivKnob = findViewById(R.id.ivKnob)
        tvTitle = findViewById(R.id.tvTitle)
        ivKnob.scaleX=0.2f
        ivKnob.scaleY=0.2f
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics))
    }

    // Places and rotates the knob on a circle around the centre according to knobAngle
    private fun setStick(){
        // Before layout the view size is 0, so the size is estimated from the local fraction times
        // the screen size.
        val width = if (width==0) cstBtnInfo.local.width * context.resources.displayMetrics.widthPixels  else width.toFloat()
        val height = if (height==0) cstBtnInfo.local.height * context.resources.displayMetrics.heightPixels else height.toFloat()
        ivKnob.pivotX = width/2f
        ivKnob.pivotY = height/2f
        ivKnob.rotation = knobAngle.toFloat()
        // Example: a 200×200 view at -90° gives offset 76, translationX ≈ 0 and translationY =
        // -76.
        val offset = (min(width,height) * 0.38f)
        ivKnob.translationX = offset * cos(knobAngle*PI/180).toFloat()
        ivKnob.translationY = offset * sin(knobAngle*PI/180).toFloat()
        ivKnob.visibility= VISIBLE
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        var result = false
        // The centre is (r, r), taken from width alone.
        val r = width/2
        when(event?.action){
            MotionEvent.ACTION_DOWN ->{
                isPressed =true
                setTag(R.id.tag_view_touchdown_time,event.eventTime)
                val distance = hypot((event.x - r),(event.y - r))
                val polar = Calculation.rectStickToPolar(width, event.x, event.y)
                // A touch within 20% of the radius counts as on the centre and does not turn the
                // knob.
                touchOnCenter = distance < (r * 0.2)
                lastAngle = polar.a
                ivKnob.isActivated = true
                result = true
            }
            MotionEvent.ACTION_MOVE ->{
                // The cast needs the tag from ACTION_DOWN; it is refreshed only when a move is
                // processed, so moves closer than 10 ms to the last processed one are skipped.
                val rawTime = getTag(R.id.tag_view_touchdown_time) as Long
                val distance = hypot((event.x - r),(event.y - r))
                if (event.eventTime - rawTime > 10) {
                    val polar = Calculation.rectStickToPolar(width, event.x, event.y)
                    if (touchOnCenter){
                        // Hysteresis: a touch leaves the centre only beyond 30% of the radius, but
                        // enters it within 20%. While on the centre, lastAngle just follows the
                        // finger.
                        touchOnCenter = distance < (r*0.3)
                        lastAngle = polar.a
                    }else{
                        touchOnCenter = distance < (r*0.2)
                        val delta = polar.a - lastAngle
                        // Wraps delta into [-π, π] so crossing the ±π seam is not read as a full
                        // turn; for example 3.0 → -3.0 gives -6.0 + 2π ≈ 0.28.
                        val offsetd = if (delta>Math.PI){
                            delta-Math.PI*2
                        }else if (delta<-Math.PI){
                            delta+Math.PI*2
                        }else{
                            delta
                        }
                        // Example: offsetd 0.9 gives 0.9/0.785 ≈ 1.15, which rounds to one step;
                        // 0.28 rounds to zero and sends nothing.
                        val offsetSteps = round(offsetd/STEP)
                        if (abs(offsetSteps)>0){
                            // Keeps the remainder: with offsetd 0.9, lastAngle becomes polar.a -
                            // 0.115, so the leftover counts toward the next step.
                            lastAngle = polar.a + (offsetSteps*STEP-offsetd)
                            knobAngle += round((offsetSteps*STEP) * 180 / Math.PI).toInt()
                            // mod keeps the angle in 0..359 even after negative steps.
                            knobAngle = knobAngle.mod(360)
                            setStick()
                            val report:List<CstReportCell>?
                            val steps:Int
                            if (offsetSteps>0){
                                steps = offsetSteps.toInt()
                                report = cstBtnInfo.report1
                            }else{
                                steps = -offsetSteps.toInt()
                                report = cstBtnInfo.report0
                            }
                            // Each step sends an active report and then an inactive one, so three
                            // steps send three press/release pairs.
                            if (report!=null&& report.isNotEmpty()){
                                for (i in 0 until steps) {
                                    sendActiveReport(report)
                                    sendInactiveReport(report)
                                }
                            }
                        }
                    }
                    setTag(R.id.tag_view_touchdown_time,event.eventTime)
                }
                result = true
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL ->{
                isPressed =false
                ivKnob.isActivated = false
                // Release or cancel clears all reports and leaves knobAngle where it is.
                cleanAllReport()
                result = true
            }
        }
        return result
    }


    override fun initUi(){
        val ui = cstBtnInfo.ui
        if (ui.showText){
            if (ui.foreText.isNotBlank()){
                tvTitle.setTextColor((if (ui.isDark) TextColor.Light else TextColor.Dark).value.toInt())
                tvTitle.text = ui.foreText
                tvTitle.visibility= VISIBLE
            }else{
                tvTitle.visibility= GONE
            }
        }else{
            tvTitle.visibility= GONE
        }

        // The default background is drawn in ivBackground, so the view's own background is
        // cleared.
        if (ui.backdefault){
            ivBackground.setImageResource(R.drawable.background_knob)
            ivBackground.visibility=VISIBLE
            background = null
        }else if (ui.backImage){
            background = null
            try {
                val imageFile = File(dirPath,"0.png")
                // A missing 0.png leaves ivBackground's visibility as it was; only an exception
                // hides it.
                if (imageFile.exists()) {
                    FileInputStream(imageFile).use { stream ->
                        val bitmap = BitmapFactory.decodeStream(stream)
                        bitmap?.let {
                            ivBackground.setImageBitmap(bitmap)
                            ivBackground.visibility = VISIBLE
                        }
                    }
                }
            }catch (e:java.lang.Exception){
                e.printStackTrace()
                ivBackground.visibility=GONE
            }
        }else{
            setBackgroundResource(R.drawable.background_panel)
            ivBackground.visibility=GONE
        }
        // Runs after every background branch, including when ivBackground is hidden.
        setImagedTintColor(ivBackground)

        if (ui.foredefault){
            ivKnob.setImageResource(R.drawable.svg_triangle_right)
        }else if(ui.foreImage1){
            try {
                val imageFile = File(dirPath,"1.png")
                // A missing 1.png keeps the knob's current image, while an exception swaps in the
                // circle.
                if (imageFile.exists()) {
                    FileInputStream(imageFile).use { stream ->
                        val bitmap = BitmapFactory.decodeStream(stream)
                        bitmap?.let {
                            ivKnob.setImageBitmap(bitmap)
                            ivKnob.visibility = VISIBLE
                        }
                    }
                }
            }catch (e:java.lang.Exception){
                e.printStackTrace()
                ivKnob.setImageResource(R.drawable.svg_circle)
            }
        }else{
            ivKnob.setImageResource(R.drawable.svg_circle)
        }
        // Repositions the knob at the current knobAngle after the image has changed.
        setStick()
        if (ui.showsound){
            // The sound file is always named "sound" in dirPath, and null is passed when sound is
            // off.
            val soundFile = File(dirPath,"sound")
            btnSound?.setfile(soundFile)
        }else{
            btnSound?.setfile(null)
        }
    }
}
