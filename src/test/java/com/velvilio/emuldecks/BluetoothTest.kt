/*
 * Drives the app's Bluetooth link end to end against a simulated VelviLioDevice under Robolectric.
 * Launching the app, or tapping the toolbar's status icon, starts a scan and a connection. The
 * tests read the result from the activity's status, the icon's drawable, the status popup menu,
 * snackbars, broadcasts and the commands and reports the simulated device received. A receiver
 * registered before each test records the status strings and LED values the app broadcasts. The
 * last test checks BleDevInfo's firmware and PnP ID rules directly.
 */
package com.velvilio.emuldecks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.velvilio.emuldecks.ble.BleStatus
import com.velvilio.emuldecks.ble.BleStatusView
import com.velvilio.emuldecks.dev.BleDevInfo
import com.velvilio.emuldecks.dev.EmulDevice
import com.velvilio.emuldecks.device.VelviLioDevice
import com.velvilio.emuldecks.host.AndroidHost
import com.velvilio.emuldecks.keyinfo.KeyStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class BluetoothTest {
    /**
     * Ends the app after each test, which also ends its service, so the next test starts with no
     * link left open.
     */
    @After fun leaveApp() = AndroidHost.finish()

    /**
     * Status strings from emuldeck.ble.STATUS_UPDATE broadcasts, in arrival order; tests clear it
     * just before the step they check.
     */
    private val statuses = mutableListOf<String>()
    /**
     * LED values from emuldecks.get.ledstatus broadcasts, e.g. 2 after the first LED report in the
     * auto-link test.
     */
    private val leds = mutableListOf<Int>()
    private lateinit var activity: MainActivity

    @Before
    fun host() {
        // Reset before prepare: these are process-wide values, and an earlier test's emulation or
        // LED state would otherwise show up here, e.g. where a test expects emulDevice to stay
        // null.
        GlobalSetting.emulDevice = null
        GlobalSetting.emulDeviceStatus = 0
        KeyStatus.setLedStatus(0)
        AndroidHost.prepare()
        // One filter covers both actions, and onReceive checks each extra separately, so one
        // receiver fills both lists.
        val filter = IntentFilter("emuldeck.ble.STATUS_UPDATE").apply { addAction("emuldecks.get.ledstatus") }
        AndroidHost.app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                intent.getStringExtra("emuldeck.ble.EXTRA_STATUS")?.let { statuses.add(it) }
                // hasExtra is checked first because getIntExtra would return the default 0 for a
                // status broadcast, which would then look like an LED value.
                if (intent.hasExtra("emuldecks.extra.para.status")) leds.add(intent.getIntExtra("emuldecks.extra.para.status", 0))
            }
        }, filter, Context.RECEIVER_EXPORTED)
    }

    /**
     * Sets activity before running, so the until condition, which usually reads activity, sees the
     * new one.
     */
    private fun launch(millis: Long, until: () -> Boolean) {
        activity = AndroidHost.launch().get()
        AndroidHost.run(activity, millis, until = until)
    }
    /**
     * A getter, so each access looks the icon up again in the current activity's toolbar.
     */
    private val icon get() = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_connect).actionView as BleStatusView
    private fun image() = shadowOf(icon.drawable).createdFromResId
    /**
     * Clicks the status icon, then runs the host for up to millis. As the first test's steps show,
     * grant and enable decide how the permission request and the Bluetooth prompt are answered,
     * and until is the condition the run waits for. The default never holds, so the whole time is
     * run.
     */
    private fun tap(millis: Long, grant: Boolean = true, enable: Boolean = true, until: () -> Boolean = { false }) {
        icon.performClick()
        AndroidHost.run(activity, millis, grant, enable, until)
    }
    /**
     * The most recently shown PopupMenu, so after a tap this is the menu that tap opened.
     */
    private val popup: PopupMenu get() = ShadowPopupMenu.getLatestPopupMenu()
    private fun items() = (0 until popup.menu.size()).map { popup.menu.getItem(it) }
    private fun menu() = items().map { it.title.toString() }
    /**
     * Calls the popup's click listener directly with the item titled title; first throws when no
     * such item is listed, which fails the test.
     */
    private fun pick(title: String, millis: Long, until: () -> Boolean) {
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(items().first { it.title.toString() == title })
        AndroidHost.run(activity, millis, until = until)
    }
    /**
     * Walks the view tree from the window's decor view and collects the text of every snackbar
     * text view; an empty list means no snackbar is shown.
     */
    private fun snackbarTexts(view: View = activity.window.decorView): List<String> = when {
        view.id == com.google.android.material.R.id.snackbar_text -> listOf((view as TextView).text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { snackbarTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
    private fun connected() = activity.devStatus == BleStatus.CONNECTED
    /**
     * Reports on channel 1 whose bytes include 0x47; the tests expect two after a link is made and
     * two more after each switch to a different emulation.
     */
    private fun scrollLockReports(device: VelviLioDevice) = device.reports.filter { it.first == 1 && it.second.contains(0x47) }

    @Test
    fun tapConnectsAfterRefusalsThenDeviceMenuDisconnectsRescansAndPicksAnother() {
        val a = VelviLioDevice()
        a.verifiedBefore()
        a.advertise()
        // Auto link at start: the user refuses the permissions.
        activity = AndroidHost.launch().get()
        // With grant false, the permission request is refused; the run stops as soon as a snackbar
        // appears.
        AndroidHost.run(activity, 5000, grant = false) { snackbarTexts().isNotEmpty() }
        assertEquals(BleStatus.STOP, activity.devStatus)
        assertTrue(snackbarTexts().contains(activity.getString(R.string.bluetooth_invalid)))
        // Tap: permissions granted, Bluetooth prompt refused.
        tap(2000, enable = false) { activity.devStatus == BleStatus.INVALID }
        assertEquals(BleStatus.INVALID, activity.devStatus)
        assertEquals(R.drawable.svg_error, image())
        assertTrue(snackbarTexts().contains(activity.getString(R.string.bluetooth_disable)))
        // Tap: all accepted, the scan finds the single device and connects it.
        tap(10000) { connected() && GlobalSetting.emulDevice != null && scrollLockReports(a).size >= 2 }
        assertTrue(connected())
        assertEquals(R.drawable.svg_device, image())
        assertEquals(EmulDevice.TiComposite, GlobalSetting.emulDevice)
        assertEquals(2, scrollLockReports(a).size)

        // Menu while connected: current ticked, Disconnect.
        tap(200)
        // The connected device is listed by address with a check mark, followed by Disconnect;
        // there is no Rescan entry while connected.
        assertEquals(listOf("${a.address} \u2713", "Disconnect"), menu())
        pick("Disconnect", 1000) { activity.devStatus == BleStatus.DISCONNECT }
        assertEquals(BleStatus.DISCONNECT, activity.devStatus)
        assertFalse(shadowOf(a.gatt).isConnected)
        // Menu while disconnected: the listed devices and Rescan, which scans again and finds both.
        val b = VelviLioDevice(address = "C4:DE:C0:00:0A:02", name = "VelviLio Second")
        b.advertise()
        tap(200)
        // Only a is listed, because b began advertising after the last scan. After Rescan the menu
        // holds both addresses and Rescan, in an order the set comparison ignores.
        assertEquals(listOf(a.address, "Rescan"), menu())
        pick("Rescan", 10000) { menu().size == 3 }
        assertEquals(setOf(a.address, b.address, "Rescan"), menu().toSet())
        assertEquals(BleStatus.DISCONNECT, activity.devStatus)
        // Picking a listed device connects to it; picking another while connected switches.
        pick(b.address, 3000) { connected() && b.commands.isNotEmpty() }
        assertTrue(connected())
        assertEquals(b.address, activity.bleService!!.currentAddress)
        // The first byte of the last command b received is 0xA1, the same byte the auto-link test
        // expects on every link.
        assertEquals(0xA1.toByte(), b.commands.last()[0])
        tap(200)
        assertEquals(setOf(a.address, "${b.address} \u2713", "Disconnect"), menu().toSet())
        // Switching to a: the run waits for a's second command, and the old link to b must end
        // closed, not just disconnected.
        pick(a.address, 3000) { a.commands.size == 2 }
        assertTrue(connected())
        assertEquals(a.address, activity.bleService!!.currentAddress)
        assertTrue(shadowOf(b.gatt).isClosed)
        // Leaving the app ends its service, which closes the link.
        AndroidHost.finish()
        assertTrue(shadowOf(a.gatt).isClosed)
    }

    @Test
    fun scanFindingNothingOffersRescanAndANeverVerifiedDeviceIsRejected() {
        val device = VelviLioDevice()
        // No device advertises, so the scan ends empty: status DISCONNECT and a menu holding only
        // Rescan.
        launch(10000) { activity.devStatus == BleStatus.DISCONNECT }
        assertEquals(BleStatus.DISCONNECT, activity.devStatus)
        assertEquals(listOf("Rescan"), menu())

        device.advertise()
        statuses.clear()
        // The device now advertises but was never stored by verifiedBefore, so it is rejected:
        // status INVALID, a SCANSTOP broadcast, exactly one command to the device, the link
        // dropped and no emulation chosen.
        pick("Rescan", 10000) { activity.devStatus == BleStatus.INVALID }
        assertEquals(BleStatus.INVALID, activity.devStatus)
        assertEquals(R.drawable.svg_error, image())
        assertTrue(statuses.contains("SCANSTOP"))
        assertEquals(listOf(0x91.toByte()), device.commands.map { it[0] })
        assertFalse(shadowOf(device.gatt).isConnected)
        assertEquals(null, GlobalSetting.emulDevice)
    }

    @Test
    fun anEmptySoftwareVersionIsRefusedAsBadDeviceInfo() {
        val device = VelviLioDevice(software = "")
        device.verifiedBefore()
        // The device counts as verified before, so the app links to it at start, but the empty
        // software version fails the device-info check before any command is written.
        launch(5000) { activity.devStatus == BleStatus.INVALID }
        assertEquals(BleStatus.INVALID, activity.devStatus)
        assertTrue(device.commands.isEmpty())
    }

    @Test
    fun firmwareBelow120FallsBackToVelvilioV0WithoutAskingTheDevice() {
        // Firmware 1.1.5 counts as a V0 device, as 1.1.9 does in the rule table below, so the
        // emulation is set to VelvilioV0 with version -1 and no command is sent to ask.
        val device = VelviLioDevice(firmware = "1.1.5")
        device.verifiedBefore()
        launch(5000) { connected() && GlobalSetting.emulDevice != null }
        assertEquals(EmulDevice.VelvilioV0, GlobalSetting.emulDevice)
        assertEquals(-1, GlobalSetting.emulDeviceVer)
        assertTrue(device.commands.isEmpty())
    }

    @Test
    fun autoLinkThenDataFromTheDeviceThenDropAndBluetoothOff() {
        // The simulated device reports TiComposite, version 2 and status 3, which the app copies
        // into GlobalSetting after linking.
        val device = VelviLioDevice(emulate = EmulDevice.TiComposite, version = 2, status = 3)
        device.verifiedBefore()
        launch(5000) { connected() && scrollLockReports(device).size >= 2 }
        assertEquals(EmulDevice.TiComposite, GlobalSetting.emulDevice)
        assertEquals(2, GlobalSetting.emulDeviceVer)
        assertEquals(3, GlobalSetting.emulDeviceStatus)
        assertEquals(2, scrollLockReports(device).size)

        // Keyboard LED out report of TiComposite v2: the bare LED byte on CH1.
        device.notify(1, byteArrayOf(0x02))
        AndroidHost.idle()
        assertTrue(KeyStatus.capslockLed())
        assertEquals(listOf(2), leds)
        // 0xA0: the same emulation changes nothing; another switches device and version.
        device.switchEmulation(EmulDevice.TiComposite, 2)
        AndroidHost.run(activity, 300)
        assertEquals(2, scrollLockReports(device).size)
        device.switchEmulation(EmulDevice.WchComposite, 0)
        AndroidHost.run(activity, 300)
        assertEquals(EmulDevice.WchComposite, GlobalSetting.emulDevice)
        assertEquals(0, GlobalSetting.emulDeviceVer)
        // The real switch brings two more Scroll Lock presses, so the count goes from 2 to 4.
        assertEquals(4, scrollLockReports(device).size)
        // Its LED out report carries report id 1: Scroll Lock joins Caps Lock.
        device.notify(1, byteArrayOf(0x01, 0x06))
        AndroidHost.idle()
        assertTrue(KeyStatus.scrlockLed() && KeyStatus.capslockLed())
        // The report 01,06 gives the broadcast value 4, while the bare 02 earlier gave 2, so the
        // value sent is not simply the report's last byte.
        assertEquals(listOf(2, 4), leds)
        // An empty value on the command channel is ignored.
        device.notify(0, ByteArray(0))
        AndroidHost.idle()
        assertTrue(connected())

        // The link drops while connected: the app reconnects.
        statuses.clear()
        // dropLink ends the link from the device's side; statuses was cleared just before, so it
        // holds only the reconnect's two steps.
        device.dropLink()
        AndroidHost.run(activity, 2000) { device.commands.size == 2 }
        assertEquals(listOf("CONNECTING", "CONNECTED"), statuses)
        // Behind the link again: the device check is passed again and the emulation asked again.
        assertEquals(listOf(0xA1.toByte(), 0xA1.toByte()), device.commands.map { it[0] })
        // Bluetooth switched off: every connection closed, status INVALID.
        AndroidHost.bluetoothOff()
        assertEquals(BleStatus.INVALID, activity.devStatus)
        assertEquals(R.drawable.svg_error, image())
        assertTrue(shadowOf(device.gatt).isClosed)
    }

    @Test
    fun bleDevInfoFirmwareAndPnpRules() {
        // Every case uses the same address; only the firmware string and the optional PnP ID bytes
        // vary.
        fun info(fw: String, pnp: ByteArray? = null) = BleDevInfo(AndroidHost.adapter.getRemoteDevice("C4:DE:C0:00:0A:09"), firmware = fw, pnpid = pnp)
        // For each firmware string, the four flags in order: deviceIsV0, updateSupport,
        // ledSwitchOnOffSupport, deviceStatusSupport. In the expected table, 1.1.9 gives only V0,
        // 1.2.0 gives V0 and update, 1.2.1 gives update only, 1.2.2 and later give all but V0, and
        // the two-part 1.2 gives none.
        val rules = listOf("1.1.9", "1.2.0", "1.2.1", "1.2.2", "1.3.0", "2.0.0", "1.2").map {
            val i = info(it)
            listOf(i.deviceIsV0(), i.updateSupport(), i.ledSwitchOnOffSupport(), i.deviceStatusSupport())
        }
        assertEquals(listOf(
            listOf(true, false, false, false), listOf(true, true, false, false), listOf(false, true, false, false),
            listOf(false, true, true, true), listOf(false, true, true, true), listOf(false, true, true, true),
            listOf(false, false, false, false)), rules)
        // A leading 1, then vendor id D7 07, product id 34 12 and version 05 00, each read
        // little-endian, so the fields come out as 0x07d7, 0x1234 and 5.
        val ours = info("1.3.0", byteArrayOf(1, 0xD7.toByte(), 0x07, 0x34, 0x12, 5, 0))
        assertEquals(listOf(0x07d7, 0x1234, 5), listOf(ours.blePnpVid(), ours.blePnpPid(), ours.blePnpVer()))
        // Firmware 1.3.0 alone turns LED switching on, as the table shows, but this PnP vendor id
        // turns it off.
        assertFalse(ours.ledSwitchOnOffSupport())
        // With a leading 2 the bytes are not used: the vendor id falls back to 0x000d, the same
        // value as with no PnP ID at all, and product and version fall back to 0.
        val usb = info("1.3.0", byteArrayOf(2, 0x51, 0x04, 0x10, 0xE0.toByte(), 1, 0))
        assertEquals(listOf(0x000d, 0, 0), listOf(usb.blePnpVid(), usb.blePnpPid(), usb.blePnpVer()))
        assertEquals(0x000d, info("1.3.0").blePnpVid())
    }
}
