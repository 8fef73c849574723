/*
 * Lists the USB identities the app can emulate, each a vendor and product ID pair, and maps each
 * one to a display name and to the HID reports it carries. The three composite entries share one
 * name and choose their report list from a version number, while Xbox360 and SingleKb return a
 * fixed list. HidReport reads these lists through GlobalSetting to resolve report types and UUIDs,
 * taking the first match in list order.
 */
package com.velvilio.emuldecks.dev

import android.content.Context
import com.velvilio.emuldecks.R
import com.velvilio.emuldecks.hid.ReportInfo

/**
 * VelvilioV0 and TiComposite share vid 0x0451, and TiComposite and WchComposite share pid 0xe010,
 * so neither field alone identifies an entry.
 */
enum class EmulDevice(val vid: Int, val pid: Int) {
    VelvilioV0(0x0451,0x16b4),
    TiComposite(0x0451,0xe010),
    WchComposite(0x4348,0xe010),
    Xbox360(0x045e,0x028e),
    SingleKb(0x045e,0x002d);

    /**
     * The when must be exhaustive over the enum, so a new entry needs a branch here. The three
     * composite entries resolve to the same string resource, so the name cannot tell them apart.
     */
    fun name(context: Context) = when(this) {
        VelvilioV0 -> context.getString(R.string.name_of_composite)
        TiComposite -> context.getString(R.string.name_of_composite)
        WchComposite -> context.getString(R.string.name_of_composite)
        Xbox360 -> context.getString(R.string.name_of_xbox360)
        SingleKb -> context.getString(R.string.name_of_keyboard)
    }

    /**
     * True exactly for the entries whose supportedReports result depends on ver.
     */
    fun isCompositeDevice() = this == VelvilioV0 || this == TiComposite || this == WchComposite

    /**
     * ver selects among four lists: 1 gives six reports, -1 and 0 give the six older-style
     * reports, and 2 gives nine. Every other value, such as 3 or -2, falls to the eleven-report
     * list with GamepadV2 and the channel 3 custom reports. List order matters because HidReport
     * returns the first report that matches.
     */
    fun supportedReports(ver: Int) = when(this) {
        VelvilioV0 -> when(ver) {
            // The first list that uses SingleKeyboard and the V1 report variants.
            1 -> listOf(
                ReportInfo.SingleKeyboard,
                ReportInfo.SingleKeyboardOut,
                ReportInfo.GamepadV1,
                ReportInfo.MouseV1,
                ReportInfo.TouchPenV1,
                ReportInfo.ConsumerV1
            )
            -1, 0 -> listOf(
                ReportInfo.Keyboard,
                ReportInfo.KeyboardLedOut,
                ReportInfo.Consumer,
                ReportInfo.Mouse,
                ReportInfo.TouchPen,
                ReportInfo.Gamepad
            )
            // The version 1 list followed by WirelessControl, WirelessLedOut and FullConsumer.
            2 -> listOf(
                ReportInfo.SingleKeyboard,
                ReportInfo.SingleKeyboardOut,
                ReportInfo.GamepadV1,
                ReportInfo.MouseV1,
                ReportInfo.TouchPenV1,
                ReportInfo.ConsumerV1,
                ReportInfo.WirelessControl,
                ReportInfo.WirelessLedOut,
                ReportInfo.FullConsumer
            )
            else -> listOf(
                ReportInfo.SingleKeyboard,
                ReportInfo.SingleKeyboardOut,
                ReportInfo.GamepadV2,
                ReportInfo.CustomInCh3,
                ReportInfo.CustomOutCh3,
                ReportInfo.MouseV1,
                ReportInfo.TouchPenV1,
                ReportInfo.ConsumerV1,
                ReportInfo.WirelessControl,
                ReportInfo.WirelessLedOut,
                ReportInfo.FullConsumer
            )
        }
        // The version table is identical to VelvilioV0, so a change to one composite variant must
        // be repeated in the others to keep them consistent.
        TiComposite -> when(ver) {
            1 -> listOf(
                ReportInfo.SingleKeyboard,
                ReportInfo.SingleKeyboardOut,
                ReportInfo.GamepadV1,
                ReportInfo.MouseV1,
                ReportInfo.TouchPenV1,
                ReportInfo.ConsumerV1
            )
            -1, 0 -> listOf(
                ReportInfo.Keyboard,
                ReportInfo.KeyboardLedOut,
                ReportInfo.Consumer,
                ReportInfo.Mouse,
                ReportInfo.TouchPen,
                ReportInfo.Gamepad
            )
            2 -> listOf(
                ReportInfo.SingleKeyboard,
                ReportInfo.SingleKeyboardOut,
                ReportInfo.GamepadV1,
                ReportInfo.MouseV1,
                ReportInfo.TouchPenV1,
                ReportInfo.ConsumerV1,
                ReportInfo.WirelessControl,
                ReportInfo.WirelessLedOut,
                ReportInfo.FullConsumer
            )
            else -> listOf(
                ReportInfo.SingleKeyboard,
                ReportInfo.SingleKeyboardOut,
                ReportInfo.GamepadV2,
                ReportInfo.CustomInCh3,
                ReportInfo.CustomOutCh3,
                ReportInfo.MouseV1,
                ReportInfo.TouchPenV1,
                ReportInfo.ConsumerV1,
                ReportInfo.WirelessControl,
                ReportInfo.WirelessLedOut,
                ReportInfo.FullConsumer
            )
        }
        // Repeats the four version lists of VelvilioV0 and TiComposite.
        WchComposite -> when(ver) {
            1 -> listOf(
                ReportInfo.SingleKeyboard,
                ReportInfo.SingleKeyboardOut,
                ReportInfo.GamepadV1,
                ReportInfo.MouseV1,
                ReportInfo.TouchPenV1,
                ReportInfo.ConsumerV1
            )
            -1, 0 -> listOf(
                ReportInfo.Keyboard,
                ReportInfo.KeyboardLedOut,
                ReportInfo.Consumer,
                ReportInfo.Mouse,
                ReportInfo.TouchPen,
                ReportInfo.Gamepad
            )
            2 -> listOf(
                ReportInfo.SingleKeyboard,
                ReportInfo.SingleKeyboardOut,
                ReportInfo.GamepadV1,
                ReportInfo.MouseV1,
                ReportInfo.TouchPenV1,
                ReportInfo.ConsumerV1,
                ReportInfo.WirelessControl,
                ReportInfo.WirelessLedOut,
                ReportInfo.FullConsumer
            )
            else -> listOf(
                ReportInfo.SingleKeyboard,
                ReportInfo.SingleKeyboardOut,
                ReportInfo.GamepadV2,
                ReportInfo.CustomInCh3,
                ReportInfo.CustomOutCh3,
                ReportInfo.MouseV1,
                ReportInfo.TouchPenV1,
                ReportInfo.ConsumerV1,
                ReportInfo.WirelessControl,
                ReportInfo.WirelessLedOut,
                ReportInfo.FullConsumer
            )
        }
        // ver is ignored, and the entry has one input and one output report.
        Xbox360 -> listOf(ReportInfo.Xbox360, ReportInfo.Xbox360Out)
        // The same keyboard pair that opens every composite list from version 1 onward.
        SingleKb -> listOf(ReportInfo.SingleKeyboard, ReportInfo.SingleKeyboardOut)
    }
}
