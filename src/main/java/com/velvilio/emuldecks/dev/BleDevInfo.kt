/*
 * Holds one Bluetooth device with its scan record, signal strength and device-information values,
 * and derives an identity key, PnP vendor, product and version numbers, and firmware-based feature
 * flags from them. The PnP methods chain: product ID and version are read only when blePnpVid
 * returns 0x07d7. The firmware checks split the firmware string on dots and compare the first
 * numeric parts against fixed thresholds. An empty or short firmware string has fewer than three
 * parts and yields false, but a non-numeric part makes toInt throw.
 */
package com.velvilio.emuldecks.dev

import android.bluetooth.BluetoothDevice

data class BleDevInfo(
    val device: BluetoothDevice,
    var scanRecord: ByteArray? = null,
    var rssi: Int = 0,
    var systemid: ByteArray? = null,
    var modelname: String = "",
    var serialnumber: String = "",
    var firmware: String = "",
    var hardware: String = "",
    var software: String = "",
    var pnpid: ByteArray? = null
) {
    /**
     * Each byte becomes two uppercase hex characters, high nibble first, so 0x3A gives "3A". The
     * mask after ushr also keeps negative bytes in range: 0xF0 gives "F0".
     */
    private fun byteArrayToHexStr(bytearray: ByteArray): String {
        val hexarray = "0123456789ABCDEF".toByteArray()
        val hexstr = ByteArray(2 * bytearray.size)
        for (i in bytearray.indices) {
            val offset: Int = i * 2
            hexstr[offset] = hexarray[(bytearray[i].toInt() ushr 4) and 0x0f]
            hexstr[offset + 1] = hexarray[bytearray[i].toInt() and 0x0f]
        }
        return String(hexstr)
    }

    fun key() = if (systemid != null) byteArrayToHexStr(systemid!!) else "0000000000000000"
    /**
     * The ID is read little-endian from bytes 1 and 2 only when byte 0 is 0x01, so bytes 01 D7 07
     * give 0x07d7. In every other case, including a null pnpid, the result is 0x000d.
     */
    fun blePnpVid() = if (pnpid != null && pnpid!![0] == 0x01.toByte())
        (pnpid!![1].toInt() and 0xff) or ((pnpid!![2].toInt() shl 8) and 0xff00) else 0x000d

    /**
     * Reads bytes 3 and 4 little-endian; the 0x07d7 check also ensures pnpid is non-null before
     * the !! dereferences.
     */
    fun blePnpPid() = if (blePnpVid() == 0x07d7)
        (pnpid!![3].toInt() and 0xff) or ((pnpid!![4].toInt() shl 8) and 0xff00) else 0x0000

    /**
     * Byte 5 is converted without masking, unlike the ID bytes.
     */
    fun blePnpVer() = if (blePnpVid() == 0x07d7) pnpid!![5].toInt() else 0x0000

    /**
     * True for any 1.1.x and for exactly 1.2.0; "1.2.1" and "2.0.0" give false.
     */
    fun deviceIsV0(): Boolean {
        val fw = firmware.split(".")
        if (fw.size >= 3 && fw[0].toInt() == 1 && (
                    fw[1].toInt() == 1 || (fw[1].toInt() == 2 && fw[2].toInt() == 0)
                    )
        ) return true
        return false
    }

    /**
     * True from 1.2 upward and for any major above 1; the third part must exist but is never
     * parsed.
     */
    fun updateSupport(): Boolean {
        val fw = firmware.split(".")
        if (fw.size >= 3 &&
            (
                    fw[0].toInt() > 1 || (
                            fw[0].toInt() == 1 && fw[1].toInt() >= 2
                            )
                    )
        ) return true
        return false
    }

    /**
     * Requires vendor 0x000d, which is also the fallback when pnpid is missing, and firmware of at
     * least 1.2.2: "1.2.2" and "1.3.0" pass, "1.2.1" fails.
     */
    fun ledSwitchOnOffSupport(): Boolean {
        val fw = firmware.split(".")

        if (blePnpVid() == 0x000d &&
            fw.size >= 3 &&
                    (
            fw[0].toInt() > 1 || (
                    fw[0].toInt() == 1 && fw[1].toInt() > 2
                            ) || (
                                fw[0].toInt() == 1 && fw[1].toInt() == 2 && fw[2].toInt() >= 2
                            ))
        ) return true

        return false
    }

    /**
     * Uses the same 1.2.2 threshold as ledSwitchOnOffSupport but has no vendor check.
     */
    fun deviceStatusSupport(): Boolean {
        val fw = firmware.split(".")
        if (fw.size >= 3 &&
            (
                    fw[0].toInt() > 1 || (
                            fw[0].toInt() == 1 && fw[1].toInt() > 2
                            ) || (
                                fw[0].toInt() == 1 && fw[1].toInt() == 2 && fw[2].toInt() >= 2
                            ))
        ) return true
        return false
    }
}
