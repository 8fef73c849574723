/*
 * Shared string keys, timing values and one-byte command codes for the BLE layer; BleScan uses the
 * status broadcast action, its status extra, the scan duration and the device-name fragment.
 */
package com.velvilio.emuldecks.ble

object BleConstants {
    const val BLE_STATUS_UPDATE = "emuldeck.ble.STATUS_UPDATE"
    const val BLE_GATT_GETDATA = "emuldeck.ble.GATT_GETDATA"
    const val BLE_NOTIFY_DEVICE_EMULATE = "emuldecks.ble.NOTIFY_DEVICE_EMULATE"

    const val EXTRA_UUID = "emuldeck.ble.EXTRA_UUID"
    const val EXTRA_BYTEARRAY = "emuldeck.ble.EXTRA_DATA"
    const val EXTRA_STATUS = "emuldeck.ble.EXTRA_STATUS"

    const val ConnectTimeout = 5
    const val ReconnectTimeout =  10
    /**
     * Scan window in milliseconds, passed to delay() before the scanner is stopped.
     */
    const val ScanOverTime = 4000L // 毫秒

    const val BLECMD_GET_INFOPAGE:Byte = 0xb2.toByte()
    const val BLECMD_GET_CHECKPAGE = 0xb1.toByte()
    const val BLECMD_SET_WRITEGROUP = 0x32.toByte()
    const val BLECMD_SET_ERASEPAGE = 0x31.toByte()

    const val BLECMD_SET_COMMON = 0x40.toByte()
    const val BLECMD_SET_EMULDEVICE = 0x50.toByte()
    const val BLECMD_SWITCH_LED = 0x61.toByte()
    const val BLECMD_GET_EMULATE = 0xa1.toByte()
    const val BLECMD_GET_CIPHERTEXT = 0x91.toByte()
    const val BLECMD_REPORT_EMULATE = 0xa0.toByte()

    /**
     * Matched case-insensitively as a substring of advertised device names.
     */
    const val BLE_DEVICE_NAME_LOWERCASE = "velvilio"

}
