package com.velvilio.emuldecks

import com.velvilio.emuldecks.ble.BleStatus
import com.velvilio.emuldecks.dev.EmulDevice
import com.velvilio.emuldecks.device.VelviLioDevice
import com.velvilio.emuldecks.host.AndroidHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BluetoothTest {
    @Test
    fun autoLinkConnectsToTheSavedDeviceAndAsksItsEmulation() {
        AndroidHost.prepare()
        val device = VelviLioDevice(emulate = EmulDevice.TiComposite, version = 2)
        device.verifiedBefore()
        device.advertise()
        val activity = AndroidHost.launch().get()
        AndroidHost.run(activity, 6000)

        assertEquals(BleStatus.CONNECTED, activity.devStatus)
        assertEquals(EmulDevice.TiComposite, GlobalSetting.emulDevice)
        assertEquals(2, GlobalSetting.emulDeviceVer)
        assertTrue(device.commands.any { it[0] == 0xA1.toByte() })
        // getEmulDevice: Scroll Lock pressed and released twice on the keyboard channel.
        val scroll = device.reports.filter { it.first == 1 }.map { it.second.toList() }
        assertEquals(4, scroll.size)
        assertTrue(scroll[0].contains(0x47.toByte()))
    }
}
