/*
 * Packs the cached mouse usages into one input report. Button presses become bits of the first
 * payload byte, and X, Y and wheel values are clamped and written as signed little-endian fields.
 * Buttons stay set until their cache entry is removed. Each axis value is reset to zero once
 * written, so a movement is reported once, and later reports carry zero unless set is called
 * again. All work happens under the cache lock, and entries with any other usage are logged and
 * dropped from the cache.
 */
package com.velvilio.emuldecks.hid

import android.util.Log

/**
 * USAGES: button 1-5, movement X/Y, wheel
 * Report Order:
 *      id (if not 0), mouse_bts, x (2 bytes), y (2 bytes), z
 *      bt1:      b0
 *      bt2:      b1
 *      bt3:      b2
 *      bt4:      b3
 *      bt5:      b4
 */
class ReportMouse(private val info: ReportInfo): ReportProcess() {
    private val MaxValue_Mouse = 2047
    private val MaxValue_Wheel = 15

    override fun make(): ByteArray {
        val idAt = if (info.id == 0) 0 else 1
        val reportData = ByteArray(info.size) { 0 }
        if (info.id != 0) {
            reportData[0] = info.id.toByte()
        }
        synchronized (uvCache) {
            // Iterating a copy lets the else branch remove entries from uvCache without disturbing
            // the loop.
            for (cacheItem in uvCache.toList()) {
                when (cacheItem.usage) {
                    Usage.MOUSE_Bt1 -> {
                        reportData[idAt] = (reportData[idAt].toInt() or 1).toByte()
                    }
                    Usage.MOUSE_Bt2 -> {
                        reportData[idAt] = (reportData[idAt].toInt() or 2).toByte()
                    }
                    Usage.MOUSE_Bt3 -> {
                        reportData[idAt] = (reportData[idAt].toInt() or 4).toByte()
                    }
                    Usage.MOUSE_Bt4 -> {
                        reportData[idAt] = (reportData[idAt].toInt() or 8).toByte()
                    }
                    Usage.MOUSE_Bt5 -> {
                        reportData[idAt] = (reportData[idAt].toInt() or 16).toByte()
                    }
                    Usage.MOUSE_GD_X -> {
                        // Clamping to plus or minus 2047 keeps the value inside 12 signed bits.
                        // For example, 3000 becomes 2047 and is written as FF 07, while -3000
                        // becomes -2047 and is written as 01 F8.
                        val value = if (cacheItem.value <= MaxValue_Mouse) {
                            if (cacheItem.value >= -MaxValue_Mouse) {
                                cacheItem.value
                            } else {
                                -MaxValue_Mouse //-2047
                            }
                        } else {
                            MaxValue_Mouse  //2047
                        }
                        reportData[idAt + 1] = (value and 0xFF).toByte()
                        reportData[idAt + 2] = ((value shr 8) and 0xFF).toByte()
                        // Setting the field directly leaves the entry in the cache with value 0,
                        // whereas calling set with 0 would remove it.
                        cacheItem.value = 0
                    }
                    Usage.MOUSE_GD_Y -> {
                        val value = if (cacheItem.value <= MaxValue_Mouse) {
                            if (cacheItem.value >= -MaxValue_Mouse) {
                                cacheItem.value
                            } else {
                                -MaxValue_Mouse
                            }
                        } else {
                            MaxValue_Mouse
                        }
                        reportData[idAt + 3] = (value and 0xFF).toByte()
                        reportData[idAt + 4] = ((value shr 8) and 0xFF).toByte()
                        cacheItem.value = 0
                    }
                    Usage.MOUSE_GD_Z -> {
                        val value = if (cacheItem.value <= MaxValue_Wheel) {
                            if (cacheItem.value >= -MaxValue_Wheel) {
                                cacheItem.value
                            } else {
                                -MaxValue_Wheel
                            }
                        } else {
                            MaxValue_Wheel
                        }
                        // Only the low byte is kept, so a clamped -15 goes out as 0xF1.
                        reportData[idAt + 5] = (value and 0xFF).toByte()
                        cacheItem.value = 0
                    }
                    else -> {
                        Log.i(TAG, "Usage place error - ${cacheItem.usage.name}")
                        uvCache.remove(cacheItem)
                    }
                }
            }
        }
        return reportData
    }
}
