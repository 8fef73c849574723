/*
 * Sends HID reports, raw command bytes and delays to a device.
 */
package com.velvilio.emuldecks

import com.velvilio.emuldecks.hid.ReportType

interface DevBle{
    fun sendReport(type : ReportType)
    fun sendCommand(cmdarray: ByteArray)
    fun sendDelay(t:Int = 0)
}
