/*
 * Finds which ReportInfo of the currently selected emulated device matches a UUID or a report
 * type, and forwards usage values to that report's processor in reportProcessInstance. Each lookup
 * rebuilds the list from GlobalSetting.emulDevice and emulDeviceVer, so results follow changes to
 * those settings. When no device is selected, every lookup returns null and the data methods do
 * nothing. Only reports whose type is in the input list can be set, removed or cleared here.
 */
package com.velvilio.emuldecks.dev

import com.velvilio.emuldecks.GlobalSetting
import com.velvilio.emuldecks.hid.ReportInfo
import com.velvilio.emuldecks.hid.ReportType
import com.velvilio.emuldecks.hid.Usage
import com.velvilio.emuldecks.hid.reportProcessInstance
import java.util.UUID

object HidReport {
    /**
     * Membership in this list decides which reports the UUID lookup treats as input, and which
     * ones setData, removeData and clear may act on.
     */
    private val ReportInType = listOf(
        ReportType.Keyboard,
        ReportType.Mouse,
        ReportType.TouchPen,
        ReportType.Consumer,
        ReportType.GamepadIn,
        ReportType.WirelessControl,
        ReportType.FullConsumer
    )
    /**
     * Used only by the UUID lookup when epIn is false.
     */
    private val ReportOutType = listOf(
        ReportType.KeyboardOut,
        ReportType.GamepadOut,
        ReportType.WirelessLedOut
    )

    /**
     * Returns the same private list instance on every call.
     */
    fun getReportInType() = ReportInType

    /**
     * Returns the first report, in device list order, whose bleuuid equals uuid and whose type is
     * in the list for the requested direction. A UUID match of the other direction is skipped. The
     * result is null when no device is set or nothing matches.
     */
    fun getReportInfo(uuid: UUID, epIn: Boolean): ReportInfo? {
        val list = GlobalSetting.emulDevice?.supportedReports(GlobalSetting.emulDeviceVer)

        if (epIn) {
            list?.let {
                for (report in it) {
                    if (report.bleuuid == uuid && ReportInType.contains(report.type))
                        return report
                }
            }
        } else {
            list?.let {
                for (report in it) {
                    if (report.bleuuid == uuid && ReportOutType.contains(report.type))
                        return report
                }
            }
        }

        return null
    }

    /**
     * Matches on type alone, without any direction filter, and returns the first hit in list
     * order.
     */
    fun getReportInfo(reportType: ReportType): ReportInfo? {
        val list = GlobalSetting.emulDevice?.supportedReports(GlobalSetting.emulDeviceVer)
        list?.let {
            for (report in it) {
                if (report.type == reportType)
                    return report
            }
        }

        return null
    }

    /**
     * value defaults to 1. An Undefined type, a report outside the input list, or a report with no
     * processor entry causes the call to be silently ignored.
     */
    fun setData(usage: Usage, value: Int = 1) {
        if (usage.reportType != ReportType.Undefined) {
            val reportInfo = getReportInfo(usage.reportType)
            if (reportInfo != null && ReportInType.contains(reportInfo.type)) {
                reportProcessInstance[reportInfo]?.set(usage, value)
            }
        }
    }

    /**
     * Returns the processor's remove result. It returns null when the usage is Undefined, no input
     * report matches, or no processor exists, so null means "not handled" rather than false.
     */
    fun removeData(usage: Usage): Boolean? {
        if (usage.reportType != ReportType.Undefined) {
            val reportInfo = getReportInfo(usage.reportType)
            if (reportInfo != null && ReportInType.contains(reportInfo.type)) {
                reportProcessInstance[reportInfo]?.let {
                    return it.remove(usage)
                }
            }
        }

        return null
    }

    /**
     * Clears the whole report, not just this usage. Unlike setData there is no Undefined check, so
     * an Undefined usage acts only if some listed report has that type.
     */
    fun clear(usage: Usage) {
        val reportInfo = getReportInfo(usage.reportType)
        if (reportInfo != null && ReportInType.contains(reportInfo.type)) {
            reportProcessInstance[reportInfo]?.clear()
        }
    }

    /**
     * The same whole-report clear as the usage version, keyed directly by report type.
     */
    fun clear(reportType: ReportType) {
        val reportInfo = getReportInfo(reportType)
        if (reportInfo != null && ReportInType.contains(reportInfo.type)) {
            reportProcessInstance[reportInfo]?.clear()
        }
    }
}
