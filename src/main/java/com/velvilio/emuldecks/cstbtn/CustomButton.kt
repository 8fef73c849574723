/*
 * Base class for on-screen keys. It ties a CstButtonInfo to a per-key file directory and a
 * BtnSound, and turns lists of CstReportCell into changes to the shared HidReport state, followed
 * by sends through devble. Subclasses build their views in initUi and call sendActiveReport to
 * press, sendInactiveReport to release and cleanAllReport when a touch ends. While devble is null,
 * HidReport is still updated but nothing is sent.
 */
package com.velvilio.emuldecks.cstbtn

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvilio.emuldecks.Constants
import com.velvilio.emuldecks.DevBle
import com.velvilio.emuldecks.GlobalSetting
import com.velvilio.emuldecks.dev.HidReport
import com.velvilio.emuldecks.hid.ReportType
import com.velvilio.emuldecks.hid.Usage
import com.velvilio.emuldecks.keyinfo.CstButtonInfo
import com.velvilio.emuldecks.keyinfo.CstReportCell
import com.velvilio.emuldecks.utils.BtnSound
import java.io.File

abstract class CustomButton(context: Context, cstBtnInfo: CstButtonInfo, val pageid: Int):
    ConstraintLayout(context) {

    var devble : DevBle? = null;
    var cstBtnInfo : CstButtonInfo;
    /**
     * Per-key folder filesDir/<pageid>/Key-<id>, holding the image and sound files that subclasses
     * read.
     */
    val dirPath = File(context.filesDir, pageid.toString() + File.separator + "Key-" + cstBtnInfo.id);
    var btnSound: BtnSound? = null;

    init {
        this.cstBtnInfo = cstBtnInfo;
        val soundFile = File(dirPath, "sound");
        // Created with the key's sound file; initUi may later swap or clear it.
        btnSound = BtnSound(context).apply {
            setfile(soundFile);
        }
    }


    abstract fun initUi();

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child);
        // Runs whenever a child view is removed from this layout.
        btnSound?.release()
    }


    fun setBackgroundColor() {
        backgroundTintMode = PorterDuff.Mode.MULTIPLY
        val colors = intArrayOf(Color.GRAY, Color.WHITE)
        val states = arrayOf( intArrayOf(android.R.attr.state_pressed), intArrayOf(android.R.attr.state_enabled))
        // ColorStateList takes the first matching state, so pressed (gray, which darkens under
        // MULTIPLY) wins over enabled (white, which leaves colors unchanged).
        backgroundTintList = ColorStateList(states, colors)
    }


    /**
     * Applies the same pressed and enabled tint as setBackgroundColor to an image's foreground.
     */
    fun setImagedTintColor(view : ImageView) {
        view.imageTintMode = PorterDuff.Mode.MULTIPLY
        val colors = intArrayOf(Color.GRAY, Color.WHITE)
        val states = arrayOf( intArrayOf(android.R.attr.state_pressed), intArrayOf(android.R.attr.state_enabled))
        view.imageTintList = ColorStateList(states, colors)
    }

    fun sendActiveReport(lst : List<CstReportCell>) {
        // The vibration request and optional sound happen once per call, before any report work,
        // even when the list is empty.
        context?.sendBroadcast(Intent(Constants.USER_PLAY_VIBRATOR));

        if(GlobalSetting.soundenable) {
            btnSound?.play();
        }

        for(i in lst.indices) {
            // A value of 0 acts as a release: the usage is removed, and a report is sent only if
            // the removal changed something.
            if(lst[i].value == 0) {
                if(HidReport.removeData(lst[i].usage) == true) {
                    devble?.sendDelay();
                    devble?.sendReport(lst[i].usage.reportType);
                }
            } else {
                when (lst[i].usage) {
                    Usage.MOUSE_GD_X -> {
                        // X is stored without a send of its own, while Y and Z store their value
                        // and send.
                        HidReport.setData(lst[i].usage, lst[i].value);
                    }
                    Usage.MOUSE_GD_Y, Usage.MOUSE_GD_Z -> {
                        HidReport.setData(lst[i].usage, lst[i].value);
                        devble?.sendReport(lst[i].usage.reportType);
                    }
                    else -> {
                        // Other usages are set without a value and sent immediately.
                        HidReport.setData(lst[i].usage);
                        devble?.sendReport(lst[i].usage.reportType);
                    }
                }
            }
        }
    }


    fun sendInactiveReport(lst : List<CstReportCell>) : Boolean {
        var ok = false;
        // Removes duplicate report types in first-seen order, so each changed report is sent once
        // even when several usages share it.
        val set = LinkedHashSet<ReportType>();
        for(i in lst.indices) {
            val success = HidReport.removeData(lst[i].usage)
            if(success == true) {
                set.add(lst[i].usage.reportType);
            }
        }
        if(set.isNotEmpty()) {
            ok = true;
            for(type in set) {
                devble?.sendReport(type);
            }
        }
        // True only if at least one usage was actually removed.
        return ok;
    }

    fun cleanAllReport() {
        // Collects the report types of all four lists; duplicates collapse into one entry.
        var set = LinkedHashSet<ReportType>();
        if(cstBtnInfo.report0 != null) {
            for(i in cstBtnInfo.report0!!.indices) {
                set.add(cstBtnInfo.report0!![i].usage.reportType)
            }
        }

        if(cstBtnInfo.report1 != null) {
            for(i in cstBtnInfo.report1!!.indices) {
                set.add(cstBtnInfo.report1!![i].usage.reportType)
            }
        }
        if(cstBtnInfo.report2 != null) {
            for(i in cstBtnInfo.report2!!.indices) {
                set.add(cstBtnInfo.report2!![i].usage.reportType)
            }
        }
        if(cstBtnInfo.report3 != null) {
            for(i in cstBtnInfo.report3!!.indices) {
                set.add(cstBtnInfo.report3!![i].usage.reportType)
            }
        }

        for(type in set) {
            // Whole report types are cleared and then sent, with a delay after each send.
            HidReport.clear(type);
            devble?.sendReport(type);
            devble?.sendDelay();
        }
    }

    enum class TextColor(val value: Long) {
        /**
         * ARGB values for the title text.
         */
        Dark(0xFF202020),
        Light(0xFFE0E0E0),
    }


}
