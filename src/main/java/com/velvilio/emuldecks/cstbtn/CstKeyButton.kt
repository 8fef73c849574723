/*
 * Draws a key button from its cstBtnInfo and turns touches into report calls: a press sends
 * report0 as active, and a release or cancel either sends report0 as inactive or clears all
 * reports, depending on the button type. The constructor inflates the layout and caches the icon
 * and title views. initUi then fills those views from cstBtnInfo.ui and files in dirPath, and
 * passes the sound file to btnSound.
 */
package com.velvilio.emuldecks.cstbtn

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import com.velvilio.emuldecks.R
import com.velvilio.emuldecks.keyinfo.CstBtnType
import com.velvilio.emuldecks.keyinfo.CstButtonInfo
import java.io.File
import java.io.FileInputStream

class CstKeyButton(context: Context,cstBtnInfo: CstButtonInfo, pageid:Int) : CustomButton(context,cstBtnInfo, pageid){


    private val ivIco:ImageView
    private val tvTitle:TextView

    init {
        // Inflating into this view is what lets the findViewById calls below find ivIco and
        // tvNormal.
        LayoutInflater.from(context).inflate(R.layout.item_keybutton, this)
        ivIco = findViewById(R.id.ivIco)
        tvTitle = findViewById(R.id.tvNormal)
        // Converts 16dp to pixels and sets the size in px, so the text is 16dp on any display
        // density.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f,context.resources.displayMetrics))
    }

    /**
     * Only DOWN, UP and CANCEL are consumed; any other action, or a null event, returns false.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        var result = false
        when(event?.action){
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL ->{
                result=true
                isPressed =false
                // type holds the enum name as a string. Simple buttons send only the inactive
                // report0, and every other type calls cleanAllReport instead.
                if (cstBtnInfo.type == CstBtnType.Simple.name){
                    cstBtnInfo.report0?.also{
                        sendInactiveReport(it)
                    }
                }else{
                    cleanAllReport()
                }
            }
            MotionEvent.ACTION_DOWN ->{
                result=true
                isPressed =true
                // With a null report0 the button still shows as pressed but sends nothing.
                cstBtnInfo.report0?.also{
                    sendActiveReport(it)
                }
            }
        }
        return result
    }


    override fun initUi(){
        val ui = cstBtnInfo.ui

        // backdefault wins over backImage; when both are false the panel drawable is used.
        if(ui.backdefault){
            setBackgroundResource(R.drawable.background_corner_normal)
        }else if (ui.backImage){
            try {
                val imageFile = File(dirPath,"0.png")
                // A missing or undecodable 0.png leaves the background unchanged, and only a
                // thrown exception clears it.
                if (imageFile.exists()) {
                    FileInputStream(imageFile).use { stream ->
                        val bitmap = BitmapFactory.decodeStream(stream)
                        bitmap?.let {
                            background = BitmapDrawable(context.resources, bitmap)
                        }
                    }
                }
            }catch (e:java.lang.Exception){
                e.printStackTrace()
                background = null
            }
        }else{
            setBackgroundResource(R.drawable.background_panel)
        }
        setBackgroundColor()
        if (ui.showText){
            if (ui.foreText.isNotBlank()){
                // Text colour is the opposite of the theme: a dark UI gets TextColor.Light.
                tvTitle.setTextColor((if (ui.isDark) TextColor.Light else TextColor.Dark).value.toInt())
                tvTitle.text = ui.foreText
                tvTitle.visibility= VISIBLE
            }else{
                tvTitle.visibility= GONE
            }
            // In text mode the icon is always hidden, so a blank foreText leaves the button face
            // empty.
            ivIco.visibility= GONE
        }else{
            tvTitle.visibility= GONE
            ivIco.visibility= GONE
            if (ui.foreImage1){
                try {
                    val imageFile = File(dirPath,"1.png")
                    if (imageFile.exists()) {
                        FileInputStream(imageFile).use { stream ->
                            val bitmap = BitmapFactory.decodeStream(stream)
                            bitmap?.let {
                                ivIco.setImageBitmap(bitmap)
                                ivIco.visibility = VISIBLE
                            }
                        }
                    }
                }catch (e:java.lang.Exception){
                    e.printStackTrace()
                }
            }else{
                // Falls back to the drawable of the first cell in report0; if any link in the
                // chain is null, no icon is shown.
                cstBtnInfo.report0?.get(0)?.usage?.keyInfo?.drawableRes?.also {
                    ivIco.setImageResource(it)
                    ivIco.visibility = VISIBLE
                }
            }
        }
        // The sound file is always named "sound" in dirPath, and null is passed when sound is off.
        if (ui.showsound){
            val soundFile = File(dirPath,"sound")
            btnSound?.setfile(soundFile)
        }else{
            btnSound?.setfile(null)
        }
    }
}
