/*
 * Kinds of HID report, split by device and by input or output direction.
 */
package com.velvilio.emuldecks.hid

enum class ReportType {
    Undefined,

    Keyboard,
    KeyboardOut,
    Mouse,
    TouchPen,
    Consumer,
    GamepadIn,
    GamepadOut,

    WirelessControl,
    WirelessLedOut,
    FullConsumer,

    CustomIn,
    CustomOut
}
