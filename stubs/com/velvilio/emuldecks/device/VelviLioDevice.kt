// Stand-in for the VelviLio device (the Bluetooth LE box that plays HID reports into a PC), on
// Robolectric's Bluetooth shadows. It advertises, accepts the app's GATT connection, serves the
// Device Information and VelviLio services, answers the app's commands from its own state, keeps
// every report written to CH1..CH4 and can notify the app. It holds no key for the device check:
// its 0x91 answer is one the app rejects. Not part of the app.
package com.velvilio.emuldecks.device

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import com.velvilio.emuldecks.ble.GattInfo
import com.velvilio.emuldecks.dev.EmulDevice
import com.velvilio.emuldecks.host.AndroidHost
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.nio.ByteOrder

class VelviLioDevice(
    val address: String = "C4:DE:C0:00:0A:01",
    val name: String = "VelviLio EmulDecks",
    var firmware: String = "1.2.2",
    var software: String = "1.1.0",
    val systemId: ByteArray = byteArrayOf(0x10, 0x32, 0x54, 0x76, 0x00, 0x00, 0x5A, 0x3C),
    var emulate: EmulDevice = EmulDevice.TiComposite,
    var version: Int = 2,
    var status: Int = 1,
) {
    val model = "VelviLio-1"
    val serial = "VL-" + address.replace(":", "").takeLast(6)
    val hardware = "1.0"
    val device: BluetoothDevice = AndroidHost.adapter.getRemoteDevice(address)

    /** Every report the app wrote to CH1..CH4, in order: channel number (1..4) and bytes. */
    val reports = mutableListOf<Pair<Int, ByteArray>>()
    /** Every command the app wrote to COMMAND, in order. */
    val commands = mutableListOf<ByteArray>()
    var gatt: BluetoothGatt? = null
        private set
    private var app: BluetoothGattCallback? = null
    private val main = Handler(Looper.getMainLooper())
    private val channels = listOf(GattInfo.CLIENT_CHARACTERISTIC_CH1, GattInfo.CLIENT_CHARACTERISTIC_CH2,
        GattInfo.CLIENT_CHARACTERISTIC_CH3, GattInfo.CLIENT_CHARACTERISTIC_CH4)

    init {
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { accept(it) }
    }

    /** Advertises its name and the VelviLio service, so a running or next scan finds it. */
    fun advertise() {
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(GattInfo.CLIENT_SERVICE_VELVILIO.leastSignificantBits)
            .putLong(GattInfo.CLIENT_SERVICE_VELVILIO.mostSignificantBits).array()
        val nameBytes = name.toByteArray()
        val record = byteArrayOf(2, 0x01, 0x06, 17, 0x07) + uuid + byteArrayOf((nameBytes.size + 1).toByte(), 0x09) + nameBytes
        val result = ScanResult(device, ScanRecord.parseFromBytes(record), -50, System.nanoTime())
        val scanner = AndroidHost.adapter.bluetoothLeScanner
        shadowOf(scanner).addScanResult(result)
        shadowOf(scanner).scanCallbacks.toList().forEach { it.onScanResult(1, result) }
    }

    private fun accept(newGatt: BluetoothGatt) {
        gatt = newGatt
        val shadow = shadowOf(newGatt)
        app = shadow.gattCallback
        shadow.setGattCallback(Listener())
        val info = BluetoothGattService(GattInfo.CLIENT_SERVICE_DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val pnp = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN).put(2)
            .putShort(emulate.vid.toShort()).putShort(emulate.pid.toShort()).putShort(0x0100).array()
        mapOf(GattInfo.CLIENT_CHARACTERISTIC_SYSTEM_ID to systemId, GattInfo.CLIENT_CHARACTERISTIC_PNP_ID to pnp,
            GattInfo.CLIENT_CHARACTERISTIC_MODEL_NUMBER to model.toByteArray(), GattInfo.CLIENT_CHARACTERISTIC_SERIAL_NUMBER to serial.toByteArray(),
            GattInfo.CLIENT_CHARACTERISTIC_FIRMWARE_VER to firmware.toByteArray(), GattInfo.CLIENT_CHARACTERISTIC_HARDWARE_VER to hardware.toByteArray(),
            GattInfo.CLIENT_CHARACTERISTIC_SOFTWARE_VER to software.toByteArray()
        ).forEach { (uuid, value) ->
            info.addCharacteristic(BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ).apply { setValue(value) })
        }
        val velvilio = BluetoothGattService(GattInfo.CLIENT_SERVICE_VELVILIO, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        (channels + GattInfo.CLIENT_CHARACTERISTIC_COMMAND).forEach { uuid ->
            val ch = BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                    or BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE)
            ch.addDescriptor(BluetoothGattDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE))
            velvilio.addCharacteristic(ch)
            shadow.allowCharacteristicNotification(ch)
        }
        shadow.addDiscoverableService(info)
        shadow.addDiscoverableService(velvilio)
        // The link comes up a moment later, as over the air.
        main.post { shadow.notifyConnection(address) }
    }

    /** Sends a notification to the app on CH1..CH4 (1..4) or on COMMAND (0). */
    fun notify(channel: Int, data: ByteArray) {
        // Android calls onCharacteristicChanged on a binder thread, and a BLE peripheral notifies
        // only after the client has written the characteristic's CLIENT_CHARACTERISTIC_CONFIG
        // descriptor. This stub calls the app at once on the caller's thread and never checks that
        // descriptor.
        val gatt = gatt ?: return
        val uuid = if (channel == 0) GattInfo.CLIENT_CHARACTERISTIC_COMMAND else channels[channel - 1]
        val ch = gatt.getService(GattInfo.CLIENT_SERVICE_VELVILIO).getCharacteristic(uuid)
        ch.setValue(data.copyOf())
        app?.onCharacteristicChanged(gatt, ch)
    }

    /** Switches what it emulates, and tells the app with a 0xA0 report, as its button does. */
    fun switchEmulation(device: EmulDevice, ver: Int) {
        emulate = device
        version = ver
        notify(0, emulation(0xA0))
    }

    /** The link drops (out of range); the app's GATT stays open. */
    fun dropLink() {
        gatt?.let { shadowOf(it).notifyDisconnection(address) }
    }

    private fun emulation(code: Int) = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN).put(code.toByte())
        .putShort(emulate.vid.toShort()).putShort(emulate.pid.toShort()).put(version.toByte()).put(status.toByte()).array()

    private fun command(data: ByteArray) {
        commands.add(data)
        when (data[0]) {
            0xA1.toByte() -> notify(0, emulation(0xA1))
            // No key here: the answer is the request echoed with the device's own serial, which
            // no genuine device would send and the app rejects.
            0x91.toByte() -> notify(0, (data + serial.toByteArray() + ByteArray(16)).copyOf(17))
        }
    }

    private inner class Listener : BluetoothGattCallback() {
        // Link changes reach the app a moment later, as over the air, not inside its connect call.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            main.post { app?.onConnectionStateChange(gatt, status, newState) }
        }
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            app?.onServicesDiscovered(gatt, status)
        }
        @Deprecated("Deprecated in Java")
        override fun onCharacteristicRead(gatt: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) {
            app?.onCharacteristicRead(gatt, ch, status)
        }
        override fun onCharacteristicWrite(gatt: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) {
            val data = ch.value.copyOf()
            val channel = channels.indexOf(ch.uuid) + 1
            app?.onCharacteristicWrite(gatt, ch, status)
            if (channel > 0) reports.add(channel to data)
            else if (ch.uuid == GattInfo.CLIENT_CHARACTERISTIC_COMMAND) main.post { command(data) }
        }
        override fun onDescriptorWrite(gatt: BluetoothGatt, desc: BluetoothGattDescriptor, status: Int) {
            app?.onDescriptorWrite(gatt, desc, status)
        }
    }

}
