/*
 * Holds one custom button's settings and up to four lists of report cells, and builds a short
 * label from those cells. makeNote always reads report0, reads report1 for Slider, Knob and Dpad,
 * and reads report2 and report3 only for Dpad. For each qualifying cell it appends the key's
 * default text in brackets.
 */
package com.velvilio.emuldecks.keyinfo

import com.velvilio.emuldecks.hid.ReportType
import com.velvilio.emuldecks.hid.Usage

data class CstButtonInfo(
    var id: Int = 0,
    var type: String = "",      // not use CstBtnType
    var note: String = "",
    var ui: CstUI = CstUI(),
    var local: CstLocal = CstLocal(),
    var report0: List<CstReportCell>? = null,
    var report1: List<CstReportCell>? = null,
    var report2: List<CstReportCell>? = null,
    var report3: List<CstReportCell>? = null,
) {
    // Short label built from the primary key names of the active report cells
    fun makeNote(): String {
        var ret: String = ""
        for (cell in report0.orEmpty()) {
            // The length check runs before each cell, so one more entry can push the label past 30
            // characters. Hitting the limit stops only this list, and each later list checks
            // again.
            if (ret.length > 30) {
                ret += " ..."
                break
            }
            // A cell counts if it is a mouse usage other than MOUSE_GD_X, or if its value is
            // positive. A cell with no keyInfo or default text adds nothing.
            if ((cell.usage.reportType == ReportType.Mouse && cell.usage != Usage.MOUSE_GD_X)
                || cell.value > 0) {
                cell.usage.keyInfo?.defaultText?.let {
                    ret += "[${it}] "
                }
            }
        }

        if (type in listOf("Slider", "Knob", "Dpad")) {
            // A missing or empty first list becomes "[]" so each part keeps a placeholder. For
            // example, a Slider with no report0 and one counted report1 cell "A" yields "[][A]".
            if (report0.isNullOrEmpty()) ret = "[]"
            for (cell in report1.orEmpty()) {
                if (ret.length > 30) {
                    ret += " ..."
                    break
                }
                if ((cell.usage.reportType == ReportType.Mouse && cell.usage != Usage.MOUSE_GD_X)
                    || cell.value > 0) {
                    cell.usage.keyInfo?.defaultText?.let {
                        ret += "[${it}] "
                    }
                }
            }
            if (report1.isNullOrEmpty()) ret += "[]"
            if (type == "Dpad") {
                for (cell in report2.orEmpty()) {
                    if (ret.length > 30) {
                        ret += " ..."
                        break
                    }
                    if ((cell.usage.reportType == ReportType.Mouse && cell.usage != Usage.MOUSE_GD_X)
                        || cell.value > 0) {
                        cell.usage.keyInfo?.defaultText?.let {
                            ret += "[${it}] "
                        }
                    }
                }
                if (report2.isNullOrEmpty()) ret += "[]"
                for (cell in report3.orEmpty()) {
                    if (ret.length > 30) {
                        ret += " ..."
                        break
                    }
                    if ((cell.usage.reportType == ReportType.Mouse && cell.usage != Usage.MOUSE_GD_X)
                        || cell.value > 0) {
                        cell.usage.keyInfo?.defaultText?.let {
                            ret += "[${it}] "
                        }
                    }
                }
                if (report3.isNullOrEmpty()) ret += "[]"
            }
        }

        // Drops the trailing space left after the last bracketed entry.
        return ret.trim()
    }
}
