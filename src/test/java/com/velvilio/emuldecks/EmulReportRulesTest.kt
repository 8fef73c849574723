/*
 * Checks which HID reports each emulated device offers per version, and how HidReport lookups
 * follow the emulated device and version set in GlobalSetting. The first test compares
 * EmulDevice.supportedReports lists. The second sets GlobalSetting.emulDevice and emulDeviceVer,
 * then resolves a ReportInfo either by ReportType or by characteristic UUID plus direction. The
 * second test changes shared global settings and sets emulDevice back to null at its end.
 */
package com.velvilio.emuldecks

import com.velvilio.emuldecks.ble.GattInfo.CLIENT_CHARACTERISTIC_CH1 as CH1
import com.velvilio.emuldecks.ble.GattInfo.CLIENT_CHARACTERISTIC_CH2 as CH2
import com.velvilio.emuldecks.ble.GattInfo.CLIENT_CHARACTERISTIC_CH4 as CH4
import com.velvilio.emuldecks.dev.EmulDevice
import com.velvilio.emuldecks.dev.HidReport
import com.velvilio.emuldecks.hid.ReportInfo
import com.velvilio.emuldecks.hid.ReportType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class EmulReportRulesTest {
    @Test
    fun supportedReportsByDeviceAndVersion() {
        val composites = listOf(EmulDevice.VelvilioV0, EmulDevice.TiComposite, EmulDevice.WchComposite)
        // The versions include negative values and 9. The checks below show that -1 reads like 0
        // and that -2 gets the version-3 gamepad and custom reports.
        for (ver in listOf(-2, -1, 0, 1, 2, 3, 9)) {
            // The three composite variants share one table.
            assertEquals(1, composites.map { it.supportedReports(ver) }.toSet().size)
        }
        val dev = EmulDevice.TiComposite
        assertEquals(dev.supportedReports(-1), dev.supportedReports(0))
        assertEquals(listOf(ReportInfo.Keyboard, ReportInfo.KeyboardLedOut), dev.supportedReports(0).take(2))
        assertTrue(ReportInfo.GamepadV1 in dev.supportedReports(1) && ReportInfo.WirelessControl !in dev.supportedReports(1))
        // List equality checks order too: version 2 must be version 1's list with exactly these
        // three entries appended at its end.
        assertEquals(dev.supportedReports(1) + listOf(ReportInfo.WirelessControl, ReportInfo.WirelessLedOut, ReportInfo.FullConsumer), dev.supportedReports(2))
        for (ver in listOf(3, -2)) {
            val reports = dev.supportedReports(ver)
            assertTrue(ReportInfo.GamepadV2 in reports && ReportInfo.CustomInCh3 in reports && ReportInfo.GamepadV1 !in reports)
        }
        // Xbox360 does not vary by version: 2 and -1 give the same two-entry list.
        assertEquals(listOf(ReportInfo.Xbox360, ReportInfo.Xbox360Out), EmulDevice.Xbox360.supportedReports(2))
        assertEquals(EmulDevice.Xbox360.supportedReports(2), EmulDevice.Xbox360.supportedReports(-1))
        assertEquals(listOf(ReportInfo.SingleKeyboard, ReportInfo.SingleKeyboardOut), EmulDevice.SingleKb.supportedReports(0))
    }

    @Test
    fun hidReportLookupsFollowTheEmulatedDevice() {
        // With no emulated device, every lookup yields null, whether by type or by UUID.
        GlobalSetting.emulDevice = null
        assertNull(HidReport.getReportInfo(ReportType.Keyboard))
        assertNull(HidReport.getReportInfo(CH1, true))

        GlobalSetting.emulDevice = EmulDevice.TiComposite
        GlobalSetting.emulDeviceVer = 2
        // The type lookup gives SingleKeyboard even though the version-0 list starts with
        // Keyboard.
        assertEquals(ReportInfo.SingleKeyboard, HidReport.getReportInfo(ReportType.Keyboard))
        // By type the first entry wins whatever its direction; by UUID the direction decides.
        assertEquals(ReportInfo.SingleKeyboardOut, HidReport.getReportInfo(ReportType.KeyboardOut))
        assertEquals(ReportInfo.SingleKeyboard, HidReport.getReportInfo(CH1, true))
        assertEquals(ReportInfo.SingleKeyboardOut, HidReport.getReportInfo(CH1, false))
        assertEquals(ReportInfo.TouchPenV1, HidReport.getReportInfo(CH4, true))
        // CH4 holds both an input report and an output report, so the direction flag picks between
        // TouchPenV1 and WirelessLedOut.
        assertEquals(ReportInfo.WirelessLedOut, HidReport.getReportInfo(CH4, false))
        // At version 2, CH2 has no output report and no CustomIn report exists; both lookups
        // return null.
        assertNull(HidReport.getReportInfo(CH2, false))
        assertNull(HidReport.getReportInfo(ReportType.CustomIn))

        // Only the version changes here; the device stays TiComposite.
        GlobalSetting.emulDeviceVer = 3
        assertEquals(ReportInfo.GamepadV2, HidReport.getReportInfo(CH2, true))
        assertEquals(ReportInfo.CustomInCh3, HidReport.getReportInfo(ReportType.CustomIn))

        GlobalSetting.emulDevice = EmulDevice.WchComposite
        GlobalSetting.emulDeviceVer = 0
        // On WchComposite version 0, CH1's output report is KeyboardLedOut rather than
        // SingleKeyboardOut.
        assertEquals(ReportInfo.KeyboardLedOut, HidReport.getReportInfo(CH1, false))
        assertEquals(ReportInfo.Gamepad, HidReport.getReportInfo(CH2, true))

        GlobalSetting.emulDevice = EmulDevice.Xbox360
        assertEquals(ReportInfo.Xbox360, HidReport.getReportInfo(CH1, true))
        assertEquals(ReportInfo.Xbox360Out, HidReport.getReportInfo(CH1, false))
        // Clears the shared global so later tests start with no emulated device.
        GlobalSetting.emulDevice = null
    }
}
