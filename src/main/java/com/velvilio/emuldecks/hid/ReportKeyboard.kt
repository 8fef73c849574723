/*
 * Builds keyboard input reports from the pressed usages held in the inherited cache, and reads LED
 * output reports sent back by the host. make walks the cache under its lock, ORs modifier usages
 * into one bitmask byte and copies ordinary keys into the slots after it. decode checks the length
 * and ID of an incoming report, hands its LED byte to KeyStatus, and broadcasts any non-zero
 * result. The same class serves both input and output entries, so which method is meaningful
 * depends on the ReportInfo it is given.
 */
package com.velvilio.emuldecks.hid

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.velvilio.emuldecks.Constants
import com.velvilio.emuldecks.keyinfo.KeyStatus
import com.velvilio.emuldecks.utils.Utils

class ReportKeyboard(private val info: ReportInfo): ReportProcess() {

    override fun make(): ByteArray {
        // idAt is where the payload starts: 1 when an ID byte comes first, or 0 when the report
        // has no ID. Byte idAt + 1 is never written and stays zero.
        val idAt = if (info.id != 0) 1 else 0
        val reportData = ByteArray(info.size) { 0 }
        var index = 0
        if (info.id != 0) {
            reportData[0] = info.id.toByte()
        }
        synchronized (uvCache) {
            for (cacheItem in uvCache) {
                if (cacheItem.usage.usage_page == UsagePage.KEYBOARD_KEYPAD) {
                    if (cacheItem.usage.usage_id in 4..223) {
                        // Key slots begin two bytes after the modifier byte and run to the end,
                        // so 6 fit in both Keyboard (9 bytes) and SingleKeyboard (8 bytes). Extra
                        // keys are dropped silently.
                        if (index < info.size - 2 - idAt) {
                            reportData[idAt + 2 + index] = cacheItem.usage.usage_id.toByte()
                            index++
                        }
                    } else if (cacheItem.usage.usage_id == 224) {
                        // Modifier usages 224 to 231 each set one bit, bit n for usage 224 + n, so
                        // holding 224 and 226 gives 0x05.
                        reportData[idAt] = (reportData[idAt].toInt() or 1).toByte()
                    } else if (cacheItem.usage.usage_id == 225) {
                        reportData[idAt] = (reportData[idAt].toInt() or 2).toByte()
                    } else if (cacheItem.usage.usage_id == 226) {
                        reportData[idAt] = (reportData[idAt].toInt() or 4).toByte()
                    } else if (cacheItem.usage.usage_id == 227) {
                        reportData[idAt] = (reportData[idAt].toInt() or 8).toByte()
                    } else if (cacheItem.usage.usage_id == 228) {
                        reportData[idAt] = (reportData[idAt].toInt() or 16).toByte()
                    } else if (cacheItem.usage.usage_id == 229) {
                        reportData[idAt] = (reportData[idAt].toInt() or 32).toByte()
                    } else if (cacheItem.usage.usage_id == 230) {
                        reportData[idAt] = (reportData[idAt].toInt() or 64).toByte()
                    } else if (cacheItem.usage.usage_id == 231) {
                        reportData[idAt] = (reportData[idAt].toInt() or 0x80).toByte()
                    }
                } else {
                    Log.i(TAG, "Usage place error - ${cacheItem.usage.name}")
                }
            }
        }
        return reportData
    }

    override fun decode(activity: Activity, data: ByteArray): Boolean {
        // notifyOut from PC, LED Status
        Log.i(TAG, "Get Keyboard Out Data ${data.size}Bytes - ${Utils.byteArrayToHexStr(data)}")
        if (data.size == info.size) {
            var idAt = 0
            if (info.id != 0) {
                // have report id
                idAt = if ((data[0].toInt() and 0xFF) == info.id) {
                    1
                } else {
                    return false
                }
            }
            // With KeyboardLedOut, data 01 02 passes both checks and hands 0x02 to setLedStatus.
            // The broadcast carries its result only when that result is non-zero.
            val ledStatus = KeyStatus.setLedStatus(data[idAt])
            if (ledStatus.toInt() != 0) {
                // LED status changed
                val intentStatus = Intent(Constants.USER_CHANGE_LEDSTATUS)
                intentStatus.putExtra(Constants.EXTRA_STATUSPARA, ledStatus.toInt())
                activity.sendBroadcast(intentStatus)
            }
        } else {
            return false
        }
        return true
    }
}
