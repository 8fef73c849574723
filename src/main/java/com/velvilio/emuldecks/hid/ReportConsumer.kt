/*
 * Builds one consumer-control HID input report as a byte array from the shared uvCache of
 * currently active usages, using one of two layouts picked by comparing info with
 * ReportInfo.Consumer or ReportInfo.ConsumerV1. make() allocates a zeroed buffer of info.size
 * bytes and writes the report ID into byte 0 when the ID is nonzero. It then packs button,
 * consumer, camera and desktop usages into fixed bit fields at offsets counted from hasID. All
 * reads of uvCache happen inside synchronized(uvCache), so one report is built from one snapshot.
 * Any other ReportInfo gets only the ID and the button byte.
 */
package com.velvilio.emuldecks.hid

import android.util.Log

/**
 * Holds only the ReportInfo that chooses the layout and the buffer size; the usage state is read
 * from uvCache, which is not declared in this class.
 */
class ReportConsumer(private val info: ReportInfo): ReportProcess() {
    /**
     * Returns a new array on each call, so the caller may keep or change it without touching the
     * next report.
     */
    override fun make(): ByteArray {
        // hasID is the offset of the first payload byte: 0 when there is no report ID, 1
        // otherwise. For example, id 3 gives packet[0] = 3, and the payload starts at packet[1].
        val hasID = if(info.id == 0) { 0 } else { 1 }
        // Every byte starts at zero, so any field with no matching usage stays zero. info.size
        // must reach hasID+6 for the Consumer layout and hasID+3 for ConsumerV1, or the writes
        // below go out of bounds.
        val packet = ByteArray(info.size) { 0 }
        if(info.id != 0) {
            // toByte keeps only the low 8 bits of the ID.
            packet[0] = info.id.toByte()
        }
        // The lock is held for the whole build, including the return, so the cache cannot change
        // between the button pass and the usage passes.
        synchronized(uvCache) {
            // Only the last Buttons-page entry is used. With buttons 2 and then 5 in the cache,
            // the byte gets 5.
            uvCache.lastOrNull { it.usage.usage_page == UsagePage.Buttons }?.let {
                // The button number is stored as a plain value in the low bits, not as a bit mask.
                // The consumer bits below are ORed into the same byte: button 3 followed by Volume
                // Up gives 0x43. IDs outside 1..10 leave the byte at zero.
                if (it.usage.usage_id in 1..10) {
                    packet[hasID] = it.usage.usage_id.toByte()
                }
            }
            // The layout is chosen by equality with the two known ReportInfo values.
            if(info == ReportInfo.Consumer) {
                uvCache.filter { it.usage.usage_page == UsagePage.Consumer }.forEach {
                    when (it.usage) {
                        //2bit
                        Usage.CS_Channel_Dec -> {
                            // Bits 4–5 form a two-bit channel field that is cleared before it is
                            // written. Dec stores 3 (0x30) and Inc stores 1 (0x10), so if both are
                            // cached, the later one in cache order wins.
                            packet[hasID] = (packet[hasID].toInt() and 0x30.inv()).toByte()
                            packet[hasID] = (packet[hasID].toInt() or 0x30).toByte()
                        }
                        Usage.CS_Channel_Inc -> {
                            packet[hasID] = (packet[hasID].toInt() and 0x30.inv()).toByte()
                            packet[hasID] = (packet[hasID].toInt() or 0x10).toByte()
                        }
                        //1bit
                        Usage.CS_Volume_Up -> packet[hasID] = (packet[hasID].toInt() or 0x40).toByte()
                        Usage.CS_Volume_Down -> packet[hasID] = (packet[hasID].toInt() or 0x80).toByte()
                        //6bit
                        Usage.CS_Stop_Eject -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x01).toByte()
                        Usage.CS_Play_Pause -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x02).toByte()
                        Usage.CS_Play -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x03).toByte()
                        Usage.CS_Pause -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x04).toByte()
                        Usage.CS_Record -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x05).toByte()
                        Usage.CS_Fast_Forward -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x06).toByte()
                        Usage.CS_Fast_Rewind -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x07).toByte()
                        Usage.CS_Scan_Next_Track -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x08).toByte()
                        Usage.CS_Scan_Pre_Track -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x09).toByte()
                        Usage.CS_Stop -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x0a).toByte()
                        Usage.CS_Eject -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x0b).toByte()
                        Usage.CS_Mute -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x0c).toByte()
                        Usage.CS_Power -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x0d).toByte()
                        Usage.CS_Recall_Last -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x0e).toByte()
                        Usage.CS_Assign_Selection -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x0f).toByte()
                        else -> Log.i(TAG, "Usage place error - " + it.usage.name)
                    }
                }
                // These four bytes are already zero from allocation. The writes also mean that
                // this layout needs info.size of at least hasID+6.
                packet[hasID + 2] = 0
                packet[hasID + 3] = 0
                packet[hasID + 4] = 0
                packet[hasID + 5] = 0
            } else if (info == ReportInfo.ConsumerV1) {
                // In this layout Channel Dec and Channel Inc are separate bits and are not cleared
                // first. With both cached, the byte gets 0x30, not one or the other.
                uvCache.filter { it.usage.usage_page == UsagePage.Consumer }.forEach {
                    when (it.usage) {
                        //2bit
                        Usage.CS_Channel_Dec -> packet[hasID] = (packet[hasID].toInt() or 0x20).toByte()
                        Usage.CS_Channel_Inc -> packet[hasID] = (packet[hasID].toInt() or 0x10).toByte()
                        //1bit
                        Usage.CS_Volume_Up -> packet[hasID] = (packet[hasID].toInt() or 0x40).toByte()
                        Usage.CS_Volume_Down -> packet[hasID] = (packet[hasID].toInt() or 0x80).toByte()
                        //6bit
                        Usage.CS_Stop_Eject -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x0c).toByte()
                        Usage.CS_Play_Pause -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x0d).toByte()
                        Usage.CS_Play -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x02).toByte()
                        Usage.CS_Pause -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x03).toByte()
                        Usage.CS_Record -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x04).toByte()
                        Usage.CS_Fast_Forward -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x05).toByte()
                        Usage.CS_Fast_Rewind -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x06).toByte()
                        Usage.CS_Scan_Next_Track -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x07).toByte()
                        Usage.CS_Scan_Pre_Track -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x08).toByte()
                        Usage.CS_Stop -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x09).toByte()
                        Usage.CS_Eject -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x0a).toByte()
                        Usage.CS_Mute -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x0e).toByte()
                        Usage.CS_Power -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x0f).toByte()
                        Usage.CS_Assign_Selection -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x01).toByte()
                        // VoiceCommand and the following usages up to 0x2F exist only in this
                        // layout. The highest code, 0x2F, still fits inside the 0x3F mask.
                        Usage.CS_VoiceCommand -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x0b).toByte()
                        Usage.CS_CameraAccess -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x10).toByte()
                        Usage.CS_SelectWWW -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x11).toByte()
                        Usage.CS_SelectTelephone -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x12).toByte()
                        Usage.CS_Menu -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x13).toByte()
                        Usage.CS_Menu_Pick -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x14).toByte()
                        Usage.CS_DisplayBrightness_Inc -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x15).toByte()
                        Usage.CS_DisplayBrightness_Dec -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x16).toByte()
                        Usage.CS_AL_Mail -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x17).toByte()
                        Usage.CS_AL_AddressBook -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x18).toByte()
                        Usage.CS_AL_Calculator -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x19).toByte()
                        Usage.CS_AL_MachineBrowser -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x1a).toByte()
                        Usage.CS_AL_InternetBrowser -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x1b).toByte()
                        Usage.CS_AL_AudioPlayer -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x1c).toByte()
                        Usage.CS_AL_ScreenSaver -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x1d).toByte()
                        Usage.CS_AL_CalendarSchedule -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x1e).toByte()
                        Usage.CS_AL_Logonoff -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x1f).toByte()
                        Usage.CS_AC_Undo -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x20).toByte()
                        Usage.CS_AC_Copy -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x21).toByte()
                        Usage.CS_AC_Cut -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x22).toByte()
                        Usage.CS_AC_Paste -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x23).toByte()
                        Usage.CS_AC_SelectAll -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x24).toByte()
                        Usage.CS_AC_Find -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x25).toByte()
                        Usage.CS_AC_Search -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x26).toByte()
                        Usage.CS_AC_GoTo -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x27).toByte()
                        Usage.CS_AC_Home -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x28).toByte()
                        Usage.CS_AC_Back -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x29).toByte()
                        Usage.CS_AC_Forward -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x2a).toByte()
                        Usage.CS_AC_Stop -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x2b).toByte()
                        Usage.CS_AC_Refresh -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x2c).toByte()
                        Usage.CS_AC_Bookmarks -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x2d).toByte()
                        Usage.CS_AC_ShowAllWindows -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x2e).toByte()
                        Usage.CS_AC_ShowAllApplications -> packet[hasID + 1] = ((packet[hasID + 1].toInt() and 0x3f.inv()) or 0x2f).toByte()

                        else -> Log.i(TAG, "Usage place error - " + it.usage.name)
                    }
                }
                // Camera usages are ORed into bits 6–7 of byte hasID+1, which the selector mask
                // above never clears. AutoFocus and Shutter can therefore coexist with any
                // selector code. For example, Play (0x02) with Shutter gives 0x82.
                uvCache.filter { it.usage.usage_page == UsagePage.CameraControl}.forEach {
                    when(it.usage) {
                        // This pass runs after the consumer pass, but the order does not matter
                        // because the consumer writes keep bits 6–7.
                        Usage.CC_AutoFocus -> packet[hasID + 1] = (packet[hasID + 1].toInt() or 0x40).toByte()
                        Usage.CC_Shutter -> packet[hasID + 1] = (packet[hasID + 1].toInt() or 0x80).toByte()
                        else -> Log.i(TAG, "Usage place error - " + it.usage.name)
                    }
                }
                // Byte hasID+2 holds eight independent one-bit flags, so system actions and D-pad
                // directions combine. Up plus Right gives 0x50, and Sleep plus Left gives 0x82.
                uvCache.filter { it.usage.usage_page == UsagePage.GenericDesktop }.forEach {
                    when(it.usage) {
                        // This layout writes nothing past hasID+2, so its minimum size is hasID+3.
                        Usage.GD_SystemPowerDown -> packet[hasID + 2] = (packet[hasID + 2].toInt() or 0x01).toByte()
                        Usage.GD_SystemSleep -> packet[hasID + 2] = (packet[hasID + 2].toInt() or 0x02).toByte()
                        Usage.GD_SystemWakeUp -> packet[hasID + 2] = (packet[hasID + 2].toInt() or 0x04).toByte()
                        Usage.GD_SystemSpeakerMute -> packet[hasID + 2] = (packet[hasID + 2].toInt() or 0x08).toByte()
                        Usage.GD_DPAD_Up -> packet[hasID + 2] = (packet[hasID + 2].toInt() or 0x10).toByte()
                        Usage.GD_DPAD_Down -> packet[hasID + 2] = (packet[hasID + 2].toInt() or 0x20).toByte()
                        Usage.GD_DPAD_Right -> packet[hasID + 2] = (packet[hasID + 2].toInt() or 0x40).toByte()
                        Usage.GD_DPAD_Left -> packet[hasID + 2] = (packet[hasID + 2].toInt() or 0x80).toByte()
                        else -> Log.i(TAG, "Usage place error - " + it.usage.name)
                    }
                }
            }
            // Returning from inside synchronized releases the lock on uvCache once the finished
            // packet is handed back.
            return packet
        }
    }
}
